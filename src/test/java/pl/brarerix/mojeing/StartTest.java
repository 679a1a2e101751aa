package pl.brarerix.mojeing;

import org.junit.Test;

import pl.brarerix.mojeing.fragment.HomePageFragment;

import static org.junit.Assert.assertEquals;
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
    }
}
