/*
 * Hands the key, value and callback id, together with the task's context, to
 * ResponseRunner.sendMail. Any reply to the page is left to that helper, and no domain
 * verification runs here.
 */
package pl.brarerix.mojeing.communication.action;

import android.content.Context;

import pl.brarerix.mojeing.utils.ResponseRunner;
import pl.brarerix.mojeing.webproxy.NativeMethodsProxy;

public class SaveDataAction extends BaseAction {
	private String key;
	private String value;

	public SaveDataAction(Context activity, NativeMethodsProxy webProxy,
			String callbackId, String key, String value) {
		super(activity, webProxy, callbackId);
		this.key = key;
		this.value = value;
	}

	@Override
	protected Void doInBackground(Void... params) {
		ResponseRunner.getInstance().sendMail(context, key, value, callbackId);
		return null;
	}
}
