/*
 * Payload of the code-status response; status and statusmsg feed the BlikEvent, and paydetails is
 * typed Object so any JSON shape maps to it.
 */
package pl.brarerix.mojeing.communication.service.intercepted.renblikgetcodests;

import pl.brarerix.mojeing.communication.service.intercepted.interceptedservice.InterceptedServiceRspData;

public class RenBlikGetCodeStsRspData  extends InterceptedServiceRspData {

    public String status;
    public String statusmsg;
    public Object paydetails;


        public RenBlikGetCodeStsRspData(){
            
        }
}
