/*
 * Logout service that acts on the request side only. Req.processData clears the AppState session,
 * sets the cached token to an empty string, marks the current activity as coming from logout and
 * turns offline mode off. The request data is the plain wrapper type with no fields.
 */
package pl.brarerix.mojeing.communication.service.intercepted.renlogout;

import android.content.Context;

import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.communication.service.intercepted.interceptedservice.InterceptedService;
import pl.brarerix.mojeing.communication.service.intercepted.interceptedservice.InterceptedServiceReq;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceReqData;
import pl.brarerix.mojeing.utils.AppState;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.Logger;

public class RenLogout   extends InterceptedService {
    

    private final String TAG ="RenLogout";
    

    public RenLogout() {
        super();

    }
    
    
    

    /**
     * The logout request carries no fields of its own in data.
     */
    public class Req extends InterceptedServiceReq<WrapperServiceReqData>{
        /**
         * The base constructor copies the cached token before processData can clear it, so this
         * request still carries the token of the session being closed.
         */
        public Req(){
        }


        @Override
        public void processData(Context context){
            AppState.getInstance(context).clearSession();
            // clear token after logout
            AppUtils.getInstance(context).setCachedToken("");
            // The flag lets the current activity tell a logout apart from other ways of reaching
            // its next state.
            MojeINGApplication.getInstance().getCurrentActivity().setFromLogout(true);
            MojeINGApplication.getInstance().setOfflineMode(false);
            Logger.debug(TAG, "logout");
        }

    }
    
}
