/*
 * After domain verification, answers the web page with the ExtraDataRsp that AppState currently
 * holds, wrapped in an HttpRsp for the callback id. The object is passed on as returned, with no
 * changes.
 */
package pl.brarerix.mojeing.communication.action;

import android.content.Context;

import pl.brarerix.mojeing.communication.model.ExtraDataRsp;
import pl.brarerix.mojeing.communication.model.HttpRsp;
import pl.brarerix.mojeing.utils.AppState;
import pl.brarerix.mojeing.webproxy.NativeMethodsProxy;

public class ExtraDataAction extends BaseAction {
	private final String tag = "AsyncExtraDataAction";

	public ExtraDataAction(Context context, NativeMethodsProxy webProxy,
			String callbackId) {
		super(context, webProxy, callbackId);

	}

	@Override
	protected Void doInBackground(Void... params) {
		if (verifyDomain(callbackId)) {
			ExtraDataRsp extraData = AppState.getInstance(context)
					.getExtraData();
			HttpRsp rsp = new HttpRsp();
			rsp.setResult(extraData);
			sendResponse(rsp, callbackId);
		}
		return null;
	}

}
