/*
 * Sends wrapper service requests as POST calls to the server's /rest/ endpoint and routes each
 * reply back to its service. Each public ren* method builds a WrapperService, some only after a
 * rights check. invokeService stores that service under a soft id, then hands an XhrRequestData to
 * a new HttpInvoker with this object as the listener. The success and error callbacks look the
 * service up by the reply's id, let it handle the response, notify its ServiceHandler, and remove
 * it from the pending map. One lazily created instance holds the counter, the pending map and the
 * shared headers.
 */
package pl.brarerix.mojeing.communication.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.security.SecureRandom;

import org.greenrobot.eventbus.EventBus;

import pl.brarerix.mojeing.AppConstants;
import pl.brarerix.mojeing.BaseActivity;
import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.communication.event.NativeEvent;
import pl.brarerix.mojeing.communication.http.HttpInvocationListener;
import pl.brarerix.mojeing.communication.http.HttpInvoker;
import pl.brarerix.mojeing.communication.model.HttpRsp;
import pl.brarerix.mojeing.communication.model.InfoRsp;
import pl.brarerix.mojeing.communication.model.XhrRequestData;
import pl.brarerix.mojeing.communication.service.wrapper.renblikgetcodests.RenBlikGetCodeSts;
import pl.brarerix.mojeing.communication.service.wrapper.renchecklogin.RenCheckLogin;
import pl.brarerix.mojeing.communication.service.wrapper.renexception.RenException;
import pl.brarerix.mojeing.communication.service.wrapper.renexception.RenExceptionError;
import pl.brarerix.mojeing.communication.service.wrapper.renlogin.RenLogin;
import pl.brarerix.mojeing.communication.service.wrapper.renmobigetdevinfo.RenMobiGetDevInfo2;
import pl.brarerix.mojeing.communication.service.wrapper.renmobigetrate.RenMobiGetRate2;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperService;
import pl.brarerix.mojeing.utils.AppState;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.DatabaseHelper;
import pl.brarerix.mojeing.utils.Logger;

public class ServiceInvoker implements HttpInvocationListener {

	private final static String TAG = "ServiceInvoker";
	
	private String restUrl;
	/**
	 * Supplies soft ids for calls that come without a caller id; the first generated id is 1.
	 */
	private int counter;
	/**
	 * Pending calls keyed by soft id, each kept until its success or error callback arrives. A new
	 * call under an id that is still pending replaces the earlier entry.
	 */
	private Map<String, WrapperService> requests;
	/**
	 * Built once, so every request from this instance carries the same random X-Wolf-Protection
	 * value.
	 */
	private Map<String, Object> headers;
	private Context context;
	private String httpMethod;
	
	private static ServiceInvoker serviceInvoker = null;
	
	/**
	 * The context from the first call is kept, and contexts passed on later calls are ignored.
	 */
	public static ServiceInvoker getInstance(Context context) {
		if (serviceInvoker == null) {
			serviceInvoker = new ServiceInvoker(context);
		}
		return serviceInvoker;
	}
	
	private ServiceInvoker(Context context) {
		this.context = context;
		// The server URL is read only once, so a later change in AppUtils does not reach this
		// instance.
		String baseUrl = AppUtils.getInstance(context).getServerUrl();
		this.restUrl = baseUrl + "/rest/";
		this.requests = new HashMap<String, WrapperService>();
		this.counter = 0;
		this.headers = new HashMap<String, Object>();
		SecureRandom randomGenerator = new SecureRandom();
		headers.put("X-Wolf-Protection", randomGenerator.nextDouble());
		headers.put("Content-Type", "application/json");
		httpMethod = "POST";
	}
	
	
	
	
	/**
	 * Reports a wrapper-side error by sending a RenException that carries one error with code
	 * WRAPPER_ANDROID and the given message.
	 */
	public void renException(ServiceHandler serviceHandler, String id, String message) {
		Logger.debug(TAG, "------------------- renException ");
		
		RenExceptionError exception = new RenExceptionError();
		exception.code = "WRAPPER_ANDROID";
		exception.data = message;
		
		List<RenExceptionError> exceptions = new ArrayList<RenExceptionError>();
		exceptions.add(exception);
		
		WrapperService service = new RenException(serviceHandler, id, exceptions);
		invokeService(service);
	}
	
	
	public void renBlikGetCodeSts(ServiceHandler serviceHandler, String id) {
		Logger.debug(TAG, "------------------- renBlikGetCodeSts ");
		WrapperService service;
		// Without the BLIKFAST right, no request is sent; a failure event for the id is posted on
		// the default EventBus instead.
		if (isOnRightsList(AppConstants.RIGHT_BLIKFAST)) {
			service = new RenBlikGetCodeSts(serviceHandler, id);
			invokeService(service);
		} else {
			EventBus.getDefault().post(new NativeEvent().createOperationFailedEvent(id));
		}
	}
	
