/*
 * Copies a re-get device-info reply into this reply's shape: masked login, device info, welcome
 * message and market URL. A null source leaves all four fields null and writes a debug line.
 */
package pl.brarerix.mojeing.communication.service.wrapper.renmobigetdevinfo;

import pl.brarerix.mojeing.communication.service.RenDevInfo;
import pl.brarerix.mojeing.communication.service.wrapper.renmobiregetdevinfo.RenMobiReGetDevInfoRspData;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceRspData;
import pl.brarerix.mojeing.utils.Logger;

public class RenMobiGetDevInfoRspData extends WrapperServiceRspData {

    /**
     * This tag names RenMobiReGetDevInfoRspData, so debug lines from this class appear under that
     * name.
     */
    private static final String TAG = "RenMobiReGetDevInfoRspData";

    public String maskedLogin;
    public RenDevInfo devInfo;
    public String welcomemsg;
    public String marketurl;

    public RenMobiGetDevInfoRspData (RenMobiReGetDevInfoRspData data) {
        super();
        if (data != null) {
            maskedLogin = data.maskedLogin;
            // In the source the field is called devinfo in lower case, and it is mapped onto
            // devInfo here.
            devInfo = data.devinfo;
            welcomemsg = data.welcomemsg;
            marketurl = data.marketurl;
        }
        else {
            Logger.debug(TAG, "renMobiReGetDevInfoRspData == null");
        }
    }
}
