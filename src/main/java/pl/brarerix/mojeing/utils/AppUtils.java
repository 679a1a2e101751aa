/*
 * Process-wide helper kept as a lazily created singleton that holds the first Context it is given.
 * It reads server and pinning settings from resources and SecureStorage, computes HMAC and SHA-512
 * hex digests, including one of the device ID, and builds a hex string of the app's signing keys.
 * It also posts notifications that reopen WebViewActivity, shows dialogs over the application's
 * current activity, takes file names from Content-Disposition headers, clears cookies and restarts
 * the process. When the is_demo resource is "true", it also keeps canned JSON replies for a few
 * service calls. The dialog helpers show nothing when the current activity is null or finishing.
 */
package pl.brarerix.mojeing.utils;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import com.jakewharton.processphoenix.ProcessPhoenix;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

import pl.brarerix.mojeing.AppConstants;
import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.R;
import pl.brarerix.mojeing.WebViewActivity;
import pl.brarerix.mojeing.communication.service.DemoService;

public class AppUtils {

    /**
     * The Context from the first getInstance call; it is never replaced, so it serves all
     * resource, storage and notification calls for as long as the singleton lives.
     */
    private Context context;
    public static final String APP_SERVER_URL = "APP_SERVER_URL";
    public static final String APP_ENTRY_POINT = "APP_ENTRY_POINT";
    public static final String CHANGE_SERVER = "CHANGE_SERVER";
    public static final String SSL_PINNING = "SSL_PINNING";

    private boolean ready;
    /**
     * In-memory values only, nothing here persists them; the device ID and GCM token caches start
     * as empty strings rather than null.
     */
    private String cachedToken;

    private String cachedDeviceId="";
    private String cachedGcmToken="";

    private static final String TAG = "AppUtils";
    private static AppUtils instance = null;
    /**
     * Decided once from the is_demo resource; demoServices is built only when it is true,
     * otherwise it stays null and getDemoServices returns null.
     */
    private boolean demo;
    private List<DemoService> demoServices;

    private AppUtils(Context context) {
        this.context = context;
        // Seeds APP_SERVER_URL in SecureStorage from the server_url resource when getServerUrl
        // gives null or an empty string.
        if (getServerUrl() == null || getServerUrl().isEmpty()) {
            String configServerUrl = context.getString(R.string.server_url);
            SecureStorage.getInstance(context).putString(AppUtils.APP_SERVER_URL, configServerUrl);
        }

        ready = true;

        if ("true".equals(context.getString(R.string.is_demo))) {
            demo = true;
        } else {
            demo = false;
        }

        // Each DemoService pairs a service name constant with a JSON body for that call.
        if (demo) {
            demoServices = new ArrayList<>();
            demoServices.add(new DemoService(AppConstants.renmobigetdevinfo,
                    "{\n" +
                            "  \"status\": \"ERROR\",\n" +
                            "  \"code\": \"MAINT\",\n" +
                            "  \"msg\": \"Roboty drogowe!\"\n" +
                            "}"));
            demoServices.add(new DemoService(AppConstants.renmobigetrate2,
                    "{\n" +
                            "  \"status\": \"OK\",\n" +
                            "  \"data\": {\n" +
                            "  \"acct\":\n" +
                            "    {\n" +
                            "    \"rateType\": \"PERCENTAGE\",\n" +
                            "    \"value\": 14.40,\n" +
                            "    \"custAccountName\": \"Nazwa własna klienta\",\n" +
                            "    \"accountName\": \"KONTO Direct\",\n" +
                            "    \"currency\": \"PLN\",\n" +
                            "    \"accountType\": \"S\",\n" +
                            "    \"ctx\": \"R\"\n" +
                            "  },\n" +
                            "  \"card\":\n" +
                            "  {\n" +
                            "    \"rateType\": \"PERCENTAGE\",\n" +
                            "    \"value\": 20.61,\n" +
                            "    \"name\": \"Karta Visa Gold\",\n" +
                            "    \"currency\": \"PLN\",\n" +
                            "    \"ctx\": \"C\"\n" +
                            "  }\n" +
                            "}\n" +
                            "}"));
            demoServices.add(new DemoService(AppConstants.renchecklogin,
                    "{\"status\":\"OK\",\"data\":{\"salt\":\"DOPoCBrFhCgxeSBuLatPBQke73Ip3ZTo\",\"mask\":\"*++*+++***++++++++++++++++++++++\",\"mobimask\":\"++++**+++++*+*++++++++++++++++++\",\"key\":\"59096560057607396222592698366592\"}}"));
            demoServices.add(new DemoService(AppConstants.renlogin,
                    "{\"status\":\"ERROR\",\"code\":\"536873379\",\"msg\":\"Klient nie uprawniony do logowania!\"}"));

        }
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean val) {
        ready = val;
    }

