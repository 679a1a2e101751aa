/*
 * Exposes XmlHttpRequestProxy's send and abort handlers to WebView JavaScript through
 * @JavascriptInterface overrides that only delegate to the parent.
 */
package pl.brarerix.mojeing.webproxy;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class WebXmlHttpRequestProxy extends XmlHttpRequestProxy {

	public WebXmlHttpRequestProxy(Context context) {
		super(context);
	}

	@Override
	@JavascriptInterface
	public void sendHandler(String data) {
		super.sendHandler(data);
	}

	@Override
	@JavascriptInterface
	public void abortHandler(String data) {
		super.abortHandler(data);
	}
}
