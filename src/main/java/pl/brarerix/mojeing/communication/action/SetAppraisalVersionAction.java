/*
 * After domain verification, stores the fixed appraisal version string under APPRAISAL_VERSION and
 * answers with an empty operation result. It writes the same literal that AppraisalAction compares
 * against, so after this runs AppraisalAction reports not outdated.
 */
package pl.brarerix.mojeing.communication.action;

import android.content.Context;

import pl.brarerix.mojeing.communication.model.HttpRsp;
import pl.brarerix.mojeing.communication.model.OperationRsp;
import pl.brarerix.mojeing.utils.DatabaseHelper;
import pl.brarerix.mojeing.webproxy.NativeMethodsProxy;

public class SetAppraisalVersionAction extends BaseAction {
    public SetAppraisalVersionAction(Context context,
                                     NativeMethodsProxy webProxy, String callbackId) {
        super(context, webProxy, callbackId);
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (verifyDomain(callbackId)) {
            DatabaseHelper.getInstance(context).saveValue(
                    DatabaseHelper.APPRAISAL_VERSION,
                    "2.0.2");

            OperationRsp operationRsp = new OperationRsp();
            HttpRsp rsp = new HttpRsp();
            rsp.setResult(operationRsp);
            sendResponse(rsp, callbackId);
        }
        return null;
    }

}
