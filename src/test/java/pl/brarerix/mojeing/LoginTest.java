package pl.brarerix.mojeing;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import pl.brarerix.mojeing.fragment.LoginFragment;
import pl.brarerix.mojeing.fragment.WebFragment;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.DatabaseHelper;
import pl.brarerix.mojeing.webproxy.NativeMethodsProxy;

import static backend.BankBackend.account;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    /** Pairs the device with the backend, starts the app, taps login and waits for renchecklogin's answer. */
    private WebViewActivity openLogin() {
        Context app = RuntimeEnvironment.getApplication();
        account().getAsJsonObject("devices").addProperty("paired-device-1", AppUtils.getInstance(app).getDeviceIdHash());
        DatabaseHelper.getInstance(app).saveValue("deviceid", "paired-device-1");
        WebViewActivity activity = startApp();
        await(() -> activity.findViewById(R.id.login_button).getVisibility() == View.VISIBLE);
        shadowOf(webView()).getWebViewClient().onPageStarted(webView(), shadowOf(webView()).getLastLoadedUrl(), null);
        ((NativeMethodsProxy) shadowOf(webView()).getJavascriptInterface("NativeMethodsProxy")).frontIsReady("cb-front");
        await(() -> MojeINGApplication.getInstance().getDebugMode());
        activity.findViewById(R.id.login_button).performClick();
        idle();
        assertTrue(top(activity) instanceof LoginFragment);
        await(() -> activity.findViewById(R.id.login_forgot_pin_outer).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static Object top(WebViewActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    @Test
    public void pinFromHomeLogsInAndShowsWeb() {
        WebViewActivity activity = openLogin();
        ((TextView) activity.findViewById(R.id.passText)).setText("1234");
        await(() -> lastJs() != null && lastJs().contains("onNavigateNative") && lastJs().contains("loggedInNavigate"));
        assertTrue(top(activity) instanceof WebFragment);
    }

    @Test
    public void pinTakesMaskLengthWrongPinShowsErrorForgotPinGoesToWeb() {
        account().addProperty("pin", "123456");
        WebViewActivity activity = openLogin();
        TextView pin = (TextView) activity.findViewById(R.id.passText);
        pin.setText("0000001");
        await(() -> activity.findViewById(R.id.wrongPin).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.wrong_pin), ((TextView) activity.findViewById(R.id.wrongPin)).getText().toString());
        assertEquals("", pin.getText().toString());

        activity.findViewById(R.id.login_forgot_pin_outer).performClick();
        await(() -> lastJs().contains("onNavigateNative") && lastJs().contains("forgotPin"));
    }
}
