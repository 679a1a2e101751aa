/*
 * Tests the JavaScript-to-native request proxy. sendHandler takes a JSON request built by xhr, and
 * the result is read from the last script run. That script is either
 * nXMLHTTPRequestListener.onresponse with id, code, status, headers and body, or onerror with id,
 * code and text. The cases cover login and logout, header filtering, soft and hard errors, pairing
 * confirmation, and the native ServiceInvoker path.
 */
package pl.brarerix.mojeing;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import backend.BankBackend;
import pl.brarerix.mojeing.communication.model.HttpResultRsp;
import pl.brarerix.mojeing.communication.service.ServiceInterceptor;
import pl.brarerix.mojeing.communication.service.ServiceInvoker;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperService;
import pl.brarerix.mojeing.utils.AppState;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 9: XmlHttpRequestProxy.sendHandler, answered by nXMLHTTPRequestListener.onresponse / onerror. */
public class XhrProxyTest extends AppTestBase {

    @Test
    public void proxySendsToServerRefusesWrapperServicesAndProcessesIntercepted() {
        startPaired();
        Context app = RuntimeEnvironment.getApplication();

        // renchecklogin opens a fresh challenge. Its salt, mobimask and key are kept to build the
        // login hash below.
        proxy().sendHandler(xhr("x1", "renchecklogin", "{}"));
        String[] check = response("x1");
        assertEquals("200", check[1]);
        assertEquals("OK", check[2]);
        JsonObject challenge = JsonParser.parseString(check[4]).getAsJsonObject().getAsJsonObject("data");

        // The backend would answer 404 for this unknown name, so the 405 Unsupported service
        // answer comes from the app itself.
        proxy().sendHandler(xhr("x2", "renmobigetdevinfo", "{}"));
        assertEquals("nXMLHTTPRequestListener.onerror('x2', '405', 'Unsupported service')", lastJs());

        // renlogin: the token of the answer is kept for the later requests, the state is logged in
        String mask = challenge.get("mobimask").getAsString();
        String pin = BankBackend.account().get("pin").getAsString();
        StringBuilder password = new StringBuilder();
        // Each '+' place of the mask takes the salt's character at the same index, and each '*'
        // takes the next PIN digit. With mask ++*+*, salt abcde and PIN 12 the password is ab1d2.
        // Its HMAC-SHA1, keyed with the challenge key, is what BankBackend.login recomputes.
        for (int i = 0, k = 0; i < mask.length(); i++) {
            password.append(mask.charAt(i) == '+' ? challenge.get("salt").getAsString().charAt(i) : pin.charAt(k++));
        }
        String hash = AppUtils.getInstance(app).hmac(challenge.get("key").getAsString(), password.toString(), "HmacSHA1");
        proxy().sendHandler(xhr("x3", "renlogin", "{\"data\":{\"pwdhash\":\"" + hash + "\"}}"));
        // The token returned in the answer is what the app must have cached.
        String token = JsonParser.parseString(response("x3")[4]).getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
        assertEquals(AppState.State.LOGGED_IN, AppState.getInstance(app).getState());
        assertEquals(token, AppUtils.getInstance(app).getCachedToken());

        // renlogout: the session and the token are dropped before the request goes out
        proxy().sendHandler(xhr("x4", "renlogout", "{\"data\":{}}"));
        assertEquals("OK", response("x4")[2]);
        assertNotEquals(AppState.State.LOGGED_IN, AppState.getInstance(app).getState());
        assertEquals("", AppUtils.getInstance(app).getCachedToken());
    }

