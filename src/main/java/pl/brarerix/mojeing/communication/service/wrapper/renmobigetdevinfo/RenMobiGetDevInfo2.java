/*
 * Requests device information with the current activity's language as the locale. When the reply
 * arrives, the returned devInfo is handed to the InfoRsp singleton. The request body itself is
 * built by RenMobiGetDevInfoReqData.
 */
package pl.brarerix.mojeing.communication.service.wrapper.renmobigetdevinfo;

import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.communication.model.InfoRsp;
import pl.brarerix.mojeing.communication.service.ServiceHandler;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperService;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceSubclass;

public class RenMobiGetDevInfo2  extends WrapperService<RenMobiGetDevInfoReqData, RenMobiGetDevInfoRspData> {

    public RenMobiGetDevInfo2(ServiceHandler handler, String msgId) {

        super(handler, msgId, new WrapperServiceSubclass<RenMobiGetDevInfoReqData, RenMobiGetDevInfoRsp, RenMobiGetDevInfoRspData>
        (RenMobiGetDevInfo2.class.getSimpleName(), RenMobiGetDevInfoReqData.class, RenMobiGetDevInfoRsp.class, RenMobiGetDevInfoRspData.class));

        // The language is upper-cased before sending, for example "pl" becomes "PL".
        getReq().locale = (MojeINGApplication.getInstance().getCurrentActivity().getLanguage().toUpperCase());
    }

    @Override
    public void onHandleRsp () {

        // There is no status check here, so whatever devInfo the reply holds, null included, is
        // passed on.
        InfoRsp.getInstance().setRenDevInfo(getRspData().devInfo);
    }
}
