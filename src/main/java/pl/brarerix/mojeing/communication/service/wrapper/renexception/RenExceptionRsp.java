/*
 * This is the response type for RenException, typed over the plain WrapperServiceRspData, since
 * this call defines no reply fields.
 */
package pl.brarerix.mojeing.communication.service.wrapper.renexception;

import pl.brarerix.mojeing.communication.model.HttpRsp;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceRsp;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceRspData;

public class RenExceptionRsp extends WrapperServiceRsp<WrapperServiceRspData> {
    public RenExceptionRsp(HttpRsp rsp, Class theClass) {
        super(rsp, theClass);
    }
}
