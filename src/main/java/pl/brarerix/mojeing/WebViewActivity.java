/*
 * Hosts the app's WebView screen: onCreate sets the layout and loads the base address through
 * loadUrl, which binds a chrome client and PageWebViewClient, applies settings, clears saved form
 * data, exposes the JavaScript bridge objects and only then loads the page. PageWebViewClient
 * routes every navigation through isHttpsAllowed: allowed addresses load normally, telephone and
 * messaging schemes go to outside apps, and other ones are dropped. Requests can be answered from
 * interceptRequest, and a file input's callback is kept in the shared filePathCallback field while
 * the chooser started with request code 15 is open.
 */
package pl.brarerix.mojeing;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.Toast;

import com.jakewharton.processphoenix.ProcessPhoenix;

import pl.brarerix.mojeing.communication.model.MojeINGWebResourceResponse;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.Logger;
import pl.brarerix.mojeing.webproxy.WebNativeMethodsProxy;
import pl.brarerix.mojeing.webproxy.WebXmlHttpRequestProxy;

public class WebViewActivity extends BaseActivity {

    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ProcessPhoenix reports true in the helper process it uses to restart the app; there the
        // screen sets no layout and loads nothing, so webView stays null.
        if (!ProcessPhoenix.isPhoenixProcess(this)) {
            setContentView(R.layout.activity_webview);

            setTitle("My Bank");

            Logger.debug("MOJEING", "- setContentView Child");

            initBase();

            Logger.debug("MOJEING", "- onCreate Child");
            loadUrl(getBaseUrl());
        }
    }

    @Override
    public void hideNative(boolean refreshWebView) {
        super.hideNative(refreshWebView);
        // webView is only set in loadUrl, so this must not run before the first load.
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * konfiguruje webView i laduje podany adres
     */
    @Override
    protected void loadUrl(String url) {
            // The view, both clients, the settings and the bridge objects are set again on every
            // call, so a repeated loadUrl binds new client and proxy objects to the same WebView.
            webView = (WebView)findViewById(R.id.webview);

            final WebViewActivity activity = this;
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                    // Opens the link under the last touch in an outside app and returns false, so
                    // no child WebView window is ever created. Without a hit-test extra, or without
                    // an app for it, nothing opens.
                    WebView.HitTestResult result = view.getHitTestResult();
                    if (result == null) {
                        return false;
                    }
                    Context context = view.getContext();
                    String data = result.getExtra();
                    if (data != null) {
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data)));
                        } catch (ActivityNotFoundException ex) {
                            // no app opens this link: the page stays as it is
                        }
                    }
                    return false;
                }

                //metoda wlaczajaca obsluge <input type="file">
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                                 FileChooserParams fileChooserParams) {
                    boolean result;
                    // Only one file request is kept: an earlier pending one is answered with null,
                    // which the page sees as a cancelled pick, before the new callback takes its
                    // place.
                    if (activity.filePathCallback != null) {
                        activity.filePathCallback.onReceiveValue(null);
                        activity.filePathCallback = null;
                    }

                    activity.filePathCallback = filePathCallback;

                    Intent intent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        intent = fileChooserParams.createIntent();
                    } else {
                        intent = null;
                    }
                    try {
                        // Request code 15 (INPUT_TYPE_FILE) marks this result; when no app can
                        // pick files, the stored callback is dropped, a toast shows, and false
                        // tells the WebView that no chooser opened.
                        activity.startActivityForResult(intent, AppConstants.INPUT_TYPE_FILE);
                        result = true;
                    } catch (ActivityNotFoundException ex) {
                        activity.filePathCallback = null;
                        Toast.makeText(activity, "Cannot open file chooser", Toast.LENGTH_LONG).show();
                        result = false;
                    }

                    return result;
                }
            });
            //ustaw customowe linki
            webView.setWebViewClient(new PageWebViewClient());

        // Settings are applied after both clients are bound and before the page loads, so the
        // first page already runs with JavaScript and DOM storage on.
        configureWebSettings();

        onPageReset();
        Logger.debug("BaseActivity", "- injectujemy nasze js'y (initWebView)");
        // Interfaces added with addJavascriptInterface appear only in pages loaded after the call,
        // which is why this comes before webView.loadUrl.
        initWebView();
        webView.loadUrl(url);
    }

    /**
     * @return Ekran ladowany webViewem
     */
    @Override
    public View getNativeView() {
        return webView;
    }

    /**
     * @return Adres strony ladowanej przez webView lub pusty napis, gdy brak webView
     */
    @Override
    public String getPageName() {
        // WebView.getUrl itself returns null while nothing has loaded, so callers can get null as
        // well as the empty string.
        return webView != null ? webView.getUrl() : "";
    }

    /**
     * po zresetownaiu strony, reset formularzy
     */
    @Override
    public void onPageReset() {
        super.onPageReset();
        // The app-wide form database is cleared even before loadUrl; the view-level steps need the
        // null check because webView is not yet set then.
        WebViewDatabase.getInstance(this).clearFormData();
        if (webView != null) {
            webView.getSettings().setSaveFormData(false);
            webView.clearFormData();
        }
    }

    /**
     * inicjacja
     */
    @Override
    protected void initWebView() {
        // Each object becomes a global JavaScript name, NativeMethodsProxy or XmlHttpRequestProxy;
        // the first is skipped when there is no language helper and the second unless
        // Defaults.isEnabled(), so page scripts must cope with either name being absent.
        if(getLanguageHelper() != null) {
            webView.addJavascriptInterface(new WebNativeMethodsProxy(this, getLanguageHelper()) , "NativeMethodsProxy");
        } else {
            Logger.debug("BaseActivity", "Puste infoUtils!");
        }
        if (Defaults.isEnabled()) {
            webView.addJavascriptInterface(new WebXmlHttpRequestProxy(this), "XmlHttpRequestProxy");
        }
    }

    /**
     * @return true jezeli zatrzymanie przejscia nastąpiło
     */
    @Override
    protected boolean handleWebBack() {
        // Returning false means the WebView had no history step to take, for example on the first
        // loaded page.
        if (webView.canGoBack()) {
            Logger.debug("BaseActivity", "can goBack");
            webView.goBack();
            return true;
        } else {
            Logger.debug("BaseActivity", "can't goBack");
        }
        return false;
    }

    @Override
    public void evaluateJs(String function) {
        // Does nothing before loadUrl sets webView; the null callback discards any value the
        // script returns.
        if (webView != null) {
            webView.evaluateJavascript(function, null);
        }
    }


    /**
     * ustawienia webView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings() {
        //włącz js
        webView.getSettings().setJavaScriptEnabled(true);
        //pozwol webview tworzyc okienka
        webView.getSettings().setSupportMultipleWindows(true);

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);


        if ("mich".equals("prd") ||
            "dev".equals("prd") ||
            "uat".equals("prd") ||
            "dmz".equals("prd")) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Fixes text at 100 percent, so the system font-size setting does not rescale page text.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setDomStorageEnabled(true);
    }

    /**
     * An inner class, so its callbacks can call the activity's isHttpsAllowed, interceptRequest
     * and after-page hooks directly.
     */
    class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.debug("BaseActivity", "onPageStarted " + url);
            // Reset on every page start, before the address check, so it is set for rejected
            // addresses too.
            firstCheck = true;
            if(isHttpsAllowed(url)) {
                super.onPageStarted(view, url, favicon);
                afterPageStarted(view, url);
            } else {
                Logger.debug("BaseActivity", "onLoadStarted zle przekierowanie");
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // All four arguments are ignored: every error this overload reports ends in the same
            // generic error screen.
            showGenericError();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.debug("BaseActivity", "RECEIVED SSL ERROR " + error.toString());
            // cancel() stops the request instead of proceeding past the certificate problem; the
            // dialog then tells the user.
            handler.cancel();
            AppUtils.currentInstance().showResourceDialog(R.string.ssl_error_webview);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            afterPageFinished(view, url);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse response = null;
            // Sprawdza Android Versionu Nougat (API level 24 (7.0)) lub wyzszy lub flaga
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !"true".equals(
                getApplicationContext().getString(R.string.android_n_security_config))) {
                MojeINGWebResourceResponse mojeResponse = interceptRequest(request.getUrl().toString(), request.getMethod(), request.getRequestHeaders());
                if (mojeResponse != null) {
                    response = new WebResourceResponse(mojeResponse.getMimeType(), mojeResponse.getEncoding(), mojeResponse.getInputStream());
                }
            }
            return response;
        }

        /**
         * Odpalana przy kazdym zaladowanym zasobie
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if(isHttpsAllowed(request.getUrl().toString())) {
                // For allowed addresses the default WebViewClient answer, false, lets the WebView
                // load the page; the older String overload below does the same for versions before
                // N.
                return super.shouldOverrideUrlLoading(view, request);
            } else {
                return handleSpecialUrl(request.getUrl().toString());
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(isHttpsAllowed(url)) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                return handleSpecialUrl(url);
            }
        }

        private boolean handleSpecialUrl(String url) {
            // Prefix checks are case-sensitive, so "TEL:" does not match. These schemes go to an
            // outside app, when one is installed; every rejected URL returns true, so the WebView
            // does not load it, and other rejected URLs are only logged.
            if(url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // no app takes this scheme: the navigation is still consumed
                }
                return true;
            } else {
                Logger.debug("BaseActivity", "shouldOverrideUrlLoading zle przekierowanie");
                return true;
            }
        }
    }
}
