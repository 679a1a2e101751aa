/*
 * Holds the code status reply, with paydetails kept untyped as Object.
 */
package pl.brarerix.mojeing.communication.service.wrapper.renblikgetcodests;

import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceRspData;

public class RenBlikGetCodeStsRspData extends WrapperServiceRspData {
    public String status;
    public String statusmsg;
    public Object paydetails;
}
