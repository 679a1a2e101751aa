/*
 * Drives the page-facing bridge methods directly with callback ids and checks the JavaScript each
 * call evaluates back into the page. Each test starts a paired WebViewActivity through the base
 * class. answer() waits for the script that begins with that id's onResult call, undoes its
 * single-quote string escaping and parses the JSON. Calls that hand work to other apps are checked
 * through the activity shadow's started-for-result queue, and their results are fed back before
 * the answer is awaited. File calls first need grantThroughDexter to run the permission activity.
 * Both helpers consume entries from the shadows' intent queues, so intents must be read in the
 * order the calls queue them.
 */
package pl.brarerix.mojeing;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.karumi.dexter.DexterActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import backend.BankBackend;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.webproxy.NativeMethodsProxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the NativeMethodsProxy methods the page calls, each answered by nWrapperListener.onResult. */
public class BridgeTest extends AppTestBase {

    /**
     * Server root with a trailing slash, so appending "docs/statement" gives a full URL; openPdf
     * and sendFile get that URL while saveFile is given only the path.
     */
    private static final String PAGE = SERVER + "/";

    @Test
    public void answeringMethodsAnswerThePage() {
        // The message holds a single quote and double quotes, so the e1 answer shows both survive
        // the trip into the page's single-quoted string; answer() fails on any bare apostrophe.
        BankBackend.account().addProperty("welcomemsg", "It's \"a\" day");
        WebViewActivity activity = startPaired();
        NativeMethodsProxy bridge = bridge();
        Context app = RuntimeEnvironment.getApplication();

        // The language is set before getInfo so that device.language in the i1 answer reflects
        // this call.
        bridge.setLanguage("EN", "l1");
        assertFalse(answer("l1").get("error").getAsBoolean());
        bridge.getInfo("i1");
        JsonObject info = answer("i1").getAsJsonObject("result");
        assertEquals("EN", info.getAsJsonObject("device").get("language").getAsString());
        assertEquals("A", info.getAsJsonObject("device").get("platform").getAsString());

        bridge.copyToClipboard("PL61 1090", "c1");
        assertTrue(completed(answer("c1")));
        assertEquals("PL61 1090", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());

        bridge.getAdobeVisitorId("a1");
        assertFalse(answer("a1").get("error").getAsBoolean());

        // Available before saveUserAppraisal and unavailable after it, so the save changes what
        // the next canUserAppraisal reads.
        bridge.canUserAppraisal("u1");
        assertTrue(answer("u1").getAsJsonObject("result").get("isAvailable").getAsBoolean());
        bridge.saveUserAppraisal("u2");
        assertTrue(completed(answer("u2")));
        bridge.canUserAppraisal("u3");
        assertFalse(answer("u3").getAsJsonObject("result").get("isAvailable").getAsBoolean());

        // After this call the AppUtils singleton reports not ready.
        bridge.nextBackToBackground(false, "n1");
        assertTrue(completed(answer("n1")));
        assertFalse(AppUtils.getInstance(app).isReady());

        bridge.getExtraData("e1");
        assertEquals("It's \"a\" day", answer("e1").getAsJsonObject("result").get("welcomeMsg").getAsString());

        bridge.frontIsReady("f1");
        assertTrue(completed(answer("f1")));
        assertTrue(MojeINGApplication.getInstance().isFrontReady());

        bridge.showNative("s1");
        assertTrue(completed(answer("s1")));

        // reload sends no answer; instead the activity finishes and starts a new WebViewActivity.
        // The one-element array keeps the intent the lambda polled, because getNextStartedActivity
        // removes it from the queue.
        bridge.reload();
        Intent[] restart = new Intent[1];
        await(() -> (restart[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertTrue(activity.isFinishing());
        assertEquals(WebViewActivity.class.getName(), restart[0].getComponent().getClassName());
    }

    @Test
    public void smsMailAndUrlStartOtherAppsThenAnswer() {
        WebViewActivity activity = startPaired();
        ShadowActivity shadow = shadowOf(activity);

        // The SMS app is started for result; the test feeds RESULT_OK back before waiting for the
        // s1 answer.
        bridge().sendSms("Code 1234", "s1");
        ShadowActivity.IntentForResult sms = awaitStartedForResult(shadow);
        assertEquals(Intent.ACTION_SENDTO, sms.intent.getAction());
        assertEquals("smsto", sms.intent.getData().getScheme());
        assertEquals("Code 1234", sms.intent.getStringExtra("sms_body"));
        shadow.receiveResult(sms.intent, Activity.RESULT_OK, null);
        assertTrue(completed(answer("s1")));

        bridge().sendMail("jan@bank.pl", "Hello", "m1");
        ShadowActivity.IntentForResult mail = awaitStartedForResult(shadow);
        assertEquals(Uri.parse("mailto:jan@bank.pl"), mail.intent.getData());
        assertEquals("Hello", mail.intent.getStringExtra(Intent.EXTRA_TEXT));
        // A cancelled mail still answers completed, so that answer does not depend on this result
        // code.
        shadow.receiveResult(mail.intent, Activity.RESULT_CANCELED, null);
        assertTrue(completed(answer("m1")));

        // The browser is started from the application context and not for result, so the intent is
        // read from the application's shadow, after the answer.
        bridge().openUrl("https://example.org/terms", "o1");
        assertTrue(completed(answer("o1")));
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.org/terms"), view.getData());
    }

    @Test
    public void filesAreDownloadedThenSavedOpenedOrSent() throws Exception {
        WebViewActivity activity = startPaired();
        ShadowActivity shadow = shadowOf(activity);
        // Granted up front so Dexter's activity finds the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // All three file calls below are expected to use this one path.
        File file = new File(Environment.getExternalStorageDirectory(), "File.pdf");

        bridge().saveFile("/docs/statement", "f1");
        grantThroughDexter();
        assertTrue(completed(answer("f1")));
        // The saved bytes are the server's page, checked by a phrase it contains.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("Backend stand-in page"));

        bridge().openPdf(PAGE + "docs/statement", "f2");
        grantThroughDexter();
        ShadowActivity.IntentForResult open = awaitStartedForResult(shadow);
        // The started intent wraps the viewer intent in EXTRA_INTENT, as a chooser does.
        Intent viewer = open.intent.getExtras().getParcelable(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.fromFile(file), viewer.getData());
        shadow.receiveResult(open.intent, Activity.RESULT_OK, null);
        assertTrue(completed(answer("f2")));
        // Once the viewer returns, openPdf's file is deleted, which also leaves the path free for
        // sendFile.
        assertFalse(file.exists());

        bridge().sendFile(PAGE + "docs/statement", "f3");
        grantThroughDexter();
        ShadowActivity.IntentForResult send = awaitStartedForResult(shadow);
        Intent mail = send.intent.getExtras().getParcelable(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(Uri.fromFile(file), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        shadow.receiveResult(send.intent, Activity.RESULT_OK, null);
        assertTrue(completed(answer("f3")));
    }

    @Test
    public void refusedStoragePermissionFailsTheFileAndLeavesLaterRequestsFree() {
        startPaired();
        // With the permission not granted and a rationale due, Dexter reports a denial. The loop
        // runs twice to show the second request is still asked and fails the same way rather than
        // being blocked by the first.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        for (String id : new String[]{"r1", "r2"}) {
            bridge().saveFile("/docs/statement", id);
            grantThroughDexter();
            assertEquals("fileDownloadFailed", answer(id).get("errorMsg").getAsString());
        }
    }

    @Test
    public void downloadedFileNameMustStayInDownloadFolder() throws Exception {
        // Loopback server on port 0, so the system picks a free port. The root context puts the
        // request's query into the Content-Disposition filename, which lets each call choose the
        // name the app receives.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + ex.getRequestURI().getQuery() + "\"");
            // Length 3 matches the three bytes written next.
            ex.sendResponseHeaders(200, 3);
            ex.getResponseBody().write("PDF".getBytes());
            ex.close();
        });
        // HttpServer sends a request to the longest matching context, so "/empty" is not caught by
        // "/". A length of -1 sends the 500 with no body.
        server.createContext("/empty", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.start();
        try {
            startPaired();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            String files = "http://127.0.0.1:" + server.getAddress().getPort() + "/f?";
            File dir = Environment.getExternalStorageDirectory();

            // "../escaped.pdf" would resolve to the download folder's parent; the call must fail
            // and nothing may appear there.
            bridge().saveFile(files + "../escaped.pdf", "bad");
            grantThroughDexter();
            JsonObject refused = answer("bad");
            assertTrue(refused.get("error").getAsBoolean());
            assertEquals("fileDownloadFailed", refused.get("errorMsg").getAsString());
            assertFalse(new File(dir.getParentFile(), "escaped.pdf").exists());

            bridge().saveFile(files + "statement-05.pdf", "good");
            grantThroughDexter();
            assertTrue(completed(answer("good")));
            assertEquals("PDF", new String(Files.readAllBytes(new File(dir, "statement-05.pdf").toPath()), "UTF-8"));

            // an error status without a body fails the download
            bridge().saveFile("http://127.0.0.1:" + server.getAddress().getPort() + "/empty", "none");
            grantThroughDexter();
            assertEquals("fileDownloadFailed", answer("none").get("errorMsg").getAsString());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    /** Dexter asks for the permission from its own activity, which Android would start. */
    private static void grantThroughDexter() {
        // Drains the application's started-activity queue until Dexter's intent, discarding
        // anything started before it. It does not wait, so it must be called after the bridge call
        // has queued Dexter's start.
        Intent dexter;
        do {
            dexter = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (dexter.getComponent() == null || !DexterActivity.class.getName().equals(dexter.getComponent().getClassName()));
        // setup() takes the activity through create, start and resume, which is where Dexter asks
        // for the permission and reports back.
        Robolectric.buildActivity(DexterActivity.class, dexter).setup();
    }

    /**
     * Polls the activity's for-result queue; every entry taken while skipping is consumed.
     */
    private static ShadowActivity.IntentForResult awaitStartedForResult(ShadowActivity shadow) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // plain starts (requestCode -1, e.g. Dexter's activity) are listed here too: skip them
        await(() -> (started[0] = shadow.getNextStartedActivityForResult()) != null && started[0].requestCode >= 0);
        return started[0];
    }

    private static boolean completed(JsonObject answer) {
        // Both an error of false and result.completed of true are needed; an answer lacking either
        // field makes the lookup throw.
        return !answer.get("error").getAsBoolean() && answer.getAsJsonObject("result").get("completed").getAsBoolean();
    }

    /**
     * Waits for nWrapperListener.onResult(callbackId, '...') and reads its JSON as JavaScript would
     * read the quoted string; a quote left unescaped would end the string early.
     */
    private JsonObject answer(String callbackId) {
        String start = "nWrapperListener.onResult('" + callbackId + "', '";
        // Only the latest evaluated script is checked, so the answer must be read before another
        // script replaces it.
        await(() -> lastJs() != null && lastJs().startsWith(start));
        // Drops the prefix and the closing "')" (two chars). For example,
        // nWrapperListener.onResult('c1', '{\"a\":\"It\'s\"}') leaves {\"a\":\"It\'s\"}.
        String quoted = lastJs().substring(start.length(), lastJs().length() - 2);
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < quoted.length(); i++) {
            char c = quoted.charAt(i);
            assertTrue("unescaped quote in " + lastJs(), c != '\'');
            // A backslash is dropped and the next char kept as is, so \' becomes ' and \\ becomes
            // \; for example, {\"a\":\"It\'s\"} becomes {"a":"It's"}.
            json.append(c == '\\' ? quoted.charAt(++i) : c);
        }
        return JsonParser.parseString(json.toString()).getAsJsonObject();
    }
}