	/**
	 * Returns whether a request was sent: true when either the account or the card rate right is
	 * granted, and false otherwise, with no event posted.
	 */
	public boolean renMobiGetRate(ServiceHandler serviceHandler, String id){
		Logger.debug(TAG, "------------------- getRate ");
		WrapperService service;
		if (isOnRightsList(AppConstants.RIGHT_GET_RATE_ACCT) || isOnRightsList(AppConstants.RIGHT_GET_RATE_CARD)) {
			service = new RenMobiGetRate2(serviceHandler, id);
			invokeService(service);
			return true;
		} else {
			return false;
		}
	}
	
	public void renMobiGetDevInfo(ServiceHandler serviceHandler, String id) {
		Logger.debug(TAG, "------------------- getDevInfo");
		WrapperService service;
		String deviceid = DatabaseHelper.getInstance(context).getValue(DatabaseHelper.DEVICE_ID);
		// A stored device id leads to clearing cookies and sending the request under the caller's
		// id rather than a counter id. Without one, the app state is reset, marked as activated,
		// and the current activity is asked through JS to navigate to activation.
		if (deviceid != null && !deviceid.isEmpty()) {
			AppUtils.getInstance(context).clearCookies();
			service = new RenMobiGetDevInfo2(serviceHandler, id);
			invokeService(service, id);
		} else {
			AppState.getInstance().setStateNone();
			BaseActivity mainAct = MojeINGApplication.getInstance().getCurrentActivity();
			AppState.getInstance().setActivated(true);
			mainAct.callJsOnNavigateNativeAsync(AppConstants.NATIVE_NAVIGATION_ACTIVATION, null);
		}
	}
	
	public void renCheckLogin(ServiceHandler serviceHandler, String id) {
		Logger.debug(TAG, "------------------- SPEEDTEST renCheckLogin ");
		WrapperService service;
		service = new RenCheckLogin(serviceHandler, id);
		invokeService(service);
	}
	
	/**
	 * Rebuilds the password from a mask. Each '+' position takes the password character at the
	 * same index, and any other position takes the next pinPassword character in turn. For
	 * example, mask "+-+-" with password "abcd" and pin "XY" gives "aXcY". The result and the
	 * nonce go to AppUtils.hmac with HmacSHA1, and that value is sent as a RenLogin of type M.
	 */
	public void renLogin(ServiceHandler serviceHandler, String id, String nonce, String password, String mask, String pinPassword) {
		StringBuilder passwordBuffer = new StringBuilder();
		int idx = 0;
		for (int i = 0; i < mask.length(); i++) {
			if (mask.charAt(i) == '+') {
				passwordBuffer.append(password.charAt(i));
			} else {
				passwordBuffer.append(pinPassword.charAt(idx));
				idx++;
			}
		}
		String passwordReal = passwordBuffer.toString();
		String passwordWithNonce = AppUtils.getInstance(context).hmac(nonce, passwordReal, "HmacSHA1");
		WrapperService service = new RenLogin(serviceHandler, id, "M", passwordWithNonce);
		invokeService(service);
	}
	
	
	
	private void invokeService(WrapperService service) {
		invokeService(service, null);
	}
	
	/**
	 * A null id draws the next counter value as the soft id. The soft id keys the pending map and
	 * travels inside XhrRequestData, so the reply can be matched back to its service.
	 */
	private void invokeService(WrapperService service, String id) {
		String softId;
		if (id == null) {
			this.counter++;
			softId = Integer.toString(this.counter);
		} else {
			softId = id;
		}
		this.requests.put(softId, service);

		String reqData = service.getReq().toJson();;           
		String url = restUrl + service.getServiceName();
		XhrRequestData data = new XhrRequestData(softId, httpMethod, url, headers, reqData);

		HttpInvoker httpInvoker = new HttpInvoker(this.context, this);
		httpInvoker.send(data);

	}
	
	
	@Override
	public void httpInvocationSuccess(HttpRsp httpRsp) {
		Logger.debug(TAG, "------------------- success id: " + httpRsp.getId());
		WrapperService service = requests.get(httpRsp.getId());
		if (service != null) {
			service.handle(httpRsp);
			ServiceHandler serviceHandler = service.getServiceHandler();
			if (serviceHandler != null) {
				service.getServiceHandler().handle(service);
			}
		} 
		requests.remove(httpRsp.getId());
    }
	

	@Override
	public void httpInvocationError(HttpRsp httpRsp) {
		WrapperService service = requests.get(httpRsp.getId());
		if (service != null) {
			service.handleError(httpRsp);
			if (service.getServiceHandler() != null) {
				service.getServiceHandler().handle(service);
			}
		} 
		requests.remove(httpRsp.getId());

	}
	
	
	 /**
	  * True only when the rights map exists and the value stored for the key equals RIGHT_TRUE. A
	  * missing map or a missing key counts as not granted.
	  */
	 public boolean isOnRightsList(String key) {
		 boolean status = false;
		 if (InfoRsp.getInstance().getRights() != null) {
			 String t = InfoRsp.getInstance().getRights().get(key);
			 if (t != null && t.equals(AppConstants.RIGHT_TRUE)) {
				 status = true;
			 }
		 }
		 return status;
	 }
}
