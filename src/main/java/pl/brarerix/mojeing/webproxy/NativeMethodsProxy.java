/*
 * Bridges calls from page JavaScript to native actions: each public method logs the call, then
 * starts one AsyncTask action on the shared thread pool, passing this proxy and the page's
 * callbackId. File save, open and send first go through checkPermission, which on Android 6.0 and
 * later defers the action until the storage permission is granted. Results come back through
 * handle, which turns a WrapperService's response into a NativeEvent on the default EventBus,
 * while a permission refusal posts a NativeErrorEvent directly; the callbackId in either event
 * ties it to the JavaScript request.
 */
package pl.brarerix.mojeing.webproxy;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;

import pl.brarerix.mojeing.AppConstants;
import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.R;
import pl.brarerix.mojeing.communication.action.AdobeAction;
import pl.brarerix.mojeing.communication.action.AppraisalAction;
import pl.brarerix.mojeing.communication.action.ActivityStartAction;
import pl.brarerix.mojeing.communication.action.AppStartAction;
import pl.brarerix.mojeing.communication.action.ExtraDataAction;
import pl.brarerix.mojeing.communication.action.InfoAction;
import pl.brarerix.mojeing.communication.action.OpenUrlAction;
import pl.brarerix.mojeing.communication.action.OperationAction;
import pl.brarerix.mojeing.communication.action.ReloadAction;
import pl.brarerix.mojeing.communication.action.SetAppraisalVersionAction;
import pl.brarerix.mojeing.communication.action.SetFlagAction;
import pl.brarerix.mojeing.communication.action.SetLanguageAction;
import pl.brarerix.mojeing.communication.action.SaveDataAction;
import pl.brarerix.mojeing.communication.action.SaveValueAction;
import pl.brarerix.mojeing.communication.action.ShowLocalPageAction;
import pl.brarerix.mojeing.communication.action.ShowPageAction;
import pl.brarerix.mojeing.communication.action.ShowPageHtmlAction;
import pl.brarerix.mojeing.communication.event.NativeErrorEvent;
import pl.brarerix.mojeing.communication.event.NativeEvent;
import pl.brarerix.mojeing.communication.model.BaseRsp;
import pl.brarerix.mojeing.communication.service.ServiceHandler;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperService;
import pl.brarerix.mojeing.utils.AppSettings;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.Logger;

/**
 * Implements ServiceHandler so that actions given this instance can hand their finished
 * WrapperService back through handle.
 */
public class NativeMethodsProxy implements ServiceHandler {
	private final String TAG = NativeMethodsProxy.class.getSimpleName();
	/**
	 * Context given to every action started outside the permission listener; the
	 * granted-permission path uses the application's current activity instead.
	 */
	Context context;
	/**
	 * Passed on only to SetLanguageAction.
	 */
	private AppSettings infoUtils;

	/**
	 * Package-private, so instances come from subclasses in this package such as
	 * WebNativeMethodsProxy.
	 */
	NativeMethodsProxy(Context context, AppSettings infoUtils) {
		this.context = context;
		this.infoUtils = infoUtils;
	}

