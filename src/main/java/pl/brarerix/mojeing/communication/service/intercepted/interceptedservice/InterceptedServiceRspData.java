/*
 * Base type for response payloads; it inherits ResultRsp and adds no fields.
 */
package pl.brarerix.mojeing.communication.service.intercepted.interceptedservice;

import pl.brarerix.mojeing.communication.model.ResultRsp;

public class InterceptedServiceRspData extends ResultRsp {
    

    
    
    public InterceptedServiceRspData(){
        
    }
}
