/*
 * Declares the check-login call as a wrapper service with the default request data. Its reply is
 * parsed as RenCheckLoginRsp holding RenCheckLoginRspData, and all behaviour comes from
 * WrapperService.
 */
package pl.brarerix.mojeing.communication.service.wrapper.renchecklogin;

import pl.brarerix.mojeing.communication.service.ServiceHandler;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperService;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceReqData;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceSubclass;

public class RenCheckLogin extends WrapperService<WrapperServiceReqData, RenCheckLoginRspData> {

    public RenCheckLogin(ServiceHandler handler, String msgId) {
        // This class's simple name is passed to WrapperServiceSubclass, so renaming the class
        // changes that name.
        super(handler, msgId, new WrapperServiceSubclass<WrapperServiceReqData, RenCheckLoginRsp, RenCheckLoginRspData>
        (RenCheckLogin.class.getSimpleName(), WrapperServiceReqData.class, RenCheckLoginRsp.class, RenCheckLoginRspData.class));
    }
}
