/*
 * Generic response envelope that adds a typed data payload to BaseRsp, with a processData hook for
 * subclasses.
 */
package pl.brarerix.mojeing.communication.service.intercepted.interceptedservice;

import android.content.Context;

import pl.brarerix.mojeing.communication.model.BaseRsp;

public class InterceptedServiceRsp<Data extends InterceptedServiceRspData> extends BaseRsp{
    public Data data;

    public InterceptedServiceRsp(){
        
    }

    /**
     * The default does nothing, so a response type without an override leaves its data untouched.
     */
    public void processData(Context context){
        
    }

}
