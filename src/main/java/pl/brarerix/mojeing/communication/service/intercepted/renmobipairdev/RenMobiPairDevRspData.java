/*
 * Pairing response payload; devid is the new device id, which RenMobiPairDev.Rsp stores and then
 * blanks in place.
 */
package pl.brarerix.mojeing.communication.service.intercepted.renmobipairdev;

import pl.brarerix.mojeing.communication.service.intercepted.interceptedservice.InterceptedServiceRspData;

public class RenMobiPairDevRspData    extends InterceptedServiceRspData {

     public String devid;


        public RenMobiPairDevRspData(){
            
        }
}
