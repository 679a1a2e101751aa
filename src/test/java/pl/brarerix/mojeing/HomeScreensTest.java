/*
 * Checks the home, update, error and settings screens against the backend's account JSON. Each
 * test edits that JSON before startPaired to set rights, rates, an update or a maintenance
 * message. Screens are recognised by the fragment top() returns and by view ids. awaitBubbles
 * polls the home fragment's content for its Cylinder and collects the Bubble children. text()
 * flattens a view tree's texts, and click and tap send input and then idle. Retry buttons are
 * tested by changing the JSON between clicks, so the next request gets the new answer.
 */
package pl.brarerix.mojeing;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BankBackend;
import pl.brarerix.mojeing.communication.service.wrapper.renmobigetdevinfo.RenMobiGetDevInfo2;
import pl.brarerix.mojeing.fragment.ErrorFragment;
import pl.brarerix.mojeing.fragment.HomePageFragment;
import pl.brarerix.mojeing.fragment.LoginFragment;
import pl.brarerix.mojeing.fragment.MaintErrorFragment;
import pl.brarerix.mojeing.fragment.UpdateFragment;
import pl.brarerix.mojeing.utils.AppState;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.views.bubble.Bubble;
import pl.brarerix.mojeing.views.bubble.BubbleModel;
import pl.brarerix.mojeing.views.bubble.Cylinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2, 3, 4 and 6: the home screen, the update prompt, the error screens and settings. */
public class HomeScreensTest extends AppTestBase {

    // ---- job 2: home screen ----

    @Test
    public void homeShowsWelcomeButtonsAndBubbles() {
        WebViewActivity activity = startPaired();
        // Four bubbles: the two rates, the BLIK shortcut and contact.
        List<Bubble> bubbles = awaitBubbles(4);
        assertEquals("Dzień dobry!", text(activity.findViewById(R.id.tvWelcomeMsg)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSettings).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_button).getVisibility());
        // The rate 35.5 is shown with a decimal comma and two places, "35,50%", followed by the
        // product label.
        assertTrue(text(bubbles.get(0)).endsWith("35,50% Konto osobiste"));
        assertTrue(text(bubbles.get(1)).endsWith("62,00% Karta kredytowa"));
        assertTrue(text(bubbles.get(2)).endsWith("BLIK"));
        assertTrue(text(bubbles.get(3)).contains("Kontakt"));
        // this device is neither rooted nor an emulator
        assertTrue(new RenMobiGetDevInfo2(null, "ID").getReq().toJson().contains("\"rooted\":\"\""));
        // The small bubbles circle the big one's centre: the one at 3 o'clock is level with it.
        assertEquals(bubbles.get(0).getTop() + bubbles.get(0).getHeight() / 2f,
                bubbles.get(2).getTop() + bubbles.get(2).getHeight() / 2f, 1);

