/*
 * This is the response type for the code status call, and its constructor only passes the HTTP
 * response and a class to WrapperServiceRsp.
 */
package pl.brarerix.mojeing.communication.service.wrapper.renblikgetcodests;

import pl.brarerix.mojeing.communication.model.HttpRsp;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceRsp;

public class RenBlikGetCodeStsRsp extends WrapperServiceRsp<RenBlikGetCodeStsRspData> {

    public RenBlikGetCodeStsRsp(HttpRsp httpRsp, Class aClass) {
        super(httpRsp, aClass);
    }
}
