/*
 * Confirmation service with both a request and a response type. The request data carries code,
 * docId and pwdhash, and the response data carries mode and docId. Both processData overrides only
 * write a debug log, so neither side alters its fields.
 */
package pl.brarerix.mojeing.communication.service.intercepted.renconfirm;

import android.content.Context;

import pl.brarerix.mojeing.communication.service.intercepted.interceptedservice.InterceptedService;
import pl.brarerix.mojeing.communication.service.intercepted.interceptedservice.InterceptedServiceReq;
import pl.brarerix.mojeing.communication.service.intercepted.interceptedservice.InterceptedServiceRsp;
import pl.brarerix.mojeing.utils.Logger;

public class RenConfirm  extends InterceptedService {
    

    private final String TAG ="RenConfirm";
    

    public RenConfirm() {
        super();

    }
    
    
    

    public class Rsp extends InterceptedServiceRsp<RenConfirmRspData>{
        
        public Rsp(){
            
        }
        
        @Override
        public void processData(Context context){
            Logger.debug(TAG, "processData");
                        
        }
    }
    

    /**
     * Creating a Req runs the base constructor, so token and locale are filled before any data is
     * set.
     */
    public class Req extends InterceptedServiceReq<RenConfirmReqData>{
        public Req(){
        }


        @Override
        public void processData(Context context){
            Logger.debug(TAG, "processData");

        }

    }
    
}
