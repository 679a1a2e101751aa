package pl.brarerix.mojeing;

import android.content.Context;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import pl.brarerix.mojeing.communication.service.ServiceInterceptor;
import pl.brarerix.mojeing.fragment.ActivationFragment;
import pl.brarerix.mojeing.fragment.WebFragment;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.DatabaseHelper;
import pl.brarerix.mojeing.webproxy.NativeMethodsProxy;
import pl.brarerix.mojeing.webproxy.XmlHttpRequestProxy;

import static backend.BankBackend.account;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivationTest extends AppTestBase {

    /** Starts the app and lets the page start and report the front ready, as the WebView would. */
    private WebViewActivity startWithFront() {
        WebViewActivity activity = startApp();
        shadowOf(webView()).getWebViewClient().onPageStarted(webView(), shadowOf(webView()).getLastLoadedUrl(), null);
        ((NativeMethodsProxy) shadowOf(webView()).getJavascriptInterface("NativeMethodsProxy")).frontIsReady("cb-front");
        return activity;
    }

    private static Object top(WebViewActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    /** The request json as the page's wrapper hands it to sendHandler. */
    private static String xhr(String id, String service, JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("token", "");
        body.addProperty("locale", "PL");
        body.addProperty("trace", "");
        body.add("data", data);
        JsonObject req = new JsonObject();
        req.addProperty("id", id);
        req.addProperty("method", "POST");
        req.addProperty("url", AppUtils.currentInstance().getServerUrl() + "/rest/" + service);
        req.addProperty("headers", "{\"Content-Type\":\"application/json\"}");
        req.addProperty("data", body.toString());
        return req.toString();
    }

    @Test
    public void withoutDeviceIdWebActivationPairsDeviceThroughXhrProxy() {
        WebViewActivity activity = startWithFront();
        await(() -> lastJs() != null && lastJs().contains("onNavigateNative") && lastJs().contains("activation"));
        assertTrue(top(activity) instanceof WebFragment);

        XmlHttpRequestProxy proxy = (XmlHttpRequestProxy) shadowOf(webView()).getJavascriptInterface("XmlHttpRequestProxy");
        proxy.sendHandler(xhr("x1", "renmobipairdev", new JsonObject()));
        await(() -> !ServiceInterceptor.confirmDocIds.isEmpty());
        JsonObject confirm = new JsonObject();
        confirm.addProperty("docId", ServiceInterceptor.confirmDocIds.getLast().first);
        confirm.addProperty("code", "1234");
        proxy.sendHandler(xhr("x2", "renconfirm", confirm));
        await(() -> !DatabaseHelper.getInstance().getValue("deviceid").isEmpty());
        String devid = DatabaseHelper.getInstance().getValue("deviceid");
        assertEquals(AppUtils.currentInstance().getDeviceIdHash(), account().getAsJsonObject("devices").get(devid).getAsString());
    }

    @Test
    public void activationScreenInflatesAndActivateOpensWebLogin() {
        Context app = RuntimeEnvironment.getApplication();
        account().getAsJsonObject("devices").addProperty("paired-device-1", AppUtils.getInstance(app).getDeviceIdHash());
        DatabaseHelper.getInstance(app).saveValue("deviceid", "paired-device-1");
        WebViewActivity activity = startWithFront();
        await(() -> MojeINGApplication.getInstance().getDebugMode());
        activity.pushFragment(new ActivationFragment());
        idle();
        assertNotNull(activity.findViewById(R.id.btnActivate));
        assertFalse(activity.isNativeVisible());

        activity.findViewById(R.id.btnActivate).performClick();
        await(() -> top(activity) instanceof WebFragment);
        assertTrue(lastJs().contains("onNavigateNative") && lastJs().contains("activation") && lastJs().contains("customScreen") && lastJs().contains("login"));
        await(activity::isNativeVisible);
    }
}
