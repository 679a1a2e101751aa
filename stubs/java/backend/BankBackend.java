/*
 * Stand-in for the bank's server, which can't be had here. A small HTTP server on 127.0.0.1 (the
 * JDK's com.sun.net.httpserver): POST /rest/<service> takes the app's JSON envelope
 * {token, locale, trace, data} and answers {"status":"OK","data":{...}} or
 * {"status":"ERROR","code":"...","msg":"..."}; any GET gets a plain HTML page (the page the WebView
 * opens at server_url + entry_point). The account is read from stubs/backend/account.json (system
 * property backend.account), the port is 18080 (system property backend.port).
 * Start with BankBackend.start() and stop with BankBackend.stop(), or run main.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class BankBackend {

    private static final String PAGE = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            + "<title>Backend stand-in</title></head>\n<body><p>Backend stand-in page.</p></body></html>\n";
    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final String DIGITS = "0123456789";
    // The app's DateParser pattern yyyy-MM-dd'T'HH:mm:ss.SSSZZ, e.g. 2024-05-01T12:00:00.000+02:00.
    private static final DateTimeFormatter EXPIRY = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx");
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpServer server;
    private static JsonObject account;
    private static final List<JsonObject> reports = new ArrayList<>();
    // docId -> {new device id, device hash} of a pairing waiting for renconfirm
    private static final Map<String, String[]> docs = new HashMap<>();
    private static String salt, mobimask, nonce, blikCode;
    private static OffsetDateTime blikExpiry;
    private static int blikPolls;

    private BankBackend() {
    }

    /** Loads the account file afresh and listens on 127.0.0.1; returns the port. */
    public static synchronized int start() throws IOException {
        stop();
        String file = System.getProperty("backend.account", "stubs/backend/account.json");
        account = JsonParser.parseString(Files.readString(Paths.get(file))).getAsJsonObject();
        if (!account.has("devices")) {
            account.add("devices", new JsonObject());
        }
        reports.clear();
        docs.clear();
        salt = mobimask = nonce = blikCode = null;
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("backend.port", 18080));
        server = HttpServer.create(address, 0);
        server.createContext("/", BankBackend::exchange);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The live account data; a change (e.g. "update", "maint") holds from the next request on. */
    public static synchronized JsonObject account() {
        return account;
    }

    /** Every error entry that renexception has received, oldest first. */
    public static synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Backend stand-in on http://127.0.0.1:" + start());
    }

    private static void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        int code = 200;
        String out;
        if ("GET".equals(ex.getRequestMethod())) {
            out = PAGE;
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        } else {
            JsonObject rsp = path.startsWith("/rest/") ? answer(path.substring(6), new String(body, StandardCharsets.UTF_8)) : null;
            if (rsp == null) {
                code = 404;
                rsp = error("NOSERVICE", "Nieznana usługa " + path);
            }
            out = rsp.toString();
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static synchronized JsonObject answer(String service, String body) {
        try {
            JsonElement req = JsonParser.parseString(body).getAsJsonObject().get("data");
            JsonObject data = req != null && req.isJsonObject() ? req.getAsJsonObject() : new JsonObject();
            switch (service) {
                case "renmobipairdev": return pairDev(data);
                case "renconfirm": return confirm(data);
                case "renmobigetdevinfo2": return devInfo(data);
                case "renchecklogin": return checkLogin();
                case "renlogin":
                case "renrelogin": return login(data);
                case "renlogout": return ok("url", "/");
                case "renmobigetrate2": return rates(data);
                case "renexception":
                    data.getAsJsonArray("errors").forEach(e -> reports.add(e.getAsJsonObject()));
                    return ok(new JsonObject());
                case "renblikgencode": return blikGenCode();
                case "renblikgetcodests": return blikStatus();
                default: return null;
            }
        } catch (RuntimeException e) {
            return error("REQ", "Błędne żądanie");
        }
    }

    // A new device id, handed over by renconfirm once the pairing is confirmed with the PIN.
    private static JsonObject pairDev(JsonObject data) {
        String hash;
        try {
            hash = new String(HexFormat.of().parseHex(str(data, "devfp")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            hash = "";
        }
        if (hash.isEmpty()) {
            return error("DEVFP", "Brak odcisku urządzenia");
        }
        String docId = random(DIGITS, 12);
        docs.put(docId, new String[] {random(ALNUM, 24), hash});
        return pinStep(docId);
    }

    // A confirmation step that asks for the PIN.
    private static JsonObject pinStep(String docId) {
        JsonObject rsp = ok("mode", "PIN");
        rsp.getAsJsonObject("data").addProperty("docId", docId);
        return rsp;
    }

    // Without a code: the mode and docId of the step; with the account's PIN as code: the final answer.
    private static JsonObject confirm(JsonObject data) {
        String docId = str(data, "docId");
        String[] doc = docs.get(docId);
        if (doc == null) {
            return error("DOC", "Nieznany dokument");
        }
        if (str(data, "code").isEmpty()) {
            return pinStep(docId);
        }
        if (!str(data, "code").equals(str(account, "pin"))) {
            return error("CONFIRM", "Błędny kod potwierdzenia");
        }
        docs.remove(docId);
        account.getAsJsonObject("devices").addProperty(doc[0], doc[1]);
        return ok("devid", doc[0]);
    }

    private static JsonObject devInfo(JsonObject data) {
        if (!str(account, "maint").isEmpty()) {
            return error("MAINT", str(account, "maint"));
        }
        String devid = str(data, "devid");
        String hash = str(account.getAsJsonObject("devices"), devid);
        if (!hash.isEmpty() && !hmac("HmacSHA256", hash, devid + str(data, "epoch")).equals(str(data, "hmac256"))) {
            return error("DEVAUTH", "Nie udało się zweryfikować urządzenia");
        }
        JsonObject info = new JsonObject();
        info.add("rights", hash.isEmpty() ? new JsonObject() : account.get("rights").deepCopy());
        info.addProperty("update", str(account, "update"));
        info.add("disabledfuncs", account.has("disabledfuncs") ? account.get("disabledfuncs").deepCopy() : new JsonArray());
        JsonObject rsp = ok("maskedLogin", hash.isEmpty() ? "" : str(account, "maskedLogin"));
        rsp.getAsJsonObject("data").add("devInfo", info);
        rsp.getAsJsonObject("data").addProperty("welcomemsg", str(account, "welcomemsg"));
        rsp.getAsJsonObject("data").addProperty("marketurl", str(account, "marketurl"));
        return rsp;
    }

    // A fresh challenge; mobimask has a '*' for each PIN digit, the other places take the salt's.
    private static JsonObject checkLogin() {
        int pinLength = str(account, "pin").length();
        salt = random(ALNUM, 32);
        mobimask = mask(pinLength);
        nonce = random(DIGITS, 32);
        JsonObject rsp = ok("salt", salt);
        JsonObject data = rsp.getAsJsonObject("data");
        data.addProperty("mask", mask(pinLength));
        data.addProperty("mobimask", mobimask);
        data.addProperty("key", nonce);
        data.addProperty("pinok", "T");
        return rsp;
    }

    private static JsonObject login(JsonObject data) {
        if (nonce == null) {
            return error("NOCHECK", "Brak wyzwania logowania");
        }
        String pin = str(account, "pin");
        StringBuilder password = new StringBuilder();
        for (int i = 0, k = 0; i < mobimask.length(); i++) {
            password.append(mobimask.charAt(i) == '+' ? salt.charAt(i) : pin.charAt(k++));
        }
        if (!hmac("HmacSHA1", nonce, password.toString()).equals(str(data, "pwdhash"))) {
            return error("PIN", "Błędny PIN");
        }
        nonce = null;
        return ok("token", random(ALNUM, 32));
    }

    private static JsonObject rates(JsonObject data) {
        if (str(account.getAsJsonObject("devices"), str(data, "devid")).isEmpty()) {
            return error("DEVICE", "Nieznane urządzenie");
        }
        JsonObject rates = new JsonObject();
        JsonObject rights = account.getAsJsonObject("rights");
        if ("T".equals(str(rights, "rateacct"))) {
            rates.add("acct", account.get("acct").deepCopy());
        }
        if ("T".equals(str(rights, "ratecard"))) {
            rates.add("card", account.get("card").deepCopy());
        }
        return ok(rates);
    }

    private static JsonObject blikGenCode() {
        JsonObject blik = account.getAsJsonObject("blik");
        blikCode = random(DIGITS, 6);
        blikExpiry = OffsetDateTime.now().plusSeconds(blik.get("seconds").getAsLong());
        blikPolls = 0;
        JsonObject rsp = ok("code", blikCode);
        rsp.getAsJsonObject("data").addProperty("expiry", EXPIRY.format(blikExpiry));
        rsp.getAsJsonObject("data").addProperty("pool", str(blik, "pool"));
        return rsp;
    }

    // WAITING for the account's number of polls, then its final status (EXPIRED past the expiry).
    private static JsonObject blikStatus() {
        if (blikCode == null) {
            return error("NOCODE", "Brak kodu BLIK");
        }
        JsonObject blik = account.getAsJsonObject("blik");
        String status = OffsetDateTime.now().isAfter(blikExpiry) ? "EXPIRED"
                : blikPolls++ < blik.get("waits").getAsInt() ? "WAITING" : str(blik, "final");
        JsonObject rsp = ok("status", status);
        rsp.getAsJsonObject("data").addProperty("statusmsg", "WAITING".equals(status) ? "" : "BLIK " + blikCode + ": " + status);
        if (!"WAITING".equals(status)) {
            blikCode = null;
        }
        return rsp;
    }

    private static JsonObject ok(String key, String value) {
        JsonObject data = new JsonObject();
        data.addProperty(key, value);
        return ok(data);
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject rsp = new JsonObject();
        rsp.addProperty("status", "OK");
        rsp.add("data", data);
        return rsp;
    }

    private static JsonObject error(String code, String msg) {
        JsonObject rsp = new JsonObject();
        rsp.addProperty("status", "ERROR");
        rsp.addProperty("code", code);
        rsp.addProperty("msg", msg);
        return rsp;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static String random(String alphabet, int length) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return s.toString();
    }

    // 32 places, '*' at `stars` random ones and '+' elsewhere.
    private static String mask(int stars) {
        char[] m = "++++++++++++++++++++++++++++++++".toCharArray();
        for (int set = 0; set < stars; ) {
            int i = RANDOM.nextInt(m.length);
            if (m[i] == '+') {
                m[i] = '*';
                set++;
            }
        }
        return new String(m);
    }

    // As the app's AppUtils.hmac: UTF-8 key and input, lowercase hex.
    private static String hmac(String alg, String key, String input) {
        try {
            Mac mac = Mac.getInstance(alg);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), alg));
            return HexFormat.of().formatHex(mac.doFinal(input.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
