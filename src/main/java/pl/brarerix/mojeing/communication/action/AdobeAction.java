/*
 * After domain verification, answers the web page with a new AdobeRsp wrapped in an HttpRsp and
 * posted for the callback id. On a failed check, verifyDomain itself posts the error reply.
 */
package pl.brarerix.mojeing.communication.action;

import android.content.Context;

import pl.brarerix.mojeing.communication.model.AdobeRsp;
import pl.brarerix.mojeing.communication.model.HttpRsp;
import pl.brarerix.mojeing.webproxy.NativeMethodsProxy;

public class AdobeAction extends BaseAction {
	public AdobeAction(Context activity, NativeMethodsProxy webProxy,
			String callbackId) {
		super(activity, webProxy, callbackId);
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (verifyDomain(callbackId)) {
			AdobeRsp adobe = new AdobeRsp();
			HttpRsp rsp = new HttpRsp();
			rsp.setResult(adobe);
			sendResponse(rsp, callbackId);
		}
		return null;
	}
}
