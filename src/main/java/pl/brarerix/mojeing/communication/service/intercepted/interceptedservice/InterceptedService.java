/*
 * Abstract base holding the shared state of one intercepted service call: the response, the
 * request, the handler, the service name, the context and a callback id. Subclasses add inner Req
 * and Rsp types whose processData hooks act on a call.
 */
package pl.brarerix.mojeing.communication.service.intercepted.interceptedservice;

import android.content.Context;

import pl.brarerix.mojeing.communication.model.BaseRsp;
import pl.brarerix.mojeing.communication.service.ServiceHandler;

public abstract class InterceptedService {
    protected String TAG = "Service";
    protected BaseRsp rsp;
    protected InterceptedServiceReq req;
    protected ServiceHandler serviceHandler;
    protected String serviceName;
    protected Context context;
    protected String callbackId;
    
    
    
    public BaseRsp getRsp(){
        return rsp;
    }

    public String getCallbackId(){
        
        return callbackId;
    }
    
    public ServiceHandler getServiceHandler(){
        
        return serviceHandler;
    }

}
