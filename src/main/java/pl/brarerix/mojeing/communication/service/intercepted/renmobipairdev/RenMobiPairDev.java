/*
 * Device pairing service that processes both sides. Req.processData fills the request with the
 * stored device id, a hex fingerprint of the device id hash, the fixed OS name, the app version
 * and fresh device info, the same values RenMobiPairDevReqData's constructor sets. Rsp.processData
 * saves a non-empty devid from the response, blanks it in the response, resets the activated flag
 * and notifies the current activity. The id saved by a response is the value the next request
 * reads back.
 */
package pl.brarerix.mojeing.communication.service.intercepted.renmobipairdev;

import android.content.Context;

import org.apache.commons.codec.binary.Hex;

import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.communication.model.InfoRsp;
import pl.brarerix.mojeing.communication.service.DevInfo;
import pl.brarerix.mojeing.communication.service.intercepted.interceptedservice.InterceptedService;
import pl.brarerix.mojeing.communication.service.intercepted.interceptedservice.InterceptedServiceReq;
import pl.brarerix.mojeing.communication.service.intercepted.interceptedservice.InterceptedServiceRsp;
import pl.brarerix.mojeing.utils.AppState;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.DatabaseHelper;

public class RenMobiPairDev   extends InterceptedService {
    
    
    
    public RenMobiPairDev() {
        super();
    }
    

    public class Rsp extends InterceptedServiceRsp<RenMobiPairDevRspData>{
        
        public Rsp(){

        }
        
        @Override
        public void processData(Context context){
            
            // A null payload, null devid or empty devid leaves storage, state and the activity
            // untouched.
            if (data != null && data.devid  != null && !data.devid.isEmpty()) {
                // save the id in the internal storage
                String id = data.devid;
                // Saved under DEVICE_ID, the key Req.processData and the data constructor read on
                // the next pairing.
                DatabaseHelper.getInstance(context).saveValue(DatabaseHelper.DEVICE_ID, id);
                // clear the device id field in the response
                data.devid = "";
                // Set before onDevicePaired, so the activity sees activated as false when it is
                // notified.
                AppState.getInstance().setActivated(false);
                MojeINGApplication.getInstance().getCurrentActivity().onDevicePaired();
            }
        }
        
    }
    

    public class Req extends InterceptedServiceReq<RenMobiPairDevReqData>{
        public Req(){

        }


        /**
         * The hook writes into data without a null check, so data must be assigned before it runs.
         */
        @Override
        public void processData(Context context) {

                // get the device id from the internal storage
                data.devid = DatabaseHelper.getInstance(context).getValue(DatabaseHelper.DEVICE_ID);
                // device fingerprint as hex
                String fp = String.valueOf(Hex.encodeHex(AppUtils.getInstance(context).getDeviceIdHash().getBytes()));
                // encodeHex gives two lowercase hex characters per byte; for example, the hash
                // string "ab" gives bytes 0x61 0x62 and the fingerprint "6162".
                data.devfp = fp;
                data.devos = "ANDROID";
                // get the current application version
                data.devappver = InfoRsp.getInstance().appVersion;

                // A new DevInfo replaces the one the data constructor already built.
                data.devinfo = new DevInfo();

        }

    }

    
}
