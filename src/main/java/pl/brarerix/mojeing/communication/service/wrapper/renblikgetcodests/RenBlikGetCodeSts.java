/*
 * Declares the BLIK code status call as a wrapper service with the default request data. Its reply
 * is parsed as RenBlikGetCodeStsRsp holding RenBlikGetCodeStsRspData, and it adds no handling of
 * its own.
 */
package pl.brarerix.mojeing.communication.service.wrapper.renblikgetcodests;

import pl.brarerix.mojeing.communication.service.ServiceHandler;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperService;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceReqData;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceSubclass;

public class RenBlikGetCodeSts extends WrapperService<WrapperServiceReqData, RenBlikGetCodeStsRspData> {

    public RenBlikGetCodeSts(ServiceHandler handler, String msgId) {
        // The simple class name and the three classes go to WrapperServiceSubclass together, so
        // renaming this class changes the name passed along.
        super(handler, msgId, new WrapperServiceSubclass<WrapperServiceReqData, RenBlikGetCodeStsRsp, RenBlikGetCodeStsRspData>
        (RenBlikGetCodeSts.class.getSimpleName(), WrapperServiceReqData.class, RenBlikGetCodeStsRsp.class, RenBlikGetCodeStsRspData.class));
    }
}
