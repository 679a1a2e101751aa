package pl.brarerix.mojeing.communication.service.wrapper.renlogin;

import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceRspData;

public class RenLoginRspData extends WrapperServiceRspData {

    public Object data;

    /**
     * token goes to setCachedToken after an OK login, while data stays untyped.
     */
    public String token;
}
