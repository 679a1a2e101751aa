/*
 * Data of the device-info reply: a market link, a welcome message, a masked login, and the device
 * info that RenMobiReGetDevInfo2 copies into InfoRsp.
 */
package pl.brarerix.mojeing.communication.service.wrapper.renmobiregetdevinfo;

import pl.brarerix.mojeing.communication.service.RenDevInfo;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceRspData;

public class RenMobiReGetDevInfoRspData extends WrapperServiceRspData {
	
	public String marketurl;
	public String welcomemsg;
	public RenDevInfo devinfo;
	public String maskedLogin;
	
}