	/**
	 * Returns whether the permission listener now owns starting the action. On API 23 (M) and
	 * later it always asks Dexter and returns true, so the caller must not start the action
	 * itself; the listener starts it on grant or posts an error on denial. Below API 23 nothing is
	 * asked, it returns false, and the caller runs the action at once. fileAction picks which
	 * action the grant path starts, matching each caller's own fallback.
	 */
	private boolean checkPermission(final String url, final String callbackId, final String permission, final AppConstants.FileAction fileAction) {
		boolean permissionRequired = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			com.karumi.dexter.listener.single.PermissionListener permissionListener = new com.karumi.dexter.listener.single.PermissionListener() {
				@Override
				public void onPermissionGranted(PermissionGrantedResponse response) {
					Logger.debug(TAG, "onPermissionGranted");

					// Builds the action with the application's current activity, not the stored
					// context used on the direct path; a fileAction other than SAVE, OPEN or SEND
					// starts nothing.
					if (AppConstants.FileAction.SAVE.equals(fileAction)) {
						new ShowPageAction(MojeINGApplication.getInstance().getCurrentActivity(), NativeMethodsProxy.this, callbackId, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else if (AppConstants.FileAction.OPEN.equals(fileAction)) {
						new ShowLocalPageAction(MojeINGApplication.getInstance().getCurrentActivity(), NativeMethodsProxy.this, callbackId, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else if (AppConstants.FileAction.SEND.equals(fileAction)) {
						new ShowPageHtmlAction(MojeINGApplication.getInstance().getCurrentActivity(), NativeMethodsProxy.this, callbackId, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}

				@Override
				public void onPermissionDenied(PermissionDeniedResponse response) {
					Logger.debug(TAG, "onPermissionDenied");
					// Answers with an error event carrying code "400" and the file-download-failed
					// message, keyed by callbackId, so the request is not left without an event.
					org.greenrobot.eventbus.EventBus.getDefault().post(new NativeErrorEvent(Integer.toString(400), AppConstants.fileDownloadFailed, callbackId));
				}

				@Override
				public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, com.karumi.dexter.PermissionToken token) {
					Logger.debug(TAG, "onPermissionRationaleShouldBeShown");
					// Shows the storage-permission explanation as a native error dialog before the
					// request is cancelled.
					AppUtils.currentInstance().showNativeErrorDialog(context.getString(R.string.permission_need_external_storage));
					// Cancelling ends the request, and onPermissionDenied answers the page.
					token.cancelPermissionRequest();
				}
			};

			// Dexter reports the outcome only through the listener, so true is returned whether or
			// not the permission is later granted.
			com.karumi.dexter.Dexter.checkPermission(permissionListener, permission);
			permissionRequired = true;
		}

		return permissionRequired;
	}

	public void saveFile(String url, String callbackId) {
		Logger.debug(TAG, "COMMUNICATION FROM JS: saveFile url: " + url + " callbackId: " + callbackId);

		// False here means Android below 6.0, where no runtime check is made and the action starts
		// directly with the stored context.
		if (!checkPermission(url, callbackId, "android.permission.WRITE_EXTERNAL_STORAGE", AppConstants.FileAction.SAVE)) {
			// THREAD_POOL_EXECUTOR lets actions run concurrently instead of queuing behind each
			// other on AsyncTask's default serial executor.
			new ShowPageAction(context, NativeMethodsProxy.this, callbackId, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void openPdf(String url, String callbackId) {
		Logger.debug(TAG, "COMMUNICATION FROM JS: openPdf url: " + url + " callbackId: " + callbackId);

		if (!checkPermission(url, callbackId, "android.permission.WRITE_EXTERNAL_STORAGE", AppConstants.FileAction.OPEN)) {
			new ShowLocalPageAction(context, NativeMethodsProxy.this, callbackId, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void sendFile(String url, String callbackId) {
		Logger.debug(TAG, "COMMUNICATION FROM JS: pdfSend url: " + url);

		if (!checkPermission(url, callbackId, "android.permission.WRITE_EXTERNAL_STORAGE", AppConstants.FileAction.SEND)) {
			new ShowPageHtmlAction(context, NativeMethodsProxy.this, callbackId, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void sendSms(String message, String callbackId) {
		Logger.debug(TAG, "COMMUNICATION FROM JS: sendSms");
		new SaveValueAction(context, this, callbackId, message).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void sendMail(String address, String message, String callbackId) {
		Logger.debug(TAG, "COMMUNICATION FROM JS: sendMail");
		new SaveDataAction(context, this, callbackId, address, message).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void getInfo(String callbackId) {
		Logger.debug(TAG, "COMMUNICATION FROM JS: getInfo " + callbackId);
		new InfoAction(context, this, callbackId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void copyToClipboard(String rawData, String callbackId) {
		Logger.debug(TAG, "COMMUNICATION FROM JS: copyToClipboard" + callbackId);
		new OperationAction(context, this, callbackId, rawData).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void setLanguage(String language, String callbackId) {
		Logger.debug(TAG, "COMMUNICATION FROM JS: setLanguage" + callbackId);
		new SetLanguageAction(context, this, callbackId, language, infoUtils).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void getAdobeVisitorId(String callbackId) {
		Logger.debug(TAG, "COMMUNICATION FROM JS: getAdobeVisitorId" + callbackId);
		new AdobeAction(context, this, callbackId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void canUserAppraisal(String callbackId) {
		Logger.debug(TAG, "COMMUNICATION FROM JS: canUserAppraisal " + callbackId);
		new AppraisalAction(context, this, callbackId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

    public void saveUserAppraisal(String callbackId) {
        Logger.debug(TAG, "COMMUNICATION FROM JS: saveUserAppraisal " + callbackId);
        new SetAppraisalVersionAction(context, this, callbackId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


	public void reload() {
		Logger.debug(TAG, "COMMUNICATION FROM JS: reload");
		// reload carries no callbackId, so its action gets only the context and this proxy.
		new ReloadAction(context, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void openUrl(String url, String callbackId) {
		Logger.debug(TAG, "COMMUNICATION FROM JS: openUrl: " + url);
		new OpenUrlAction(context, this, callbackId, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void nextBackToBackground(boolean enabled, String callbackId) {
		Logger.debug(TAG, "COMMUNICATION FROM JS: nextBackToBackground: " + callbackId);
		// enabled is forwarded unchanged to SetFlagAction along with the callbackId.
		new SetFlagAction(context, this, callbackId, enabled).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void getExtraData(String callbackId) {
		Logger.debug(TAG, "COMMUNICATION FROM JS: getExtraData: " + callbackId);
		new ExtraDataAction(context, this, callbackId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void frontIsReady(String callbackId) {
		Logger.debug(TAG, "COMMUNICATION FROM JS: frontIsReady: " + callbackId);
		new AppStartAction(context, this, callbackId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void showNative(String callbackId) {
		Logger.debug(TAG, "COMMUNICATION FROM JS: showNative: " + callbackId);
		new ActivityStartAction(context, this, callbackId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Wraps a response in a NativeEvent tagged with callbackId and posts it on the default
	 * EventBus; protected so subclasses can post results the same way.
	 */
	protected void invokeCallback(BaseRsp response, String callbackId) {
		NativeEvent event = new NativeEvent().createFromBaseRsp(response, callbackId);
		org.greenrobot.eventbus.EventBus.getDefault().post(event);
	}

	/**
	 * ServiceHandler entry point: forwards the service's response and callback id to
	 * invokeCallback.
	 */
	@Override
	public void handle(WrapperService wrapperService) {
		invokeCallback(wrapperService.getRsp(), wrapperService.getCallbackId());
	}
}
