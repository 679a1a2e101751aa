/*
 * Handles the reply of an intercepted re-login call. Only a status of exactly "OK" puts the
 * AppState singleton for the given Context into the logged-in state. Any other status only logs.
 */
package pl.brarerix.mojeing.communication.service.intercepted.rerenlogin;

import android.content.Context;

import pl.brarerix.mojeing.communication.service.intercepted.interceptedservice.InterceptedService;
import pl.brarerix.mojeing.communication.service.intercepted.interceptedservice.InterceptedServiceRsp;
import pl.brarerix.mojeing.communication.service.intercepted.interceptedservice.InterceptedServiceRspData;
import pl.brarerix.mojeing.utils.AppState;
import pl.brarerix.mojeing.utils.Logger;

public class RenReLogin extends InterceptedService{
    
    public class Rsp extends InterceptedServiceRsp<InterceptedServiceRspData> {

        @Override
        public void processData(Context context) {
            // Rsp is a non-static inner class, so TAG here is the field of the enclosing
            // RenReLogin instance.
            Logger.debug(TAG, "RenReLogin");

            // The literal comes first, so a null status skips the state change instead of
            // throwing.
            if ("OK".equals(status)) {
                AppState.getInstance(context).setLoggedInState();
            }
        }
    }

    private final String TAG = "RenReLogin";

    public RenReLogin() {
        super();
    }

}
