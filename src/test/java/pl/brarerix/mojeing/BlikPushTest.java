/*
 * Covers background BLIK polling and push handling. Each test starts a paired app on its page and
 * sends requests through the XHR proxy; Robolectric only records the intents of started services,
 * so the tests build and run those services themselves. The first checks that a generated code
 * starts BlikService, which keeps polling while the activity is paused until a confirmed status
 * gives a notification, then stops itself, and that the notification's intent brings the page back
 * to the BLIK pool. The second expires the code at once, and the third follows a push message and
 * a refreshed token.
 */
package pl.brarerix.mojeing;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.iid.InstanceID;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;

import backend.BankBackend;
import pl.brarerix.mojeing.communication.service.wrapper.renmobigetdevinfo.RenMobiGetDevInfo2;
import pl.brarerix.mojeing.gcm.MyGcmListenerService;
import pl.brarerix.mojeing.gcm.MyInstanceIDListenerService;
import pl.brarerix.mojeing.gcm.RegistrationIntentService;
import pl.brarerix.mojeing.service.BlikService;
import pl.brarerix.mojeing.utils.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BlikPushTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    private List<Notification> notifications() {
        // The shadow keeps every notification posted so far, in order.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void blikCodeIsPolledInBackgroundAndNotificationTapBringsBlikPool() {
        startPairedOnPage();
        proxy().sendHandler(xhr("b1", "renblikgencode", "{\"data\":{}}"));
        // Answers reach the page asynchronously, so this waits for the success callback carrying
        // request id b1.
        await(() -> lastJs().startsWith("nXMLHTTPRequestListener.onresponse('b1'"));
        // Generating a code must have started BlikService; the recorded intent is what the service
        // is then built with.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BlikService.class.getName(), start.getComponent().getClassName());
        ServiceController<BlikService> service = Robolectric.buildService(BlikService.class, start).create().startCommand(0, 1);
        assertEquals("Wrapper.onChanged('blikPool');", lastJs()); // in front the page polls itself

        proxy().sendHandler(xhr("s1", "renblikgetcodests", "{\"data\":{}}"));
        await(() -> lastJs().startsWith("nXMLHTTPRequestListener.onresponse('s1'"));
        controller.pause(); // the user leaves to confirm the code elsewhere: the service polls on
        // Each round moves the main looper's clock on by one poll interval, so the service's
        // delayed polls run without real waiting, until a notification appears or await's ten
        // second limit fails the test.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // the poll interval
            return !notifications().isEmpty();
        });
        Notification notification = notifications().get(0);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(": CONFIRMED"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy(); // as Android does once the service has stopped itself
        // Destroying the service must also unregister it from the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(service.get()));

        // Handing the notification's saved intent to the running activity as a new intent must
        // send the page back to the BLIK pool.
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals("Wrapper.onChanged('blikPool');", lastJs());
        controller.resume();
    }

    @Test
    public void expiredBlikCodeStopsTheService() {
        // With the code's seconds set to 0 in the backend account, the code is already expired
        // when the service asks for its status.
        BankBackend.account().getAsJsonObject("blik").addProperty("seconds", 0);
        startPairedOnPage();
        proxy().sendHandler(xhr("b1", "renblikgencode", "{\"data\":{}}"));
        await(() -> lastJs().startsWith("nXMLHTTPRequestListener.onresponse('b1'"));
        controller.pause(); // in background the service asks for the status itself
        BlikService service = Robolectric.buildService(BlikService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // The service must stop itself on the expired status, and the check below makes sure it
        // posted nothing.
        await(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(notifications().isEmpty());
        controller.resume();
    }

    @Test
    public void pushMessageIsNotifiedAndRefreshedTokenGoesOutAsPushid() throws Exception {
        startPairedOnPage();
        Intent message = new Intent().putExtra("from", "sender").putExtra("data", "Transfer received");
        // The message's data extra becomes the notification's text, checked right after.
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        assertEquals("Transfer received", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A token refresh makes the listener start RegistrationIntentService, which the test then
        // runs with the recorded intent.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        String token = InstanceID.getInstance(app).getToken("GCM_SENDER_ID_PLACEHOLDER", "GCM", null);
        // Registration must store this token under GCM_TOKEN before a new device info request is
        // built.
        await(() -> token.equals(DatabaseHelper.getInstance(app).getValue(DatabaseHelper.GCM_TOKEN)));
        // The device info request built afterwards must carry the stored token as its pushid
        // field.
        assertTrue(new RenMobiGetDevInfo2(null, "ID").getReq().toJson().contains("\"pushid\":\"" + token + "\""));
    }
}
