/*
 * Pairing request payload whose constructor fills every field except pairname: the stored device
 * id, a hex fingerprint of the device id hash, the fixed OS name, the app version and a new
 * DevInfo. It reaches the singletons through accessors that take no context.
 */
package pl.brarerix.mojeing.communication.service.intercepted.renmobipairdev;

import org.apache.commons.codec.binary.Hex;

import pl.brarerix.mojeing.communication.model.InfoRsp;
import pl.brarerix.mojeing.communication.service.DevInfo;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceReqData;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.DatabaseHelper;

public class RenMobiPairDevReqData    extends WrapperServiceReqData {

     /**
      * Left unset by the constructor, so the caller supplies the pairing name.
      */
     public String pairname;

    // device id stored in local db
    public String devid;

    // device fingerprint
    public String devfp;

    // device operating system
    public String devos;

    // mobile application version
    public String devappver;

    // additional device info
    public DevInfo devinfo;

    public RenMobiPairDevReqData(){

        // Reads the id that a previous pairing response saved under DEVICE_ID.
        devid = DatabaseHelper.getInstance().getValue(DatabaseHelper.DEVICE_ID);
        // Hex of the hash string's bytes: a hash "ab" becomes "6162".
        devfp = String.valueOf(Hex.encodeHex(AppUtils.currentInstance().getDeviceIdHash().getBytes()));
        devos = "ANDROID";
        devappver = InfoRsp.getInstance().appVersion;
        devinfo = new DevInfo();

        
    }
}
