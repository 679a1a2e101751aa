/*
 * Typed response for the rate service that adds nothing; WrapperServiceRsp parses its data only
 * for a non-error reply with code 200.
 */
package pl.brarerix.mojeing.communication.service.wrapper.renmobigetrate;

import pl.brarerix.mojeing.communication.model.HttpRsp;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceRsp;

public class RenMobiGetRateRsp extends WrapperServiceRsp<RenMobiGetRateRspData> {
	public RenMobiGetRateRsp(HttpRsp rsp, Class clazz) {
		super(rsp, clazz);
	}
	
}
