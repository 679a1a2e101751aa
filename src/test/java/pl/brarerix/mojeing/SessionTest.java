package pl.brarerix.mojeing;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import backend.BankBackend;
import pl.brarerix.mojeing.communication.event.ClickEvent;
import pl.brarerix.mojeing.communication.model.InfoRsp;
import pl.brarerix.mojeing.fragment.HomePageFragment;
import pl.brarerix.mojeing.fragment.LoginFragment;
import pl.brarerix.mojeing.utils.AppState;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.DatabaseHelper;
import pl.brarerix.mojeing.webproxy.XmlHttpRequestProxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionTest extends AppTestBase {

    private static final String URL = "http://127.0.0.1:18080/index.html";

    @Test
    public void backgroundAndForegroundReachPageAndTimeoutsEndSession() {
        WebViewActivity activity = startPaired();
        controller.pause();
        assertEquals("Wrapper.onChanged('background');", lastJs());
        controller.resume();
        assertEquals("Wrapper.onChanged('foreground');", lastJs());

        AppState.getInstance().setLoggedInState();
        activity.hideNative(true);
        pausedFor(121);
        assertEquals("Wrapper.onChanged('reauth');", lastJs());
        assertEquals(AppState.State.RE_AUTH, AppState.getInstance().getState());

        pausedFor(301);
        assertEquals("Wrapper.onChanged('loggedout');", lastJs());
        assertEquals(AppState.State.NONE, AppState.getInstance().getState());
    }

    @Test
    public void reauthOnlyForLoggedInOutsideActivationAndTimeoutWinsOverIt() {
        WebViewActivity activity = startPaired();
        pausedFor(200);
        assertEquals("Wrapper.onChanged('foreground');", lastJs());

        AppState.getInstance().setLoggedInState();
        activity.hideNative(true);
        AppState.getInstance().setActivated(true);
        pausedFor(200);
        assertEquals("Wrapper.onChanged('foreground');", lastJs());
        assertEquals(AppState.State.RE_AUTH, AppState.getInstance().getState());

        AppState.getInstance().setActivated(false);
        AppState.getInstance().setLoggedInState();
        pausedFor(400);
        assertEquals("Wrapper.onChanged('loggedout');", lastJs());
    }

    @Test
    public void inReauthOnlySessionCallsPassTheGate() {
        startPaired().hideNative(true);
        AppState.getInstance().setLoggedInState();
        pausedFor(121);
        XmlHttpRequestProxy xhr = (XmlHttpRequestProxy) shadowOf(webView()).getJavascriptInterface("XmlHttpRequestProxy");
        xhr.sendHandler(request("r1", "renlogin"));
        await(() -> lastJs().startsWith("nXMLHTTPRequestListener.onerror('r1', '405'"));
        xhr.sendHandler(request("c1", "renchecklogin"));
        await(() -> lastJs().startsWith("nXMLHTTPRequestListener.onresponse('c1', '200', 'OK'"));
    }

    @Test
    public void backKeyPopsFragmentThenGoesBackInWebThenSendsTaskToBack() {
        WebViewActivity activity = startPaired();
        openLogin();
        assertTrue(topFragment() instanceof LoginFragment);
        back();
        assertTrue(topFragment() instanceof HomePageFragment);

        AppState.getInstance().setLoggedInState();
        activity.hideNative(true);
        shadowOf(webView()).pushEntryToHistory(URL);
        shadowOf(webView()).pushEntryToHistory(URL + "#accounts");
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), URL + "#accounts");
        back();
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());

        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), URL + "#home");
        back();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void backIsSwallowedInReauthAndReturnsToNativeWhenNotLoggedIn() {
        WebViewActivity activity = startPaired();
        openLogin();
        AppState.getInstance().setLoggedInState();
        activity.hideNative(true);
        pausedFor(121);
        back();
        assertEquals(View.VISIBLE, webView().getVisibility());

        AppState.getInstance().setStateNone();
        back();
        assertEquals(View.GONE, webView().getVisibility());
        assertTrue(topFragment() instanceof HomePageFragment);
    }

    private String request(String id, String service) {
        return "{\"id\":\"" + id + "\",\"method\":\"POST\",\"url\":\"http://127.0.0.1:18080/rest/" + service + "\","
                + "\"headers\":\"{\\\"Content-Type\\\":\\\"application/json\\\"}\",\"data\":\"{\\\"data\\\":{}}\"}";
    }

    /** Opens the login screen and waits for its renchecklogin, which locks the back key meanwhile. */
    private void openLogin() {
        EventBus.getDefault().post(new ClickEvent("HP_LOGIN_CLICK"));
        await(() -> controller.get().findViewById(R.id.global_progress_bar_layout).getVisibility() == View.GONE);
    }

    private Fragment topFragment() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    private void back() {
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Pauses the app, moves its stored background time the given seconds back and resumes it. */
    private void pausedFor(int seconds) {
        controller.pause();
        try {
            Field time = AppState.class.getDeclaredField("backgroundTime");
            time.setAccessible(true);
            time.setLong(AppState.getInstance(), System.currentTimeMillis() - seconds * 1000L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        controller.resume();
    }

    /** Stores a paired device as a fresh process would find it, then starts the app on the home screen. */
    private WebViewActivity startPaired() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            DatabaseHelper.getInstance(app).saveValue(DatabaseHelper.DEVICE_ID, "DEV1");
            String hash = AppUtils.getInstance(app).getDeviceIdHash();
            DatabaseHelper.getInstance(app).closeDatabase();
            startBackend();
            BankBackend.account().getAsJsonObject("devices").addProperty("DEV1", hash);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        WebViewActivity activity = startApp();
        shadowOf(webView()).getWebViewClient().onPageStarted(webView(), URL, null);
        await(() -> InfoRsp.getInstance().getRights() != null);
        return activity;
    }
}