    public String getCachedToken() {
        return cachedToken;
    }

    public void setCachedToken(String cachedToken) {
        this.cachedToken = cachedToken;
    }

    public String getCachedDeviceId() {
        return cachedDeviceId;
    }

    public void setCachedDeviceId(String cachedDeviceId) {
        this.cachedDeviceId = cachedDeviceId;
    }

    public String getCachedGcmToken() {
        return cachedGcmToken;
    }

    public void setCachedGcmToken(String cachedGcmToken) {
        this.cachedGcmToken = cachedGcmToken;
    }

    /**
     * The current activity is used as the context only when no instance exists yet; otherwise the
     * stored context is kept.
     */
    public static AppUtils currentInstance() {
        return AppUtils.getInstance(MojeINGApplication.getInstance().getCurrentActivity());
    }

    /**
     * The context argument matters only on the first call; every later call returns the same
     * object, whatever context it is given.
     */
    public static AppUtils getInstance(Context context) {
        if (instance == null) {
            instance = new AppUtils(context);
        }
        return instance;
    }

    public String getServerUrl() {
        String serverUrl = "";
        if ("mich".equals("prd")) {
            serverUrl = SecureStorage.getInstance(context).getString(AppUtils.APP_SERVER_URL);
        } else {
            serverUrl = context.getString(R.string.server_url);
        }
        return serverUrl;
    }

    public String getEntryPoint() {
        String entryPoint = "";
        if ("mich".equals("prd")) {
            entryPoint = SecureStorage.getInstance(context).getString(AppUtils.APP_ENTRY_POINT);
            if (entryPoint == null || entryPoint.isEmpty()) {
                entryPoint = context.getString(R.string.entry_point);
            }
        } else {
            entryPoint = context.getString(R.string.entry_point);
        }

        return entryPoint;
    }

    public String getChangeServer() {
        return SecureStorage.getInstance(context).getString(AppUtils.CHANGE_SERVER);
    }

    /**
     * The ssl_pinning resource gives the default, and a stored SSL_PINNING value overrides it only
     * when it is exactly "true" or "false". For example, resource "true" with stored "false" gives
     * false, while a stored "yes" keeps true.
     */
    public boolean isSslPinningEnabled() {
        boolean isPinning = "true".equals(context.getString(R.string.ssl_pinning));
        String configPinning = SecureStorage.getInstance(context).getString(AppUtils.SSL_PINNING);
        if (configPinning != null && !configPinning.isEmpty()) {
            if (configPinning.equals("true")) {
                isPinning = true;
            } else if (configPinning.equals("false")) {
                isPinning = false;
            }
        }

        return isPinning;
    }

    public String hmacSha256(String key, String input) {
        return hmac(key, input, "HmacSHA256");
    }

