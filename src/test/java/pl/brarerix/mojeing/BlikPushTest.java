package pl.brarerix.mojeing;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import backend.BankBackend;
import pl.brarerix.mojeing.communication.model.InfoRsp;
import pl.brarerix.mojeing.communication.service.wrapper.renmobigetdevinfo.RenMobiGetDevInfo2;
import pl.brarerix.mojeing.gcm.MyGcmListenerService;
import pl.brarerix.mojeing.gcm.MyInstanceIDListenerService;
import pl.brarerix.mojeing.gcm.RegistrationIntentService;
import pl.brarerix.mojeing.service.BlikService;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.DatabaseHelper;
import pl.brarerix.mojeing.webproxy.XmlHttpRequestProxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BlikPushTest extends AppTestBase {

    private static final String URL = "http://127.0.0.1:18080/index.html";

    private final Application app = RuntimeEnvironment.getApplication();

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void blikCodeIsPolledInBackgroundAndNotificationTapBringsBlikPool() {
        startPaired();
        XmlHttpRequestProxy xhr = (XmlHttpRequestProxy) shadowOf(webView()).getJavascriptInterface("XmlHttpRequestProxy");
        xhr.sendHandler(request("b1", "renblikgencode"));
        await(() -> lastJs().startsWith("nXMLHTTPRequestListener.onresponse('b1'"));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BlikService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(BlikService.class, start).create().startCommand(0, 1);
        assertEquals("Wrapper.onChanged('blikPool');", lastJs()); // in front the page polls itself

        xhr.sendHandler(request("s1", "renblikgetcodests"));
        await(() -> lastJs().startsWith("nXMLHTTPRequestListener.onresponse('s1'"));
        controller.pause(); // the user leaves to confirm the code elsewhere: the service polls on
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // the poll interval
            return !notifications().isEmpty();
        });
        Notification notification = notifications().get(0);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(": CONFIRMED"));

        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals("Wrapper.onChanged('blikPool');", lastJs());
        controller.resume();
    }

    @Test
    public void pushMessageIsNotifiedAndRefreshedTokenGoesOutAsPushid() throws Exception {
        startPaired();
        Intent message = new Intent().putExtra("from", "sender").putExtra("data", "Transfer received");
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        assertEquals("Transfer received", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        String token = InstanceID.getInstance(app).getToken("GCM_SENDER_ID_PLACEHOLDER", "GCM", null);
        await(() -> token.equals(DatabaseHelper.getInstance(app).getValue(DatabaseHelper.GCM_TOKEN)));
        assertTrue(new RenMobiGetDevInfo2(null, "ID").getReq().toJson().contains("\"pushid\":\"" + token + "\""));
    }

    private String request(String id, String service) {
        return "{\"id\":\"" + id + "\",\"method\":\"POST\",\"url\":\"http://127.0.0.1:18080/rest/" + service + "\","
                + "\"headers\":\"{\\\"Content-Type\\\":\\\"application/json\\\"}\",\"data\":\"{\\\"data\\\":{}}\"}";
    }

    /** Stores a paired device as a fresh process would find it, then starts the app on the home screen. */
    private void startPaired() {
        try {
            DatabaseHelper.getInstance(app).saveValue(DatabaseHelper.DEVICE_ID, "DEV1");
            String hash = AppUtils.getInstance(app).getDeviceIdHash();
            DatabaseHelper.getInstance(app).closeDatabase();
            startBackend();
            BankBackend.account().getAsJsonObject("devices").addProperty("DEV1", hash);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        startApp();
        shadowOf(webView()).getWebViewClient().onPageStarted(webView(), URL, null);
        await(() -> InfoRsp.getInstance().getRights() != null);
    }
}
