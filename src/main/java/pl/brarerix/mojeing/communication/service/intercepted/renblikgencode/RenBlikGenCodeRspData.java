/*
 * Payload of the code-generation response; RenBlikGenCode.Rsp in the same package reads expiry and
 * pool from these package-private fields.
 */
package pl.brarerix.mojeing.communication.service.intercepted.renblikgencode;

import pl.brarerix.mojeing.communication.service.intercepted.interceptedservice.InterceptedServiceRspData;

public class RenBlikGenCodeRspData  extends InterceptedServiceRspData {

    String code;
    String expiry;
    String pool;

        public RenBlikGenCodeRspData(){
            
        }
}
