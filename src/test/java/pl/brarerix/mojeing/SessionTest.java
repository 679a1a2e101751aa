/*
 * Exercises session handling across pause and resume. The page is told of background, foreground,
 * reauth and loggedout through Wrapper.onChanged calls read from lastJs, and AppState moves
 * between LOGGED_IN, RE_AUTH and NONE. The back key is checked as it walks fragments, then web
 * history, then the task. pausedFor fakes a long absence by writing AppState's private
 * backgroundTime between pause and resume, so the time limits are reached without waiting.
 */
package pl.brarerix.mojeing;

import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.lang.reflect.Field;

import pl.brarerix.mojeing.communication.event.ClickEvent;
import pl.brarerix.mojeing.fragment.HomePageFragment;
import pl.brarerix.mojeing.fragment.LoginFragment;
import pl.brarerix.mojeing.utils.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionTest extends AppTestBase {

    private static final String URL = SERVER + "/index.html";

    @Test
    public void backgroundAndForegroundReachPageAndTimeoutsEndSession() {
        WebViewActivity activity = startPairedOnPage();
        controller.pause();
        assertEquals("Wrapper.onChanged('background');", lastJs());
        controller.resume();
        assertEquals("Wrapper.onChanged('foreground');", lastJs());

        AppState.getInstance().setLoggedInState();
        activity.hideNative(true);
        // Taken together, the tests imply a reauth limit of at most 121 s and a logout limit above
        // 200 s and at most 301 s.
        pausedFor(121);
        assertEquals("Wrapper.onChanged('reauth');", lastJs());
        assertEquals(AppState.State.RE_AUTH, AppState.getInstance().getState());

        // Starting from RE_AUTH, a longer absence still ends the session and resets the state to
        // NONE.
        pausedFor(301);
        assertEquals("Wrapper.onChanged('loggedout');", lastJs());
        assertEquals(AppState.State.NONE, AppState.getInstance().getState());
    }

    @Test
    public void reauthOnlyForLoggedInOutsideActivationAndTimeoutWinsOverIt() {
        WebViewActivity activity = startPairedOnPage();
        // Not logged in yet, so 200 s away brings only the plain foreground event.
        pausedFor(200);
        assertEquals("Wrapper.onChanged('foreground');", lastJs());

        AppState.getInstance().setLoggedInState();
        activity.hideNative(true);
        AppState.getInstance().setActivated(true);
        pausedFor(200);
        // While activation is flagged, the page gets only the foreground event, yet the state read
        // back is RE_AUTH.
        assertEquals("Wrapper.onChanged('foreground');", lastJs());
        assertEquals(AppState.State.RE_AUTH, AppState.getInstance().getState());

        AppState.getInstance().setActivated(false);
        AppState.getInstance().setLoggedInState();
        // Logged in again with activation off, 400 s passes the logout limit, so loggedout is sent
        // instead of reauth.
        pausedFor(400);
        assertEquals("Wrapper.onChanged('loggedout');", lastJs());
    }

    @Test
    public void inReauthOnlySessionCallsPassTheGate() {
        startPairedOnPage().hideNative(true);
        AppState.getInstance().setLoggedInState();
        pausedFor(121);
        // In RE_AUTH, renlogin is expected to be refused with 405, while renchecklogin goes
        // through with 200 OK.
        proxy().sendHandler(xhr("r1", "renlogin", "{\"data\":{}}"));
        await(() -> lastJs().startsWith("nXMLHTTPRequestListener.onerror('r1', '405'"));
        proxy().sendHandler(xhr("c1", "renchecklogin", "{\"data\":{}}"));
        await(() -> lastJs().startsWith("nXMLHTTPRequestListener.onresponse('c1', '200', 'OK'"));
    }

    @Test
    public void backKeyPopsFragmentThenGoesBackInWebThenSendsTaskToBack() {
        WebViewActivity activity = startPairedOnPage();
        openLogin();
        assertTrue(top() instanceof LoginFragment);
        back();
        assertTrue(top() instanceof HomePageFragment);

        AppState.getInstance().setLoggedInState();
        activity.hideNative(true);
        // Two history entries and a finished load of #accounts give the web view somewhere to go
        // back to. Back must then call goBack once instead of leaving.
        shadowOf(webView()).pushEntryToHistory(URL);
        shadowOf(webView()).pushEntryToHistory(URL + "#accounts");
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), URL + "#accounts");
        back();
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());

        // On #home, back no longer goes back in the web view; instead the task is moved to the
        // background.
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), URL + "#home");
        back();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void backIsSwallowedInReauthAndReturnsToNativeWhenNotLoggedIn() {
        WebViewActivity activity = startPairedOnPage();
        openLogin();
        AppState.getInstance().setLoggedInState();
        activity.hideNative(true);
        pausedFor(121);
        back();
        assertEquals(View.VISIBLE, webView().getVisibility());

        AppState.getInstance().setStateNone();
        // With state NONE, back hides the web view and returns to the home fragment.
        back();
        assertEquals(View.GONE, webView().getVisibility());
        assertTrue(top() instanceof HomePageFragment);
    }

    /** Opens the login screen and waits for its renchecklogin, which locks the back key meanwhile. */
    private void openLogin() {
        EventBus.getDefault().post(new ClickEvent("HP_LOGIN_CLICK"));
        await(() -> controller.get().findViewById(R.id.global_progress_bar_layout).getVisibility() == View.GONE);
    }

    /** Pauses the app, moves its stored background time the given seconds back and resumes it. */
    private void pausedFor(int seconds) {
        controller.pause();
        try {
            // Reflection reaches the private field. It is written after pause and before resume,
            // so the resume reads the shifted time; for example, seconds = 121 gives now minus
            // 121000 ms.
            Field time = AppState.class.getDeclaredField("backgroundTime");
            time.setAccessible(true);
            time.setLong(AppState.getInstance(), System.currentTimeMillis() - seconds * 1000L);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test instead of being ignored.
            throw new AssertionError(e);
        }
        controller.resume();
    }
}
