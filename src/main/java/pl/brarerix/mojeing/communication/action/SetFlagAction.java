/*
 * After domain verification, stores the given boolean through AppUtils.setReady and answers the
 * callback id with an empty operation result. The value is set before the response is posted, so
 * the web page sees success only after the store.
 */
package pl.brarerix.mojeing.communication.action;

import android.content.Context;

import pl.brarerix.mojeing.communication.model.HttpRsp;
import pl.brarerix.mojeing.communication.model.OperationRsp;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.webproxy.NativeMethodsProxy;

public class SetFlagAction extends BaseAction {
	protected boolean flag;

	protected final String tag = "AsyncOpenUrlAction";

	public SetFlagAction(Context context, NativeMethodsProxy webProxy,
			String callbackId, boolean flag) {
		super(context, webProxy, callbackId);
		this.flag = flag;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (verifyDomain(callbackId)) {
			AppUtils utils = AppUtils.getInstance(context);
			utils.setReady(flag);

			OperationRsp operationRsp = new OperationRsp();
			HttpRsp rsp = new HttpRsp();
			rsp.setResult(operationRsp);
			sendResponse(rsp, callbackId);
		}
		return null;
	}
}