    /**
     * Keys the MAC with the UTF-8 bytes of key and returns the MAC of the UTF-8 input as lowercase
     * hex, which is 64 characters for HmacSHA256. An unknown algorithm, a rejected key or an
     * encoding failure is logged, and an empty string is returned.
     */
    public String hmac(String key, String input, String alg) {
        String result = "";

        try {
            Mac mac = Mac.getInstance(alg);
            SecretKeySpec keySpec = new SecretKeySpec(
                    key.getBytes("UTF-8"), alg);

            mac.init(keySpec);

            byte[] rawHmac = mac.doFinal(input.getBytes("UTF-8"));

            result = String.valueOf(Hex.encodeHex(rawHmac));

        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, "Blad przy tworzeniu hmac", e);
        } catch (InvalidKeyException e) {
            Logger.error(TAG, "Blad przy tworzeniu hmac", e);
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "Blad przy tworzeniu hmac", e);
        }

        return result;
    }

    /**
     * Feeds the salt bytes and then the text bytes, both UTF-8, into SHA-512 and returns 128
     * lowercase hex characters. A null or empty salt is skipped, and null is returned if the
     * algorithm or the encoding is unavailable.
     */
    public String sha512(String txt, String salt) {
        String output = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            if (salt != null && !salt.isEmpty()) {
                digest.update(salt.getBytes("UTF-8"));
            }
            byte[] hash = digest.digest(txt.getBytes("UTF-8"));

            StringBuilder hexString = new StringBuilder();

            for (int i = 0; i < hash.length; i++) {
                // Adding 0x100 forces three hex digits, so dropping the first one keeps a leading
                // zero: byte 0x0a gives 0x10a, then "10a", then "0a".
                String hex = Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1);
                hexString.append(hex);
            }
            output = hexString.toString();


        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, "NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "UnsupportedEncodingException", e);
        }

        return output;
    }

    /**
     * Unsalted SHA-512 of the ANDROID_ID setting, as 128 hex characters.
     */
    public String getDeviceIdHash() {
        String htmlUtils = sha512(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), null);
        return htmlUtils;
    }

    /**
     * Concatenates, in signature order, the hex form of each signing certificate's encoded public
     * key; no digest is applied.
     */
    public String getCertificateKeyHash () {
        StringBuilder cer = new StringBuilder();

        try {
            Signature[] sigs = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;

            for (Signature sig : sigs) {
                byte[] cert = sig.toByteArray();
                ByteArrayInputStream input = new ByteArrayInputStream(cert);

                // A certificate that fails to parse is logged and skipped, and the loop moves on;
                // a lookup failure or any other exception ends the loop and returns what was built
                // so far, which may be an empty string.
                CertificateFactory cf = null;
                try {
                    cf = CertificateFactory.getInstance("X509");
                    X509Certificate certificate = (X509Certificate) cf.generateCertificate(input);

                    PublicKey key = certificate.getPublicKey();
                    if (key != null) {
                        // Reading the bytes as a positive BigInteger drops leading zero digits, so
                        // bytes 0x0a 0xff become "aff" and the length of each piece can vary.
                        cer.append(new BigInteger(1 /* positive */, key.getEncoded()).toString(16));
                    }
                } catch (CertificateException e) {
                    Logger.error(TAG, "cert ex", e);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug("name not found", e.toString());
        } catch (Exception e) {
            Logger.debug("exception", e.toString());

        }

        return cer.toString();
    }

    public void sendNotification(String message) {
        sendNotificationWithCallback(message, null);
    }
    /**
     * Wraps a launcher-style intent for WebViewActivity in a PendingIntent and posts a
     * high-priority notification with sound and vibration, showing the full message as expandable
     * text.
     */
    public void sendNotificationWithCallback(String message, String frontCallback) {

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        Logger.debug(TAG, "sendNotification frontCallback: " + frontCallback);
        // The callback name is added as an extra only when it is non-empty, so the null from
        // sendNotification adds nothing.
        if (frontCallback!=null && !frontCallback.isEmpty()) {
            Logger.debug(TAG, "putExtra: " + frontCallback);
            intent.putExtra(AppConstants.frontCallback, frontCallback);
            Logger.debug(TAG, "intent with extra: " + intent.toString());

        }
        // A random request code gives each PendingIntent its own identity, so a new notification
        // with a different extra does not reuse the extras of an earlier matching pending intent
        // created with flags 0.
        int requestID = Math.abs(new Random().nextInt());
        Log.i("Utils", "requestCode: " + requestID);
        PendingIntent pIntent = PendingIntent.getActivity(context, requestID, intent, 0);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder noti = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_drive_eta_black_24dp)
                .setColor(Color.parseColor("#FF8C00"))
                .setContentTitle("Example Bank")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setVibrate(new long[]{1000, 1000})
                .setContentIntent(pIntent).setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));


        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A random notification ID keeps each notification separate instead of replacing the one
        // before it.
        notificationManager.notify(new Random().nextInt() /* ID of notification */, noti.build());

    }

    /**
     * Empties the cookie store of the default CookieHandler when one is set, then asks the current
     * activity to reset its page on the UI thread; the current activity must be non-null when this
     * is called.
     */
    public void clearCookies() {
        CookieManager cookieManager = (CookieManager) CookieHandler.getDefault();
        if (cookieManager != null && cookieManager.getCookieStore() != null) {
            cookieManager.getCookieStore().removeAll();
        }
        MojeINGApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            @TargetApi(19)
            public void run() {
                MojeINGApplication.getInstance().getCurrentActivity().onPageReset();
            }
        });

        Logger.debug(TAG, "after clear cookies");
    }

    /**
     * Shows the message through showMessageDialog with an OK button whose listener only logs.
     */
    public void showNativeErrorDialog(String message) {
        AppUtils.getInstance(context).showMessageDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.debug(TAG, "Blad nativeError");
            }
        });
    }
    /**
     * Builds and shows the dialog on the caller's thread, unlike showMessageDialog. The resource
     * text goes into a TextView with LinkMovementMethod so that links in it can be tapped.
     */
    public void showResourceDialog(int message) {
        if (MojeINGApplication.getInstance().getCurrentActivity() != null) {
            Context locContext = MojeINGApplication.getInstance().getCurrentActivity();
            TextView msg = new TextView(locContext);
            msg.setText(message);
            msg.setMovementMethod(LinkMovementMethod.getInstance());

            AlertDialog.Builder builder = new AlertDialog.Builder(locContext, R.style.WebViewDialog)
                    .setPositiveButton("OK", null)
                    .setView(msg)
                    .setTitle(locContext.getString(R.string.app_name));
            AlertDialog dialog = builder.create();
            if (!MojeINGApplication.getInstance().getCurrentActivity().isFinishing()) {
                dialog.show();
            }
        } else {
            Logger.debug(TAG, "nie pokazujemy dialoga");
        }
    }
    /**
     * Can be called from any thread: the dialog is built and shown later on the main looper, and
     * the current activity is looked up at that moment, not when the call is made.
     */
    public void showMessageDialog(String message, DialogInterface.OnClickListener listener) {
        Runnable runnable = new Runnable() {
            public void run() {
                Logger.debug(TAG, "pokazujemy dialog");
                if (MojeINGApplication.getInstance().getCurrentActivity() != null) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(MojeINGApplication.getInstance().getCurrentActivity());
                    builder.setMessage(message);
                    builder.setPositiveButton("OK", listener);
                    AlertDialog dialog = builder.create();
                    if (!MojeINGApplication.getInstance().getCurrentActivity().isFinishing()) {
                        dialog.show();
                    }
                } else {
                    Logger.debug(TAG, "nie pokazujemy dialoga");
                }

            }
        };
        Logger.debug(TAG, "looper");
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public List<DemoService> getDemoServices() {
        return demoServices;
    }

    public boolean isDemo() {
        return demo;
    }

    /**
     * Returns "File.pdf" when the header is null, has no filename= part or fails to parse in any
     * other way.
     */
    public String getFileNameFromContentDisposition(String contentDisposition) {
        String filename = "File.pdf";

        try {
            String[] split = contentDisposition.split("''");
            // RFC 5987 form (filename*=UTF-8''name) when the separator is present
            if (split.length > 1) {
                // For example, attachment; filename*=UTF-8''report.pdf yields report.pdf.
                filename = split[1].trim();
            } else {
                // Plain form: attachment; filename="a.pdf" splits into "attachment; " and
                // "\"a.pdf\"", and removing the quotes leaves a.pdf.
                filename = contentDisposition.split("filename=")[1].replace("filename=", "").replace("\"", "").trim();
            }
        } catch (Exception e) {
            Logger.error(TAG, "nie da sie pobrac nazwy z contentDisposition: " + contentDisposition, e);
        }

        return filename;
    }

    /**
     * Order matters: cookies and AppState are cleared in the running process before ProcessPhoenix
     * starts a fresh process and ends this one; clearCookies also needs a current activity.
     */
    public static void restartApp(Context context) {
        Logger.debug(TAG, "restart");
        AppUtils.currentInstance().clearCookies();

        AppState.getInstance().reset();

        ProcessPhoenix.triggerRebirth(context);

    }
}
