/*
 * Resolves the URL against the server URL in the constructor. After domain verification, it passes
 * the URL and callback id to FileActionHandler.share on the current activity, which handles any
 * reply.
 */
package pl.brarerix.mojeing.communication.action;

import android.content.Context;

import pl.brarerix.mojeing.BaseActivity;
import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.communication.file.FileActionHandler;
import pl.brarerix.mojeing.webproxy.NativeMethodsProxy;

public class ShowPageHtmlAction extends BaseAction {
	protected String url;

	public ShowPageHtmlAction(Context activity, NativeMethodsProxy webProxy,
			String callbackId, String url) {
		super(activity, webProxy, callbackId);
		// Resolution happens at construction, so it uses the server URL that is current when the
		// action is created.
		this.url = resolveUrl(url);
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (verifyDomain(callbackId)) {
			BaseActivity activity = MojeINGApplication.getInstance()
					.getCurrentActivity();
			new FileActionHandler().share(activity, url, callbackId);
		}
		return null;
	}
}
