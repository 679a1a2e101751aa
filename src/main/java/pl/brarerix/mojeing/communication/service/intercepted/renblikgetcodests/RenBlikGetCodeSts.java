/*
 * Service whose response handler forwards a status as an event. When the outer status is "OK",
 * Rsp.processData posts a BlikEvent on the default EventBus with the payload's own status and
 * status message. Subscribers registered on that bus receive it, and nothing is posted for any
 * other outer status.
 */
package pl.brarerix.mojeing.communication.service.intercepted.renblikgetcodests;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

import pl.brarerix.mojeing.communication.event.BlikEvent;
import pl.brarerix.mojeing.communication.service.intercepted.interceptedservice.InterceptedService;
import pl.brarerix.mojeing.communication.service.intercepted.interceptedservice.InterceptedServiceRsp;
import pl.brarerix.mojeing.utils.Logger;

public class RenBlikGetCodeSts  extends InterceptedService {
    

    private final String TAG ="RenBlikGetCodeSts";
    
    public RenBlikGetCodeSts() {
        super();

    }
    
    
    

    public class Rsp extends InterceptedServiceRsp<RenBlikGetCodeStsRspData>{
        
        public Rsp(){
            
        }
        
        @Override
        public void processData(Context context){
            Logger.debug(TAG, "processData");

            // Two statuses meet here: the envelope's status only gates the post, while data.status
            // is the value forwarded in the event.
            if ("OK".equals(status)) {
                Logger.debug(TAG, "send BlikEvent");
                EventBus.getDefault().post(new BlikEvent(data.status, data.statusmsg));
            }
            
        }
    }
    

    
}
