/*
 * Drives the login screen from the home screen. Each test goes through openLogin, which waits for
 * the home login button, the page and the front to be ready, taps login and waits for the
 * forgot-PIN row. The test then types a PIN or presses back. The outcome is judged by which
 * fragment is on top and by the script string read through lastJs.
 */
package pl.brarerix.mojeing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import pl.brarerix.mojeing.fragment.HomePageFragment;
import pl.brarerix.mojeing.fragment.LoginFragment;
import pl.brarerix.mojeing.fragment.WebFragment;
import pl.brarerix.mojeing.views.bubble.Cylinder;

import static backend.BankBackend.account;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    /** Pairs the device with the backend, starts the app, taps login and waits for renchecklogin's answer. */
    private WebViewActivity openLogin() {
        WebViewActivity activity = startPaired();
        await(() -> activity.findViewById(R.id.login_button).getVisibility() == View.VISIBLE);
        pageReady();
        await(() -> MojeINGApplication.getInstance().isFrontReady());
        activity.findViewById(R.id.login_button).performClick();
        idle();
        assertTrue(top() instanceof LoginFragment);
        // The forgot-PIN row showing marks the login screen as set up. By then the home login
        // button is expected to be hidden, as checked next.
        await(() -> activity.findViewById(R.id.login_forgot_pin_outer).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.login_button).getVisibility());
        return activity;
    }

    @Test
    public void pinFromHomeLogsInAndShowsWeb() {
        WebViewActivity activity = openLogin();
        TextView pin = (TextView) activity.findViewById(R.id.passText);
        // The PIN field shows the app's font, not the system one.
        assertEquals("fonts/INGMeWeb-Regular.ttf", shadowOf(pin.getTypeface()).getFontDescription().getFamilyName());
        pin.setText("1234");
        // lastJs may still be null before any script has run, hence the null check ahead of the
        // contains calls.
        await(() -> lastJs() != null && lastJs().contains("onNavigateNative") && lastJs().contains("loggedInNavigate"));
        assertTrue(top() instanceof WebFragment);
    }

    @Test
    public void backFromPinReturnsToHomeWithItsBubblesAndButtons() {
        WebViewActivity activity = openLogin();
        back();
        assertTrue(top() instanceof HomePageFragment);
        await(() -> activity.findViewById(R.id.login_button).getVisibility() == View.VISIBLE);
        // home asks for its data again on its return: the bubbles follow the rates' answer
        ViewGroup content = top().getView().findViewById(R.id.content);
        // The bubbles are built asynchronously after home is shown again. So the test polls until
        // index 0 of content is a Cylinder with four children before it checks the greeting.
        await(() -> content.getChildAt(0) instanceof Cylinder && ((Cylinder) content.getChildAt(0)).getChildCount() == 4);
        assertEquals("Dzień dobry!", ((TextView) activity.findViewById(R.id.tvWelcomeMsg)).getText().toString());
    }

    @Test
    public void pinTakesMaskLengthWrongPinShowsErrorForgotPinGoesToWeb() {
        // The PIN is set before openLogin, so the challenge fetched while the login screen opens
        // is built for six digits. Whichever six of the seven typed characters the field keeps,
        // they differ from 123456, so a wrong-PIN attempt follows.
        account().addProperty("pin", "123456");
        WebViewActivity activity = openLogin();
        TextView pin = (TextView) activity.findViewById(R.id.passText);
        pin.setText("0000001");
        await(() -> activity.findViewById(R.id.wrongPin).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.wrong_pin), ((TextView) activity.findViewById(R.id.wrongPin)).getText().toString());
        // After a wrong PIN the field is expected to be empty again, ready for another try.
        assertEquals("", pin.getText().toString());

        activity.findViewById(R.id.login_forgot_pin_outer).performClick();
        await(() -> lastJs().contains("onNavigateNative") && lastJs().contains("forgotPin"));
    }
}