    @Test
    public void onlyAllowedHeadersGoOutAndComeBack() throws Exception {
        // An array of one lets the handler lambda, which runs on the server's thread, hand the
        // request headers back.
        Headers[] seen = new Headers[1];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            seen[0] = ex.getRequestHeaders();
            ex.getResponseHeaders().set("Content-Type", "application/json");
            // The test expects the app not to pass this response header on to the page.
            ex.getResponseHeaders().set("X-Internal", "secret");
            byte[] body = "{\"status\":\"OK\",\"data\":{}}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            startPaired();
            // headers is itself a JSON string inside the request JSON, hence the doubled escaping.
            // Of the three headers it carries, only Content-Type and X-Wolf-Protection must reach
            // the server.
            proxy().sendHandler("{\"id\":\"h1\",\"method\":\"POST\",\"url\":\"http://127.0.0.1:" + server.getAddress().getPort()
                    + "/rest/renany\",\"data\":\"{}\",\"headers\":\"{\\\"Content-Type\\\":\\\"application/json\\\","
                    + "\\\"X-Wolf-Protection\\\":\\\"0.5\\\",\\\"X-Forwarded-For\\\":\\\"10.0.0.1\\\"}\"}");
            // Once the answer has arrived, the handler has already stored the headers.
            String[] answer = response("h1");
            assertEquals("0.5", seen[0].getFirst("X-Wolf-Protection"));
            assertEquals("application/json", seen[0].getFirst("Content-Type"));
            assertNull(seen[0].getFirst("X-Forwarded-For"));
            assertFalse(answer[3].contains("X-Internal"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void softErrorIsAResponseHardErrorsAreErrors() throws Exception {
        startPaired();

        // The backend has no open challenge here, so it answers HTTP 200 with status ERROR and
        // code NOCHECK. That must reach the page as onresponse, not onerror.
        proxy().sendHandler(xhr("s1", "renlogin", "{\"data\":{\"pwdhash\":\"x\"}}"));
        String[] soft = response("s1");
        assertEquals("200", soft[1]);
        assertEquals("ERROR", soft[2]);
        assertEquals("NOCHECK", JsonParser.parseString(soft[4]).getAsJsonObject().get("code").getAsString());

        // An unknown service gets HTTP 404 from the backend, which the page receives as onerror
        // with that code.
        proxy().sendHandler(xhr("n1", "rennosuch", "{}"));
        await(() -> "nXMLHTTPRequestListener.onerror('n1', '404', 'ERROR')".equals(lastJs()));

        // With the backend stopped the connection fails, which is expected to reach the page as
        // onerror with 400.
        BankBackend.stop();
        proxy().sendHandler(xhr("d1", "renchecklogin", "{}"));
        await(() -> "nXMLHTTPRequestListener.onerror('d1', '400', 'ERROR')".equals(lastJs()));

        // an error status without a body is an error with that status
        HttpServer bodiless = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18080), 0);
        bodiless.createContext("/", ex -> {
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        bodiless.start();
        try {
            proxy().sendHandler(xhr("e1", "renchecklogin", "{}"));
            await(() -> "nXMLHTTPRequestListener.onerror('e1', '503', 'ERROR')".equals(lastJs()));
        } finally {
            bodiless.stop(0);
        }
    }

    @Test
    public void confirmDocIdSurvivesAWrongCodeAndTheDeviceIdStaysNative() {
        startPaired();
        Context app = RuntimeEnvironment.getApplication();

        // The request carries no devfp, yet a docId is expected, because BankBackend.pairDev
        // refuses an empty fingerprint. So the app has to add the fingerprint on the way out.
        proxy().sendHandler(xhr("p1", "renmobipairdev", "{\"data\":{}}"));
        String docId = JsonParser.parseString(response("p1")[4]).getAsJsonObject().getAsJsonObject("data").get("docId").getAsString();

        proxy().sendHandler(xhr("p2", "renconfirm", "{\"data\":{\"docId\":\"" + docId + "\",\"code\":\"0000\"}}"));
        assertEquals("ERROR", response("p2")[2]);
        // The wrong code leaves the stored device id unchanged and the docId pending, so the right
        // code below can still confirm it.
        assertEquals("DEV1", DatabaseHelper.getInstance(app).getValue(DatabaseHelper.DEVICE_ID));

        String pin = BankBackend.account().get("pin").getAsString();
        proxy().sendHandler(xhr("p3", "renconfirm", "{\"data\":{\"docId\":\"" + docId + "\",\"code\":\"" + pin + "\"}}"));
        String[] confirmed = response("p3");
        // The app keeps the new device id natively: the database holds one the backend registered,
        // while the page's answer shows devid as empty.
        String deviceId = DatabaseHelper.getInstance(app).getValue(DatabaseHelper.DEVICE_ID);
        assertTrue(BankBackend.account().getAsJsonObject("devices").has(deviceId));
        assertEquals("", JsonParser.parseString(confirmed[4]).getAsJsonObject().getAsJsonObject("data").get("devid").getAsString());

        // a final answer that repeats its docId keeps its processed body, and the docId stays done
        proxy().sendHandler(xhr("p4", "renmobipairdev", "{\"data\":{}}"));
        String next = JsonParser.parseString(response("p4")[4]).getAsJsonObject().getAsJsonObject("data").get("docId").getAsString();
        // interceptRsp is fed a final answer for the pending docId directly. The devid is blanked,
        // the docId is dropped from data, and confirmDocIds ends empty.
        String last = new ServiceInterceptor(app).interceptRsp(SERVER + "/rest/renconfirm",
                "{\"status\":\"OK\",\"data\":{\"devid\":\"DEV2\",\"docId\":\"" + next + "\"}}", next);
        assertEquals("{\"devid\":\"\"}", JsonParser.parseString(last).getAsJsonObject().get("data").toString());
        assertTrue(ServiceInterceptor.confirmDocIds.isEmpty());
    }

    @Test
    public void wrapperServiceErrorTakesTheServersCodeOrTheGenericOne() {
        startPaired();
        Context app = RuntimeEnvironment.getApplication();
        WrapperService[] handled = new WrapperService[1];

        // Calls ServiceInvoker directly, bypassing the JavaScript path. With no open challenge,
        // the backend's NOCHECK code and message come through in the result.
        ServiceInvoker.getInstance(app).renLogin(s -> handled[0] = s, "w1", "nonce", "abcd", "++**", "12");
        await(() -> handled[0] != null);
        HttpResultRsp soft = (HttpResultRsp) handled[0].getRsp().getResult();
        assertEquals("NOCHECK", soft.getCode());
        assertEquals("Brak wyzwania logowania", soft.getMsg());

        handled[0] = null;
        // With the backend down, the result falls back to code 0 and status ERROR.
        BankBackend.stop();
        ServiceInvoker.getInstance(app).renLogin(s -> handled[0] = s, "w2", "nonce", "abcd", "++**", "12");
        await(() -> handled[0] != null);
        HttpResultRsp hard = (HttpResultRsp) handled[0].getRsp().getResult();
        assertEquals("0", hard.getCode());
        assertEquals("ERROR", hard.status);
    }

    /**
     * Waits for nXMLHTTPRequestListener.onresponse(id, code, status, headers, body) and gives its
     * five arguments as JavaScript reads them.
     */
    private String[] response(String id) {
        // Matches only this id's onresponse, so an earlier answer or an onerror is not taken.
        String start = "nXMLHTTPRequestListener.onresponse('" + id + "', '";
        await(() -> lastJs() != null && lastJs().startsWith(start));
        String js = lastJs();
        String[] args = new String[5];
        StringBuilder arg = new StringBuilder();
        boolean quoted = false;
        int n = 0;
        // Scans from after the opening parenthesis to before the last character. A backslash
        // copies the next character as is, and a quote toggles quoting; a closing quote stores the
        // argument. Characters outside quotes, such as commas and spaces, are dropped. For
        // ('a\'b', 'c') this gives a'b and c.
        for (int i = js.indexOf('(') + 1; i < js.length() - 1; i++) {
            char c = js.charAt(i);
            if (c == '\\') {
                arg.append(js.charAt(++i));
            } else if (c == '\'') {
                quoted = !quoted;
                if (!quoted) {
                    args[n++] = arg.toString();
                    arg.setLength(0);
                }
            } else if (quoted) {
                arg.append(c);
            }
        }
        // Exactly five arguments must have closed. A sixth would already have thrown on the array.
        assertEquals(5, n);
        return args;
    }
}
