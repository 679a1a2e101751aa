/*
 * This is the login response type, and it passes the HTTP response and a class to
 * WrapperServiceRsp unchanged.
 */
package pl.brarerix.mojeing.communication.service.wrapper.renlogin;

import pl.brarerix.mojeing.communication.model.HttpRsp;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceRsp;

public class RenLoginRsp extends WrapperServiceRsp<RenLoginRspData> {

    public RenLoginRsp(HttpRsp rsp, Class _class) {
        super (rsp, _class);
    }
}