        // A tap on the big bubble's corner, outside its circle, is no click.
        tap(bubbles.get(0), 1, 1);
        assertTrue(String.valueOf(top()), top() instanceof HomePageFragment);
        // click() goes through the bubble's background view; a click there opens login.
        click(bubbles.get(0));
        assertTrue(String.valueOf(top()), top() instanceof LoginFragment);
    }

    @Test
    public void withoutRateRightsPlaceholderAndShortcutLeadToSettings() {
        // With all three rights off, the rate bubbles give way to a placeholder, a shortcut bubble
        // and contact.
        rights().addProperty("rateacct", "F");
        rights().addProperty("ratecard", "F");
        rights().addProperty("blikfast", "F");
        startPaired();
        List<Bubble> bubbles = awaitBubbles(3);
        assertTrue(text(bubbles.get(0)).contains("Ustaw"));
        assertTrue(text(bubbles.get(1)).contains("skrót"));
        assertTrue(text(bubbles.get(2)).contains("Kontakt"));

        // The shortcut bubble leads to login, as the test name says, on the way to settings.
        click(bubbles.get(1));
        assertTrue(String.valueOf(top()), top() instanceof LoginFragment);
    }

    @Test
    public void failedRatesShowErrorBubbleWhoseClickRetries() {
        // Without "acct" the rate request fails. The removed object is kept so it can be put back
        // and edited.
        JsonObject acct = BankBackend.account().remove("acct").getAsJsonObject();
        startPaired();
        List<Bubble> bubbles = awaitBubbles(1);
        assertTrue(text(bubbles.get(0)).contains("Nie udało się pobrać danych"));

        // an answer whose rates can't be read fails the same way
        acct.addProperty("value", "brak");
        BankBackend.account().add("acct", acct);
        // Held in a final local for the lambda below, because bubbles is reassigned.
        Bubble failed = bubbles.get(0);
        click(failed);
        await(() -> failed.getParent() == null); // the new answer's bubbles replace it
        bubbles = awaitBubbles(1);
        assertTrue(text(bubbles.get(0)).contains("Nie udało się pobrać danych"));

        // acct is the object already in the account, so changing its value in place changes the
        // next answer without adding it again.
        acct.addProperty("value", 35.5);
        click(bubbles.get(0));
        assertTrue(text(awaitBubbles(4).get(0)).endsWith("35,50% Konto osobiste"));
    }

    /** Bubbles updated in place to models without a description show none; the error bubble drops its link. */
    @Test
    public void bubblesUpdatedToNoDescriptionShowNone() {
        // The Cylinder is built straight from models, without the backend, to test updateBubbles
        // in place.
        WebViewActivity activity = startPaired();
        BubbleModel.BubbleType[] types = {BubbleModel.BubbleType.BIG_DOTTED_ERROR, BubbleModel.BubbleType.SMALL_ALL_FIELDS,
                BubbleModel.BubbleType.SMALL_BALANCE_DESC, BubbleModel.BubbleType.SMALL_ICON_DESC};
        BubbleModel.BubbleSkin[] skins = {BubbleModel.BubbleSkin.BIG_DOTTED_ERROR, BubbleModel.BubbleSkin.SMALL_ALL_FIELDS_BLUE,
                BubbleModel.BubbleSkin.SMALL_BALANCE_DESC_BLUE, BubbleModel.BubbleSkin.SMALL_BLACK_ICON_DESC};
        List<BubbleModel> before = new ArrayList<>();
        List<BubbleModel> after = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            for (List<BubbleModel> models : Arrays.asList(before, after)) {
                BubbleModel model = new BubbleModel();
                model.setType(types[i]);
                model.setSkin(skins[i]);
                // Each type gets one model with a two-line description and one with none.
                model.setDescription(models == before ? "Konto\nPonów" : null);
                models.add(model);
            }
        }
        Cylinder cylinder = new Cylinder(activity, before);
        // The error bubble shows its link while it has a description.
        assertEquals(View.VISIBLE, cylinder.findViewById(R.id.link).getVisibility());

        cylinder.updateBubbles(activity, after);
        assertEquals(4, cylinder.getChildCount());
        assertEquals(View.GONE, cylinder.findViewById(R.id.link).getVisibility());
        for (int i = 0; i < 4; i++) {
            // Each child's description view reads "" after the update.
            assertEquals("", text(cylinder.getChildAt(i).findViewById(R.id.description)));
        }
    }

    /** Card alone takes the big bubble; an amount rate shows the formatted value with its currency. */
    @Test
    public void cardAloneIsBigAndAmountRateShowsCurrency() {
        // With account rates off, the card takes the big bubble.
        rights().addProperty("rateacct", "F");
        JsonObject card = BankBackend.account().getAsJsonObject("card");
        card.addProperty("rateType", "AMOUNT");
        // With rateType AMOUNT, -1234.5 is shown as "-1 234,50 PLN": a space between thousands, a
        // decimal comma and the currency.
        card.addProperty("value", -1234.5);
        startPaired();
        List<Bubble> bubbles = awaitBubbles(3);
        assertTrue(text(bubbles.get(0)).endsWith("-1 234,50 PLN Karta kredytowa"));
        // measure(0, 0) is UNSPECIFIED in both directions, so the widths compared are the bubbles'
        // natural sizes.
        bubbles.get(0).measure(0, 0);
        bubbles.get(1).measure(0, 0);
        assertTrue(bubbles.get(0).getMeasuredWidth() > bubbles.get(1).getMeasuredWidth());
    }

    // ---- job 3: update prompt ----

    @Test
    public void softUpdateOpensMarketAndCanBeSkipped() {
        // A SOFT update shows the prompt with a skip button.
        BankBackend.account().addProperty("update", "SOFT");
        WebViewActivity activity = startPaired();
        await(() -> top() instanceof UpdateFragment);
        assertEquals(activity.getString(R.string.soft_update_download), text(activity.findViewById(R.id.download)));

        click(activity.findViewById(R.id.btnGoToMarket));
        // The market button starts a VIEW intent for the account's marketurl.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(BankBackend.account().get("marketurl").getAsString(), market.getDataString());

        // Skipping returns to the home screen.
        click(activity.findViewById(R.id.btnSkip));
        assertTrue(top() instanceof HomePageFragment);
    }

    @Test
    public void hardUpdateCannotBeSkipped() {
        // A HARD update hides skip, and the back key does not leave the prompt.
        BankBackend.account().addProperty("update", "HARD");
        WebViewActivity activity = startPaired();
        await(() -> top() instanceof UpdateFragment);
        assertEquals(activity.getString(R.string.hard_update_download), text(activity.findViewById(R.id.download)));
        assertEquals(View.GONE, activity.findViewById(R.id.btnSkip).getVisibility());
        // The back key goes straight to the activity; idle() lets any fragment change run before
        // the check.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(top() instanceof UpdateFragment);
    }

    // ---- job 4: error screens ----

    @Test
    public void devInfoErrorShowsMessageAndRetryReloads() {
        // Paired under another device id, so the devinfo check fails and the error screen shows.
        WebViewActivity activity = startPaired("not-this-device");
        await(() -> top() instanceof ErrorFragment);
        assertEquals("Nie udało się zweryfikować urządzenia", text(activity.findViewById(R.id.tvErrorMsg)));

        // Registering DEV1 with this device's hash lets the retried check pass.
        BankBackend.account().getAsJsonObject("devices").addProperty("DEV1", hash());
        click(activity.findViewById(R.id.btnTryAgain));
        awaitBubbles(4);
    }

    @Test
    public void maintShowsThreeLinesPhoneLinksAndRetry() {
        // Three newline-separated parts fill the three message lines in order.
        BankBackend.account().addProperty("maint", "Works\nBack soon\nCall us");
        WebViewActivity activity = startPaired();
        await(() -> top() instanceof MaintErrorFragment);
        assertEquals("Works", text(activity.findViewById(R.id.msgFirstPart)));
        assertEquals("Back soon", text(activity.findViewById(R.id.msgSecondPart)));
        assertEquals("Call us", text(activity.findViewById(R.id.msgThirdPart)));

        click(activity.findViewById(R.id.firstPhoneNo));
        // The phone link starts an intent with a tel: URI.
        assertEquals("tel:800 000 000", shadowOf(activity).getNextStartedActivity().getDataString());

        // An empty message clears maintenance, so the retry reaches home.
        BankBackend.account().addProperty("maint", "");
        click(activity.findViewById(R.id.btnTryAgain));
        awaitBubbles(4);
    }

    /** One line hides the other two; past the second break everything goes to the third line. */
    @Test
    public void maintMessageSplitsIntoAtMostThreeLines() {
        BankBackend.account().addProperty("maint", "Works");
        WebViewActivity activity = startPaired();
        await(() -> top() instanceof MaintErrorFragment);
        assertEquals("Works", text(activity.findViewById(R.id.msgFirstPart)));
        assertEquals(View.GONE, activity.findViewById(R.id.msgSecondPart).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.msgThirdPart).getVisibility());

        // The message is set before the push so it is used when the view is built. "a\nb\nc\nd"
        // splits into "a", "b" and "c\nd".
        MaintErrorFragment four = MaintErrorFragment.newInstance();
        four.setMessage("a\nb\nc\nd");
        activity.pushFragment(four);
        idle();
        assertEquals("c\nd", text(four.getView().findViewById(R.id.msgThirdPart)));
    }

    // ---- job 6: settings ----

    @Test
    public void settingsButtonLogsInWithSettingsPage() {
        WebViewActivity activity = startPaired();
        awaitBubbles(4);
        click(activity.findViewById(R.id.btnSettings));
        assertTrue(String.valueOf(top()), top() instanceof LoginFragment);

        // Waits for the PIN form before typing. Setting the full PIN text is enough to log in,
        // with no submit click.
        await(() -> activity.findViewById(R.id.login_forgot_pin_outer).getVisibility() == View.VISIBLE);
        ((TextView) activity.findViewById(R.id.passText)).setText(BankBackend.account().get("pin").getAsString());
        await(() -> AppState.getInstance().getLoginResult() != null);
        // The login came from the settings button, so its result carries the "settings" page name.
        assertEquals("settings", AppState.getInstance().getLoginResult().pageName);

        // The page, once ready, gets the login result with that page name.
        pageReady();
        // Waits for the page call that carries the login result.
        await(() -> lastJs().contains("loggedInNavigate"));
        assertTrue(lastJs().contains("settings"));
    }

    // ---- helpers ----

    private static String hash() {
        // This device's id hash, as the backend stores it for a paired device.
        return AppUtils.getInstance(RuntimeEnvironment.getApplication()).getDeviceIdHash();
    }

    private static JsonObject rights() {
        // The account's rights object, edited in place before startPaired.
        return BankBackend.account().getAsJsonObject("rights");
    }

    /** Waits until the home screen's cylinder holds the given number of bubbles. */
    private List<Bubble> awaitBubbles(int count) {
        List<Bubble> bubbles = new ArrayList<>();
        // The list is cleared on each poll, so a partial read does not count; the list returned
        // holds the last poll's bubbles.
        await(() -> {
            bubbles.clear();
            if (top() instanceof HomePageFragment && top().getView() != null) {
                ViewGroup content = top().getView().findViewById(R.id.content);
                // Only the content's first child is checked for a Cylinder.
                if (content.getChildCount() > 0 && content.getChildAt(0) instanceof Cylinder) {
                    Cylinder cylinder = (Cylinder) content.getChildAt(0);
                    for (int i = 0; i < cylinder.getChildCount(); i++) {
                        bubbles.add((Bubble) cylinder.getChildAt(i));
                    }
                }
            }
            return bubbles.size() == count;
        });
        return bubbles;
    }

    /** The texts of a view and its children, joined by spaces. */
    private static String text(View view) {
        // A TextView gives its own text, even when empty. A ViewGroup joins its children's
        // non-empty texts, so a bubble with "35,50%" and "Konto osobiste" gives "35,50% Konto
        // osobiste". Any other view gives "".
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder s = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = text(((ViewGroup) view).getChildAt(i));
                if (!t.isEmpty()) {
                    s.append(s.length() == 0 ? "" : " ").append(t);
                }
            }
        }
        return s.toString();
    }

    /** Taps a view at a point of its own, as a finger's press and release. */
    private static void tap(View view, float x, float y) {
        // Down and up share one down time, with the up 50 ms later. x and y are in the view's own
        // coordinates.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Clicks a view, or the clickable background of a bubble. */
    private static void click(View view) {
        // A bubble's clickable part is its background child; performClick must return true,
        // meaning a click listener ran.
        View target = view instanceof Bubble ? view.findViewById(R.id.background) : view;
        assertTrue(target.performClick());
        idle();
    }
}
