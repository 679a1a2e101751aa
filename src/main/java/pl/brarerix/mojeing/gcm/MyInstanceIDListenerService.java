/*
 * When the instance ID token is refreshed, this starts RegistrationIntentService, which fetches
 * the new token and stores it.
 */
package pl.brarerix.mojeing.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

import pl.brarerix.mojeing.utils.Logger;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "MyInstanceIDLS";

    @Override
    public void onTokenRefresh() {
        Logger.debug(TAG, "onTokenRefresh");
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
