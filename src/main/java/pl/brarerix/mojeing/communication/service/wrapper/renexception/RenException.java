/*
 * Builds a wrapper service that puts a caller-supplied list of error entries into its request
 * body. The reply is parsed as RenExceptionRsp over the base response data type, so no reply
 * fields are read here.
 */
package pl.brarerix.mojeing.communication.service.wrapper.renexception;

import java.util.List;

import pl.brarerix.mojeing.communication.service.ServiceHandler;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperService;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceRspData;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceSubclass;

public class RenException extends WrapperService<RenExceptionReqData, WrapperServiceRspData> {

    public RenException(ServiceHandler handler, String msgId, List<RenExceptionError> errors) {
        super(handler, msgId, new WrapperServiceSubclass<RenExceptionReqData, RenExceptionRsp, WrapperServiceRspData>
        (RenException.class.getSimpleName(), RenExceptionReqData.class, RenExceptionRsp.class, WrapperServiceRspData.class));
        // The list reference is stored as given, so later changes the caller makes to the same
        // list show up in the request data.
        getReqData().errors = errors;
    }
}
