/*
 * Asks the current activity to restart the app. It is built with an empty callback id and posts no
 * response, so no reply is sent back to the page.
 */
package pl.brarerix.mojeing.communication.action;

import android.content.Context;

import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.webproxy.NativeMethodsProxy;

public class ReloadAction extends BaseAction {

	public ReloadAction(Context context, NativeMethodsProxy webProxy) {
		super(context, webProxy, "");
	}

	@Override
	protected Void doInBackground(Void... params) {
		MojeINGApplication.getInstance().getCurrentActivity().restartApp();
		return null;
	}

}
