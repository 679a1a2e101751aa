/*
 * Typed response for the device-info service that adds nothing; it only passes the HTTP reply and
 * class to WrapperServiceRsp.
 */
package pl.brarerix.mojeing.communication.service.wrapper.renmobiregetdevinfo;

import pl.brarerix.mojeing.communication.model.HttpRsp;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceRsp;

public class RenMobiReGetDevInfoRsp extends WrapperServiceRsp<RenMobiReGetDevInfoRspData> {
	public RenMobiReGetDevInfoRsp(HttpRsp rsp, Class clazz) {
		super(rsp, clazz);
	}
}
