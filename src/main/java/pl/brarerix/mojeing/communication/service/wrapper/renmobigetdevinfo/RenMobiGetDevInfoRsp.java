/*
 * This is the device-info response type, and it only forwards the HTTP response and a class to
 * WrapperServiceRsp.
 */
package pl.brarerix.mojeing.communication.service.wrapper.renmobigetdevinfo;

import pl.brarerix.mojeing.communication.model.HttpRsp;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceRsp;

public class RenMobiGetDevInfoRsp extends WrapperServiceRsp<RenMobiGetDevInfoRspData> {
    public RenMobiGetDevInfoRsp(HttpRsp rsp, Class theClass){
        super (rsp, theClass);
    }
}
