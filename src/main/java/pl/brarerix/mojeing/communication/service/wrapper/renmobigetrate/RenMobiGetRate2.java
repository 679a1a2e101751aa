/*
 * Binds the rate request, response and response-data classes into a WrapperService without
 * overriding onHandleRsp, so a successful reply is only parsed and kept as rspData on the service.
 */
package pl.brarerix.mojeing.communication.service.wrapper.renmobigetrate;

import pl.brarerix.mojeing.communication.service.ServiceHandler;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperService;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceSubclass;

public class RenMobiGetRate2 extends WrapperService<RenMobiGetRateReqData, RenMobiGetRateRspData> {
	public RenMobiGetRate2(ServiceHandler serviceHandler, String callbackId) {
		// The simple class name becomes the service name, which WrapperService lowercases to
		// renmobigetrate2 and also uses as its log tag.
		super(serviceHandler, callbackId, new WrapperServiceSubclass<RenMobiGetRateReqData, RenMobiGetRateRsp, RenMobiGetRateRspData>(RenMobiGetRate2.class.getSimpleName(), RenMobiGetRateReqData.class,
				RenMobiGetRateRsp.class,
				RenMobiGetRateRspData.class));
	}
}
