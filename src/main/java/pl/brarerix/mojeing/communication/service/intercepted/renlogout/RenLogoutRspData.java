/*
 * Logout response payload holding a single url; RenLogout declares no response handler that reads
 * it.
 */
package pl.brarerix.mojeing.communication.service.intercepted.renlogout;

import pl.brarerix.mojeing.communication.service.intercepted.interceptedservice.InterceptedServiceRspData;

public class RenLogoutRspData   extends InterceptedServiceRspData {

    public String url;

        public RenLogoutRspData(){
            
        }
}
