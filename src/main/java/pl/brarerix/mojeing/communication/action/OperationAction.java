/*
 * Copies the key to the clipboard through ClipboardUtils and answers the callback id, with no
 * domain verification. An empty error string from the copy yields an empty operation result. Any
 * other string is sent as the response message.
 */
package pl.brarerix.mojeing.communication.action;

import android.content.Context;

import pl.brarerix.mojeing.communication.model.HttpRsp;
import pl.brarerix.mojeing.communication.model.OperationRsp;
import pl.brarerix.mojeing.utils.ClipboardUtils;
import pl.brarerix.mojeing.webproxy.NativeMethodsProxy;

public class OperationAction extends BaseAction {
	private String key;

	public OperationAction(Context activity, NativeMethodsProxy webProxy,
			String callbackId, String key) {
		super(activity, webProxy, callbackId);
		this.key = key;
	}

	@Override
	protected Void doInBackground(Void... params) {
		String errorMessage = ClipboardUtils.getInstance().copyToClipboard(
				context, key);
		HttpRsp rsp = new HttpRsp();
		// Only an exact empty string counts as success. A null return also falls to the message
		// branch.
		if ("".equals(errorMessage)) {
			OperationRsp operation = new OperationRsp();
			rsp.setResult(operation);
			sendResponse(rsp, callbackId);
		} else {
			rsp.setMsg(errorMessage);
			sendResponse(rsp, callbackId);
		}
		return null;
	}

}
