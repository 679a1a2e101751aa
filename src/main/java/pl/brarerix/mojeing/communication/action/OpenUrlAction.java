/*
 * Opens a URL requested by the web page in an external app once domain verification passes. Other
 * URLs are tried against three browser packages in turn, moving on only when an activity is not
 * found, and end with an empty operation result or an operation-failed event. market: and tel:
 * URLs go straight to the system's default handler.
 */
package pl.brarerix.mojeing.communication.action;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import pl.brarerix.mojeing.communication.event.NativeEvent;
import pl.brarerix.mojeing.communication.model.HttpRsp;
import pl.brarerix.mojeing.communication.model.OperationRsp;
import pl.brarerix.mojeing.utils.Logger;
import pl.brarerix.mojeing.webproxy.NativeMethodsProxy;

public class OpenUrlAction extends BaseAction {
	protected String url;

	protected final String tag = "AsyncOpenUrlAction";

	public OpenUrlAction(Context context, NativeMethodsProxy webProxy,
			String callbackId, String url) {
		super(context, webProxy, callbackId);
		this.url = url;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (verifyDomain(callbackId)) {
			// Only the exact lowercase prefix is checked, so "TEL:123" takes the browser path.
			if (!this.url.startsWith("market:")
					&& !this.url.startsWith("tel:")) {
				try {
					// try Chrome first, then the stock browser, then Samsung's browser
					Intent i = new Intent(Intent.ACTION_VIEW,
							Uri.parse(this.url));
					i.setPackage("com.android.chrome");
					// NEW_TASK lets startActivity succeed even when context is not an Activity.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						context.startActivity(i);
					} catch (ActivityNotFoundException e) {
						Logger.error(tag, "1: ", e);
						// Second attempt: an explicit component is named and the package
						// restriction is cleared.
						i.setComponent(new ComponentName(
								"com.android.browser",
								"com.android.browser.BrowserActivity"));
						i.setPackage(null);
						try {
							context.startActivity(i);
						} catch (ActivityNotFoundException ee) {
							Logger.error(tag, "2: ", e);
							// The component must be cleared, or it would still take precedence
							// over the newly set package.
							i.setComponent(null);
							i.setPackage("com.sec.android.app.sbrowser");
							try {
								context.startActivity(i);
							} catch (ActivityNotFoundException eee) {
								Logger.error(tag, "3: ", e);
								Log.i("MainActivity",
										"Brak chrome i default android broser");
								EventBus.getDefault().post(
										new NativeEvent()
												.createOperationFailedEvent(callbackId));
								// Returns early so that no success response follows the failure
								// event.
								return null;
							}
						}
					}
					OperationRsp operationRsp = new OperationRsp();
					HttpRsp rsp = new HttpRsp();
					rsp.setResult(operationRsp);
					sendResponse(rsp, callbackId);
				} catch (ActivityNotFoundException e) {
					Logger.debug(tag, "Niepoprawny url");
					EventBus.getDefault().post(
							new NativeEvent().createOperationFailedEvent(callbackId));
				} catch (Exception e) {
					Logger.debug(tag, "Niepoprawny url2 ");
					EventBus.getDefault().post(
							new NativeEvent().createOperationFailedEvent(callbackId));
				}
			} else {
				// These schemes go to the default handler with no package or flags set, and no
				// callback reply is posted on this path.
				Intent i = new Intent(Intent.ACTION_VIEW,
						Uri.parse(this.url));
				context.startActivity(i);
			}
		}
		return null;
	}
}
