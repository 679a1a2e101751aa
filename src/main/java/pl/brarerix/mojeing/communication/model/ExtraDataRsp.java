/*
 * Copies the welcome message and market URL from device-info response data into a result; data
 * must not be null.
 */
package pl.brarerix.mojeing.communication.model;

import pl.brarerix.mojeing.communication.service.wrapper.renmobigetdevinfo.RenMobiGetDevInfoRspData;

public class ExtraDataRsp extends ResultRsp
{
    public ExtraDataRsp(RenMobiGetDevInfoRspData data)
    {
        this.welcomeMsg = data.welcomemsg;
        this.marketUrl = data.marketurl;
    }

    public String welcomeMsg;
    public String marketUrl;
}
