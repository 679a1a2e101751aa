package pl.brarerix.mojeing;

import com.google.gson.JsonObject;

import org.junit.Test;

import pl.brarerix.mojeing.communication.service.ServiceInterceptor;
import pl.brarerix.mojeing.fragment.ActivationFragment;
import pl.brarerix.mojeing.fragment.WebFragment;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.DatabaseHelper;

import static backend.BankBackend.account;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ActivationTest extends AppTestBase {

    /** The request's data as the page's wrapper wraps it. */
    private static String wrapped(JsonObject data) {
        JsonObject body = new JsonObject();
        // Token and trace stay empty, so only the data object carries the request's content.
        body.addProperty("token", "");
        body.addProperty("locale", "PL");
        body.addProperty("trace", "");
        body.add("data", data);
        return body.toString();
    }

    @Test
    public void withoutDeviceIdWebActivationPairsDeviceThroughXhrProxy() {
        startApp();
        pageReady();
        // With no device id, the app's last JavaScript call must ask the page to navigate to
        // activation while a WebFragment stays on top.
        await(() -> lastJs() != null && lastJs().contains("onNavigateNative") && lastJs().contains("activation"));
        assertTrue(top() instanceof WebFragment);

        proxy().sendHandler(xhr("x1", "renmobipairdev", wrapped(new JsonObject())));
        // Pairing creates a confirmation document on the server; its docId is taken from the
        // newest entry the interceptor recorded.
        await(() -> !ServiceInterceptor.confirmDocIds.isEmpty());
        JsonObject confirm = new JsonObject();
        confirm.addProperty("docId", ServiceInterceptor.confirmDocIds.getLast().first);
        confirm.addProperty("code", "1234");
        proxy().sendHandler(xhr("x2", "renconfirm", wrapped(confirm)));
        // Confirming with a code ends pairing: the test waits for a stored device id, then checks
        // the backend holds this device's hash under it.
        await(() -> !DatabaseHelper.getInstance().getValue("deviceid").isEmpty());
        String devid = DatabaseHelper.getInstance().getValue("deviceid");
        assertEquals(AppUtils.currentInstance().getDeviceIdHash(), account().getAsJsonObject("devices").get(devid).getAsString());
    }

    @Test
    public void activationScreenInflatesAndActivateOpensWebLogin() {
        WebViewActivity activity = startPaired();
        pageReady();
        await(() -> MojeINGApplication.getInstance().isFrontReady());
        activity.pushFragment(new ActivationFragment());
        idle();
        assertNotNull(activity.findViewById(R.id.btnActivate));
        assertFalse(activity.isNativeVisible());

        activity.findViewById(R.id.btnActivate).performClick();
        await(() -> top() instanceof WebFragment);
        // The button must ask the page to navigate from activation to its custom login screen.
        assertTrue(lastJs().contains("onNavigateNative") && lastJs().contains("activation") && lastJs().contains("customScreen") && lastJs().contains("login"));
        await(activity::isNativeVisible);
    }
}
