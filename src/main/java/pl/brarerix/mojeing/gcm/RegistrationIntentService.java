/*
 * Runs on the IntentService worker thread. It fetches an instance ID token, stores it in the local
 * database under GCM_TOKEN and records in SecureStorage whether that succeeded. In both cases it
 * then broadcasts REGISTRATION_COMPLETE locally, so listeners can react and read the flag.
 */
package pl.brarerix.mojeing.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;

import pl.brarerix.mojeing.utils.DatabaseHelper;
import pl.brarerix.mojeing.utils.Logger;
import pl.brarerix.mojeing.utils.SecureStorage;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] scopes = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.debug(TAG, "onHandleIntent");
        PreferenceManager.getDefaultSharedPreferences(this);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);

            // getToken does blocking network work, so it belongs on this worker thread; any
            // exception from it or from storing the token goes to the catch below and sets the
            // flag to false.
            String token = instanceID.getToken("GCM_SENDER_ID_PLACEHOLDER", "GCM", null);
            Logger.debug(TAG,  "GCM Registration Token received");

            sendTokenToServer(token);


            SecureStorage.getInstance(getApplicationContext()).putBoolean(SecureStorage.SENT_TOKEN_TO_SERVER, true);
        } catch (Exception e) {
            Logger.error(TAG, "Failed to complete token refresh", e);

            SecureStorage.getInstance(getApplicationContext()).putBoolean(SecureStorage.SENT_TOKEN_TO_SERVER, false);
        }
        // This is sent after success and after failure alike, so a receiver has to read
        // SENT_TOKEN_TO_SERVER to learn which one happened.
        Intent registrationComplete = new Intent(SecureStorage.REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void sendTokenToServer(String token) {
        Logger.debug(TAG, "token do backendu");
        DatabaseHelper.getInstance(getApplicationContext()).saveValue(DatabaseHelper.GCM_TOKEN, token);
    }

}
