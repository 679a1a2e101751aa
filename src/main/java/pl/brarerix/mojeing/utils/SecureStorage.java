/*
 * Wraps one private SharedPreferences file, named by MOJEING_PREFS, in a process-wide singleton
 * for string and boolean values. It also derives device-bound passwords by hashing concatenated
 * device identifiers and NDKUtils.getDBPass() with AppUtils.sha512. The two password builders
 * differ only in whether the Wi-Fi MAC address is prepended.
 */
package pl.brarerix.mojeing.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class SecureStorage {

    private static final String TAG = "SecureStorage";
    public static final String MOJEING_PREFS = "MOJEING_PREFS";
    public static final String REGISTRATION_COMPLETE = "REGISTRATION_COMPLETE";
    public static final String SENT_TOKEN_TO_SERVER = "SENT_TOKEN_TO_SERVER";
    public static final String NATIVE_NAVIGATION_PAGENAME = "NATIVE_NAVIGATION_PAGENAME";
    private Context context;
    private static SecureStorage instance = null;

    protected SecureStorage(Context context) {
        this.context = context;
    }

    /**
     * The Context from the first call is kept for the life of the process, and later arguments are
     * ignored.
     */
    public static SecureStorage getInstance(Context context) {
        if (instance == null) {
            instance = new SecureStorage(context);
        }
        return instance;
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(MOJEING_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is on disk when the method returns.
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(MOJEING_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public String getString(String key) {
        // A missing key yields the empty string, not null.
        return context.getSharedPreferences(MOJEING_PREFS, Context.MODE_PRIVATE).getString(key, "");
    }


    public String buildPassword() {
        StringBuilder sb = new StringBuilder();
        NDKUtils ndkk = new NDKUtils();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                // The MAC part is added only when both the Wi-Fi service and its connection info
                // are available, so the result depends on them at the time of the call.
                sb.append(wifiInfo.getMacAddress());
            }
        }
        // The order ANDROID_ID, device-id hash, native value must stay fixed, since any reordering
        // changes the hash; a null ANDROID_ID is appended as the text null.
        sb.append(android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID)).append(AppUtils.getInstance(context).getDeviceIdHash()).append(ndkk.getDBPass());

        String pass = AppUtils.getInstance(context).sha512(sb.toString(),null);
        Logger.debug(TAG, "pass.length() = " + pass.length());
        return pass;
    }

    public String buildFallbackPassword() {
        NDKUtils ndkk = new NDKUtils();
        // Same inputs and order as buildPassword without the MAC prefix, so both return the same
        // hash whenever buildPassword found no Wi-Fi connection info.
        return AppUtils.getInstance(context).sha512((android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID)) + AppUtils.getInstance(context).getDeviceIdHash() + ndkk.getDBPass(),null);
    }

}
