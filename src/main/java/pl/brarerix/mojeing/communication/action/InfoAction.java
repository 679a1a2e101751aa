/*
 * Answers with the response that the shared InfoRsp instance prepares, posted for the callback id.
 * Unlike most actions here, it does not call verifyDomain first, so it replies whatever page is
 * loaded.
 */
package pl.brarerix.mojeing.communication.action;

import android.content.Context;

import pl.brarerix.mojeing.communication.model.BaseRsp;
import pl.brarerix.mojeing.communication.model.InfoRsp;
import pl.brarerix.mojeing.webproxy.NativeMethodsProxy;

public class InfoAction extends BaseAction {
	public InfoAction(Context activity, NativeMethodsProxy webProxy,
			String callbackId) {
		super(activity, webProxy, callbackId);
	}

	@Override
	protected Void doInBackground(Void... params) {
		InfoRsp info = InfoRsp.getInstance();
		BaseRsp response = info.prepareInvoke();
		sendResponse(response, callbackId);
		return null;
	}
}
