/*
 * This is the check-login response type, and it hands the HTTP response and a class straight to
 * WrapperServiceRsp.
 */
package pl.brarerix.mojeing.communication.service.wrapper.renchecklogin;

import pl.brarerix.mojeing.communication.model.HttpRsp;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceRsp;

public class RenCheckLoginRsp extends WrapperServiceRsp<RenCheckLoginRspData> {
    public RenCheckLoginRsp(HttpRsp rsp, Class theClass) {
        super(rsp, theClass);
    }
}
