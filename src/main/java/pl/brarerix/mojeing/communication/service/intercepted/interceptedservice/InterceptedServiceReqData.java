/*
 * Empty base type for request data, with no fields or behaviour.
 */
package pl.brarerix.mojeing.communication.service.intercepted.interceptedservice;

public class InterceptedServiceReqData {
    
    
    public InterceptedServiceReqData(){
        
    }
    
    
}
