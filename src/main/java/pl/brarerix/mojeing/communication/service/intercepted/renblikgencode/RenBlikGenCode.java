/*
 * Service whose response handler starts the application's BLIK service when the response succeeds.
 * The inner Rsp checks the inherited status and, on "OK", passes the payload's expiry and pool to
 * startBlikService. No request type is declared, so requests use the base envelope.
 */
package pl.brarerix.mojeing.communication.service.intercepted.renblikgencode;

import android.content.Context;

import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.communication.service.intercepted.interceptedservice.InterceptedService;
import pl.brarerix.mojeing.communication.service.intercepted.interceptedservice.InterceptedServiceRsp;
import pl.brarerix.mojeing.utils.Logger;

public class RenBlikGenCode  extends InterceptedService {
    

    private final String TAG ="RenBlikGenCode";
    

    public RenBlikGenCode() {
        super();

    }
    
    
    

    public class Rsp extends InterceptedServiceRsp<RenBlikGenCodeRspData>{
        
        public Rsp(){
            
        }
        
        @Override
        public void processData(Context context){
            Logger.debug(TAG, "RenBlikGenCode");

            // Comparing from the literal side is null-safe: a missing status skips the call
            // instead of throwing.
            if ("OK".equals(status)) {
                // An "OK" response is expected to carry data, since data is read here without a
                // null check.
                MojeINGApplication.getInstance().startBlikService(context, data.expiry, data.pool);
            }
                        
        }
    }
    
}
