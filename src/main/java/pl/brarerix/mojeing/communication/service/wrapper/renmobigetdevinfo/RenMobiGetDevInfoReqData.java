/*
 * Builds the device-info request body entirely in its constructor. It reads the stored device id
 * and signs it together with the current time using HMAC-SHA256, keyed by the device id hash. It
 * then adds the build version and a new DevInfo.
 */
package pl.brarerix.mojeing.communication.service.wrapper.renmobigetdevinfo;

import pl.brarerix.mojeing.communication.model.InfoRsp;
import pl.brarerix.mojeing.communication.service.DevInfo;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceReqData;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.DatabaseHelper;
import pl.brarerix.mojeing.utils.Logger;

public class RenMobiGetDevInfoReqData extends WrapperServiceReqData {

    public String devid;
    public String epoch;
    public String hmac256;
    public String devappver;
    public DevInfo devinfo;

    public RenMobiGetDevInfoReqData() {

        devid = DatabaseHelper.getInstance().getValue(DatabaseHelper.DEVICE_ID);


        // This assumes the stored value is not null, because isEmpty is called on it. An empty id
        // is still signed and sent, but is not cached.
        if (!devid.isEmpty()) {
            AppUtils.currentInstance().setCachedDeviceId(devid);
        }

        // The signed data is the id followed by the millisecond time, for example id "abc" with
        // epoch "1234" gives "abc1234".
        epoch = Long.toString(System.currentTimeMillis());
        String hmacData = devid + epoch;
        String hmacKey = AppUtils.currentInstance().getDeviceIdHash();
        hmac256 = AppUtils.currentInstance().hmacSha256(hmacKey, hmacData);

        Logger.debug("ContentValues", "hmac.length: " + hmac256.length());

        devappver = InfoRsp.getInstance().buildVersion;
        devinfo = new DevInfo();
    }
}
