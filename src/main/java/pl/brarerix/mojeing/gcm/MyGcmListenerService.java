/*
 * Receives push messages, takes the text under the "data" key of the payload and shows it as a
 * system notification through AppUtils.
 */
package pl.brarerix.mojeing.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.Logger;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";


    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("data");
        Logger.debug(TAG, "From: " + from);
        Logger.debug(TAG, "Message: " + message);

        // This service is used as the context only if the AppUtils singleton does not exist yet.
        AppUtils.getInstance(this).sendNotification(message);
    }
}
