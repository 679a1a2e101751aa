/*
 * Confirmation response payload; mode and docId are mapped from the response JSON, and
 * RenConfirm.Rsp does not act on them.
 */
package pl.brarerix.mojeing.communication.service.intercepted.renconfirm;

import pl.brarerix.mojeing.communication.service.intercepted.interceptedservice.InterceptedServiceRspData;

public class RenConfirmRspData  extends InterceptedServiceRspData {


        public String mode;
        public String docId;
        
        
        public RenConfirmRspData(){
            
        }
}
