/*
 * Device-info service that wires its request, response and data classes into WrapperService. Once
 * WrapperService has seen an OK status, it publishes the returned device info to the InfoRsp
 * singleton.
 */
package pl.brarerix.mojeing.communication.service.wrapper.renmobiregetdevinfo;

import pl.brarerix.mojeing.communication.model.InfoRsp;
import pl.brarerix.mojeing.communication.service.ServiceHandler;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperService;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceSubclass;

public class RenMobiReGetDevInfo2 extends WrapperService<RenMobiReGetDevInfoReqData, RenMobiReGetDevInfoRspData> {
	public RenMobiReGetDevInfo2(ServiceHandler serviceHandler, String callbackId) {
		super(serviceHandler, callbackId, new WrapperServiceSubclass<>(RenMobiReGetDevInfo2.class.getSimpleName(), RenMobiReGetDevInfoReqData.class,
				RenMobiReGetDevInfoRsp.class,
				RenMobiReGetDevInfoRspData.class));
	}
	
	/**
	 * Runs only from reflectNewRsp after the status check passes, so an error reply leaves the
	 * stored device info unchanged.
	 */
	@Override
	public void onHandleRsp() {
		InfoRsp.getInstance().setRenDevInfo(this.getRspData().devinfo);
	}
}
