/*
 * Saves the requested language in the supplied AppSettings store and in the shared InfoRsp
 * instance, then answers with an empty operation result. No domain verification runs. Later
 * InfoAction replies are prepared from that same InfoRsp instance, which already holds the new
 * language.
 */
package pl.brarerix.mojeing.communication.action;

import android.content.Context;

import pl.brarerix.mojeing.communication.model.HttpRsp;
import pl.brarerix.mojeing.communication.model.InfoRsp;
import pl.brarerix.mojeing.communication.model.OperationRsp;
import pl.brarerix.mojeing.utils.AppSettings;
import pl.brarerix.mojeing.utils.Logger;
import pl.brarerix.mojeing.webproxy.NativeMethodsProxy;

public class SetLanguageAction extends BaseAction {
	private String language;
	/**
	 * Supplied by the caller rather than looked up here, so the caller decides which settings
	 * object receives the language.
	 */
	private AppSettings languageStore;

	public SetLanguageAction(Context activity, NativeMethodsProxy webProxy,
			String callbackId, String language, AppSettings languageStore) {
		super(activity, webProxy, callbackId);
		this.language = language;
		this.languageStore = languageStore;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Logger.debug("AsyncSetLanguageAction", "saveLanguage: " + language);
		this.languageStore.setLanguage(language);
		InfoRsp.getInstance().setLanguage(language);
		OperationRsp operation = new OperationRsp();
		HttpRsp rsp = new HttpRsp();
		rsp.setResult(operation);
		sendResponse(rsp, callbackId);
		return null;
	}

}
