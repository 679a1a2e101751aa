/*
 * Exposes each native bridge call to WebView JavaScript by overriding it with @JavascriptInterface
 * and delegating unchanged to NativeMethodsProxy. On API 17 and later only methods with this
 * annotation can be called from a page, so a new bridge method must be added to both classes. No
 * override adds behaviour, so permission checks, action start and result events all come from the
 * parent.
 */
package pl.brarerix.mojeing.webproxy;

import android.content.Context;
import android.webkit.JavascriptInterface;

import pl.brarerix.mojeing.utils.AppSettings;

/**
 * Its public constructor makes this the form of the proxy that code outside the package can
 * create, since the parent's constructor is package-private.
 */
public class WebNativeMethodsProxy extends NativeMethodsProxy {
	/**
	 * Hides the parent's TAG; the parent's methods still log under their own class name, and
	 * nothing here logs.
	 */
	private final String TAG = WebNativeMethodsProxy.class.getSimpleName();

	public WebNativeMethodsProxy(Context context, AppSettings infoUtils) {
		super(context, infoUtils);
	}

	/**
	 * src is the URL the parent passes to checkPermission and to the file actions.
	 */
	@Override
	@JavascriptInterface
	public void saveFile(String src, String callbackId) {
		super.saveFile(src, callbackId);
	}

	@Override
	@JavascriptInterface
	public void openPdf(String src, String callbackId) {
		super.openPdf(src, callbackId);
	}

	@Override
	@JavascriptInterface
	public void sendFile(String src, String callbackId) {
		super.sendFile(src, callbackId);
	}

	@Override
	@JavascriptInterface
	public void sendSms(String message, String callbackId) {
		super.sendSms(message, callbackId);
	}

	@Override
	@JavascriptInterface
	public void sendMail(String address, String message, String callbackId) {
		super.sendMail(address, message, callbackId);
	}

	@Override
	@JavascriptInterface
	public void getInfo(String callbackId) {
		super.getInfo(callbackId);
	}

	@Override
	@JavascriptInterface
	public void copyToClipboard(String rawData, String callbackId) {
		super.copyToClipboard(rawData, callbackId);
	}

	@Override
	@JavascriptInterface
	public void setLanguage(String language, String callbackId) {
		super.setLanguage(language, callbackId);
	}

	@Override
	@JavascriptInterface
	public void getAdobeVisitorId(String callbackId) {
		super.getAdobeVisitorId(callbackId);
	}

	@Override
	@JavascriptInterface
	public void canUserAppraisal(String callbackId) {
		super.canUserAppraisal(callbackId);
	}

    @Override
    @JavascriptInterface
    public void saveUserAppraisal(String callbackId) {
        super.saveUserAppraisal(callbackId);
    }

	@Override
	@JavascriptInterface
	public void reload() {
		super.reload();
	}

	@Override
	@JavascriptInterface
	public void openUrl(String url, String callbackId) {
		super.openUrl(url, callbackId);
	}

	@Override
	@JavascriptInterface
	public void nextBackToBackground(boolean enabled, String callbackId) {
		super.nextBackToBackground(enabled, callbackId);
	}

	@Override
	@JavascriptInterface
	public void getExtraData(String callbackId) {
		super.getExtraData(callbackId);
	}

	@Override
	@JavascriptInterface
	public void frontIsReady(String callbackId) {
		super.frontIsReady(callbackId);
	}

	@Override
	@JavascriptInterface
	public void showNative(String callbackId) {
		super.showNative(callbackId);
	}
}
