/*
 * Builds the device-info request in its constructor: it reads the device id, stamps the current
 * time, signs id plus time with HMAC-SHA256, and attaches the app build version and a fresh
 * DevInfo. WrapperServiceReq creates it reflectively through the public no-argument constructor.
 */
package pl.brarerix.mojeing.communication.service.wrapper.renmobiregetdevinfo;

import pl.brarerix.mojeing.communication.model.InfoRsp;
import pl.brarerix.mojeing.communication.service.DevInfo;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceReqData;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.DatabaseHelper;
import pl.brarerix.mojeing.utils.Logger;

public class RenMobiReGetDevInfoReqData extends WrapperServiceReqData {
	
	public String devid;
	public DevInfo devinfo;
	public String devappver;
	public String epoch;
	public String hmac256;
	
	public RenMobiReGetDevInfoReqData() {
		this.devid = DatabaseHelper.getInstance().getValue(DatabaseHelper.DEVICE_ID);
		
		// The cached device id is set only for a non-empty device id.
		if (!devid.isEmpty()) {
			AppUtils.currentInstance().setCachedDeviceId(devid);
		}
		//generate HMac[ espoch offset + DeviceIdAPPid]
		this.epoch = Long.toString(System.currentTimeMillis());
		// The HMAC input is plain concatenation with no separator, e.g. devid "abc" and epoch
		// "123" give "abc123".
		String dataHmac = devid + epoch;
		
		// The key is a local value taken from AppUtils, not a field, so it is not part of the
		// serialized request; only devid, epoch and the resulting hmac256 are.
		String hmacKey = AppUtils.currentInstance().getDeviceIdHash();
		hmac256 = AppUtils.currentInstance().hmacSha256(hmacKey, dataHmac);
		Logger.debug("ContentValues", "hmac.length: " + hmac256.length());
		
		
		this.devappver = InfoRsp.getInstance().buildVersion;
		
		
		this.devinfo = new DevInfo();
	}
}
