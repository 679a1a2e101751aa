/*
 * Common base for the actions the web page triggers. Each subclass works in doInBackground and
 * answers by posting a NativeEvent, built from a response and a callback id, on the default
 * EventBus. verifyDomain gates most subclasses: it reads the current activity's page name on the
 * UI thread, waits for that read, and checks that the page is on the configured server URL. On
 * failure it posts an internal server error itself. resolveUrl turns relative paths into server
 * URLs.
 */
package pl.brarerix.mojeing.communication.action;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import pl.brarerix.mojeing.BaseActivity;
import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.communication.event.NativeEvent;
import pl.brarerix.mojeing.communication.model.BaseRsp;
import pl.brarerix.mojeing.communication.model.HttpRsp;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.Logger;
import pl.brarerix.mojeing.webproxy.NativeMethodsProxy;

public abstract class BaseAction extends AsyncTask<Void, Void, Void> {
	protected Context context;
	protected NativeMethodsProxy webProxy;
	protected String callbackId;
	private final String tag = "AsyncAction";

	protected BaseAction(Context context, NativeMethodsProxy webProxy,
			String callbackId) {
		super();
		this.context = context;
		this.webProxy = webProxy;
		this.callbackId = callbackId;
	}

	/**
	 * The reply goes out only as an EventBus post. Delivery to the page is up to whichever
	 * subscriber handles NativeEvent.
	 */
	protected void sendResponse(BaseRsp response, String callbackId) {
		NativeEvent nativeEvent = new NativeEvent().createFromBaseRsp(response,
				callbackId);
		EventBus.getDefault().post(nativeEvent);
	}

	protected boolean verifyDomain(String callbackId) {
		final BaseActivity activity = MojeINGApplication.getInstance()
				.getCurrentActivity();
		FutureTask<Boolean> task = new FutureTask<Boolean>(
				new Callable<Boolean>() {
					@Override
					public Boolean call() {
						String url = AppUtils.getInstance(context)
								.getServerUrl();
						String pageName = activity.getPageName();
						return isOnServer(pageName, url);
					}
				});
		// The page name and server URL are read inside a FutureTask run on the UI thread.
		// task.get() below blocks the calling thread until that run has finished.
		MojeINGApplication.getInstance().getCurrentActivity()
				.runOnUiThread(task);
		// An interrupt or an exception inside the callable leaves this false, so the action is
		// treated as off-domain.
		boolean isDomainCorrect = false;
		try {
			isDomainCorrect = task.get();
		} catch (InterruptedException e) {
			Logger.error(tag, "Interrupted verifyDomain", e);
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			Logger.error(tag, "Execution verifyDomain", e);
		}

		// The error reply is posted only when there is a callback id to answer. A null or empty id
		// gets no reply, but the method still returns false.
		if (!isDomainCorrect && callbackId != null && !callbackId.isEmpty()) {
			sendResponse(
					new HttpRsp().createInternalServerError(callbackId),
					callbackId);
		}
		return isDomainCorrect;
	}

	private static boolean isOnServer(String pageName, String serverUrl) {
		if (pageName == null || serverUrl == null
				|| !pageName.startsWith(serverUrl))
			return false;
		Uri page = Uri.parse(pageName);
		Uri server = Uri.parse(serverUrl);
		String serverHost = server.getHost();
		return serverHost != null && serverHost.equalsIgnoreCase(page.getHost())
				&& server.getPort() == page.getPort();
	}

	protected String resolveUrl(String url) {
		String resolvedUrl = url;
		if (!url.contains("http://") && !url.contains("https://")) {
			String serverUrl = AppUtils.getInstance(context).getServerUrl();
			resolvedUrl = serverUrl + url;
		}
		return resolvedUrl;
	}

}
