/*
 * Checks a cold start. The home fragment must be on top, and the entry page must be loaded with
 * both JavaScript bridges added. A script naming nWrapperListener must be injected when a page
 * starts. A new-window request for a link that no installed app can handle must be refused by the
 * chrome client.
 */
package pl.brarerix.mojeing;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import pl.brarerix.mojeing.fragment.HomePageFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void startShowsHomeAndLoadsEntryPageWithBridges() {
        WebViewActivity activity = startApp();
        assertTrue(top() instanceof HomePageFragment);
        assertEquals("http://127.0.0.1:18080/index.html", shadowOf(webView()).getLastLoadedUrl());
        assertNotNull(shadowOf(webView()).getJavascriptInterface("NativeMethodsProxy"));
        assertNotNull(shadowOf(webView()).getJavascriptInterface("XmlHttpRequestProxy"));

        shadowOf(webView()).getWebViewClient().onPageStarted(webView(), "http://127.0.0.1:18080/index.html", null);
        assertTrue(lastJs().contains("nWrapperListener"));

        // a link the page opens in a new window, with no app installed for it
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(webView()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.org/terms"));
        assertFalse(shadowOf(webView()).getWebChromeClient().onCreateWindow(webView(), false, true, null));
    }
}
