/*
 * Generic base for one wrapped backend call. The constructor takes the class triple from a
 * WrapperServiceSubclass and builds the request, and handle or handleError later turns the HTTP
 * reply into a typed response by reflection. A reply whose status is OK goes to onHandleRsp, which
 * subclasses override. Anything else, or a failed reflective build, goes to onHandleError, which
 * attaches a parsed or default error result to the response. The rsp and rspData fields are
 * replaced on each reply and read through the getters.
 */
package pl.brarerix.mojeing.communication.service.wrapper.wrapperservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.InvocationTargetException;

import pl.brarerix.mojeing.communication.model.BaseRsp;
import pl.brarerix.mojeing.communication.model.HttpResultRsp;
import pl.brarerix.mojeing.communication.model.HttpRsp;
import pl.brarerix.mojeing.communication.service.ServiceHandler;
import pl.brarerix.mojeing.utils.Logger;

public class WrapperService<ReqData extends WrapperServiceReqData, RspData extends WrapperServiceRspData> implements IWrapperService {
	protected String TAG = "WrapperService";
	protected String serviceName;
	protected ServiceHandler serviceHandler;
	protected String callbackId;
	
	protected WrapperServiceReq req;
	protected WrapperServiceRsp rsp;
	protected RspData rspData;
	
	protected Class<WrapperServiceRsp> clazzRsp;
    protected Class<ReqData> clazzReqData;
    protected Class<RspData> clazzRspData;
	
    /**
     * With a null descriptor, the service name, the tag, the classes and req all stay null, so
     * getReqData and handle then fail.
     */
    public WrapperService(ServiceHandler serviceHandler, String callbackId, WrapperServiceSubclass wrapperServiceSubclass) {
		this.serviceHandler = serviceHandler;
		this.callbackId = callbackId;
		if (wrapperServiceSubclass != null) {
			// For example, RenMobiReGetDevInfo2 yields renmobiregetdevinfo2, which also replaces
			// the default log tag.
			this.serviceName = wrapperServiceSubclass.getServiceName().toLowerCase();
			this.TAG = this.serviceName;
			this.clazzRsp = wrapperServiceSubclass.getRspClass();
			this.clazzReqData = wrapperServiceSubclass.getReqDataClass();
			this.clazzRspData = wrapperServiceSubclass.getRspDataClass();
			this.req = new WrapperServiceReq(this.clazzReqData);
		}
	}
    
    /**
     * Expects an HttpRsp; any other BaseRsp throws ClassCastException at this cast.
     */
    public void handle(BaseRsp baseRsp) {
    	HttpRsp rsp = (HttpRsp)baseRsp;
    	reflectNewRsp(rsp);
    }
    
    /**
     * The response class is looked up by its public (HttpRsp, Class) constructor, and the response
     * class itself is passed as that Class argument, which WrapperServiceRsp hands to
     * ServiceDeserializer.
     */
    private void reflectNewRsp(HttpRsp rsp) {
    	try {
    		
				this.rsp = clazzRsp.
						   getConstructor(HttpRsp.class, Class.class).
						   newInstance(rsp, clazzRsp);
				
				// The back-link is set only after construction, so WrapperServiceRsp's constructor
				// cannot reach its service.
				this.rsp.wrapperService = this;
				// Null when the reply was not a non-error 200, because WrapperServiceRsp then
				// skips parsing the data.
				this.rspData = (RspData)this.rsp.getData();
				
				// Status is compared with the literal OK, case-sensitively; any other value,
				// including null, takes the error path.
				if (this.getRsp() != null && this.getRsp().getStatus() != null && "OK".equals(this.getRsp().getStatus())) {
					this.onHandleRsp();
				} else {
					this.onHandleError(rsp, this.clazzRsp);
				}
			} catch (NoSuchMethodException e) {
				Logger.error(TAG, "NoSuchMethodException", e);
				this.onHandleError(rsp, this.clazzRsp);
			} catch (IllegalAccessException e) {
				Logger.error(TAG, "IllegalAccessException", e);
				this.onHandleError(rsp, this.clazzRsp);
			} catch (InstantiationException e) {
				Logger.error(TAG, "InstantiationException", e);	
				this.onHandleError(rsp, this.clazzRsp);
			} catch (InvocationTargetException e) {
				Logger.error(TAG, "InvocationTargetException", e);
				this.onHandleError(rsp, this.clazzRsp);
			}
		
		Logger.debug(TAG, "utworzono obiekt rsp");
    }
	
	/**
	 * Takes the same path as handle, so an HTTP error reply is still wrapped, and its status
	 * decides between onHandleRsp and onHandleError.
	 */
	public void handleError(HttpRsp rsp) {
		reflectNewRsp(rsp);
	}
	
	public String getServiceName() { return serviceName; }
	public String getCallbackId() { return callbackId; }
	public ServiceHandler getServiceHandler() { return serviceHandler; }
	
	@Override
	public WrapperServiceReq getReq() { return req; }
	@Override
	public ReqData getReqData() { return clazzReqData.cast(req.data); }
	@Override
	public WrapperServiceRsp getRsp() { return clazzRsp.cast(rsp); }
	@Override
	public RspData getRspData() { return rspData; }
	@Override
	public Class getReqDataClass() { return clazzReqData; }
	@Override
	public Class getRspDataClass() { return clazzRspData; }
	@Override
	public Class getRspClass() { return clazzRsp; }
	
	/**
	 * Success hook that does nothing in the base, so a service without an override only keeps
	 * rspData.
	 */
	public void onHandleRsp() {
					
	}
	
	/**
	 * The clazz argument is not read here.
	 */
	public void onHandleError(HttpRsp rsp, Class clazz) {
		//fallback error message
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();

		HttpResultRsp fallbackError;
		try {
			// Reads the raw reply body as a generic HttpResultRsp, so the server's own message,
			// code and status are kept when present.
			fallbackError = gson.fromJson(rsp.getRspData(), HttpResultRsp.class);
		} catch (Exception e) {
			// ciezszy blad
			Logger.debug(TAG,"grubszy blad, dajemy domyslny error");
			fallbackError = createHardErrorRsp();
		}
		// Gson returns null for an empty body, which also falls back to the default error.
		if (fallbackError == null)
			fallbackError = createHardErrorRsp();
		
		// without a response (its construction failed) the handler gets none
		if (getRsp() != null)
			getRsp().setResult(fallbackError);
	}
	
	/**
	 * Default used when the body yields nothing usable: an empty message, code 0 and status ERROR.
	 */
	private HttpResultRsp createHardErrorRsp() {
		HttpResultRsp fallbackError = new HttpResultRsp();
		fallbackError.msg = "";
		fallbackError.code = "0";
		fallbackError.status = "ERROR";
		Logger.debug(TAG,"error gotowy");
		return fallbackError;
	}
}
