/*
 * Login response payload; token is the value cached on success, and data keeps the rest as an
 * untyped object.
 */
package pl.brarerix.mojeing.communication.service.intercepted.renlogin;

import pl.brarerix.mojeing.communication.service.intercepted.interceptedservice.InterceptedServiceRspData;

public class RenLoginRspData    extends InterceptedServiceRspData {

    public Object data;
    public String token;

        public RenLoginRspData(){
            
        }
}
