/*
 * Wraps one RenMobiGetDevInfoRspData response in an event object; the data is stored as given and
 * returned unchanged.
 */
package pl.brarerix.mojeing.communication.event;

import pl.brarerix.mojeing.communication.service.wrapper.renmobigetdevinfo.RenMobiGetDevInfoRspData;

public class DevInfoEvent {

    private RenMobiGetDevInfoRspData devInfoData;

    public DevInfoEvent(RenMobiGetDevInfoRspData data) {
        devInfoData = data;
    }

    public RenMobiGetDevInfoRspData getDevInfoData() {
        return devInfoData;
    }

}
