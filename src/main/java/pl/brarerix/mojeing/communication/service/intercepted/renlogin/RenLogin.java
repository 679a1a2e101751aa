/*
 * Service whose response handler records the outcome of a login. On status "OK" it marks the app
 * state as logged in and caches the returned token, which later request envelopes copy into their
 * token field. Whatever the status, it then posts onLoginResult to the current activity's UI
 * thread so the screen can react to success or failure.
 */
package pl.brarerix.mojeing.communication.service.intercepted.renlogin;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.communication.service.intercepted.interceptedservice.InterceptedService;
import pl.brarerix.mojeing.communication.service.intercepted.interceptedservice.InterceptedServiceRsp;
import pl.brarerix.mojeing.utils.AppState;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.Logger;

public class RenLogin   extends InterceptedService {
    

    private final String TAG ="RenLogin";
    

    public RenLogin() {
        super();
    }
    
    
    

    public class Rsp extends InterceptedServiceRsp<RenLoginRspData>{
        
        public Rsp(){
            
        }
        
        @Override
        public void processData(Context context){
            Logger.debug(TAG, "processData");
            // State and token are set before the callback is posted, so onLoginResult sees the
            // logged-in state and the new token on success.
            if ("OK".equals(status)) {
                AppState.getInstance().setLoggedInState();
                AppUtils.currentInstance().setCachedToken(data.token);
            }

            // runOnUiThread runs the callback at once when already on the UI thread, and otherwise
            // queues it there.
            MojeINGApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                @TargetApi(Build.VERSION_CODES.KITKAT)
                @Override
                public void run(){
                    // The activity is looked up again inside run, so the callback reaches
                    // whichever activity is current when it executes.
                    MojeINGApplication.getInstance().getCurrentActivity().onLoginResult();
                }
            });
            
        }
    }
    
}
