/*
 * After domain verification, tells the web page whether the stored appraisal version differs from
 * the expected one, as an AvailableRsp flag in an HttpRsp posted for the callback id.
 */
package pl.brarerix.mojeing.communication.action;

import android.content.Context;

import pl.brarerix.mojeing.communication.model.AvailableRsp;
import pl.brarerix.mojeing.communication.model.HttpRsp;
import pl.brarerix.mojeing.utils.DatabaseHelper;
import pl.brarerix.mojeing.webproxy.NativeMethodsProxy;

public class AppraisalAction extends BaseAction {
	public AppraisalAction(Context activity, NativeMethodsProxy webProxy,
			String callbackId) {
		super(activity, webProxy, callbackId);
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (verifyDomain(callbackId)) {
			boolean isOutdated = isAppraisalOutdated();
			AvailableRsp operation = new AvailableRsp(isOutdated);
			HttpRsp rsp = new HttpRsp();
			rsp.setResult(operation);
			sendResponse(rsp, callbackId);
		}
		return null;
	}

	/**
	 * Compares the stored APPRAISAL_VERSION with the same literal that SetAppraisalVersionAction
	 * saves. A null value or any other string counts as outdated: stored "2.0.1" gives true,
	 * stored "2.0.2" gives false.
	 */
	boolean isAppraisalOutdated() {
		String appraisalVersion = DatabaseHelper.getInstance(context).getValue(
				DatabaseHelper.APPRAISAL_VERSION);
		return !"2.0.2".equals(appraisalVersion);
	}

}
