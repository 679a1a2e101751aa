/*
 * Request envelope serialized to JSON by toJson. It holds the typed request data, built
 * reflectively from the class WrapperService passes in, plus trace, token and locale. The
 * constructor fills the locale from the current activity's language and takes the cached token
 * unless the data class name matches one of two AppConstants names. processData is an empty hook.
 */
package pl.brarerix.mojeing.communication.service.wrapper.wrapperservice;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.InvocationTargetException;

import pl.brarerix.mojeing.AppConstants;
import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.Logger;

public class WrapperServiceReq {
	protected WrapperServiceReqData data;
	public String trace = "";
	public String token;
	public String locale = "PL";
	
	private static final String TAG = "WrapperServiceReq";
	
	/**
	 * Data is built first, so its constructor, such as the device-info HMAC, runs before the token
	 * and locale are read.
	 */
	public WrapperServiceReq(Class dataClass) {
		this.reflectNewData(dataClass);
		
		if (MojeINGApplication.getInstance().getCurrentActivity() != null) {
			// Uppercased, so a language of pl becomes PL; without a current activity the default
			// PL is kept.
			this.locale = MojeINGApplication.getInstance().getCurrentActivity().getLanguage().toUpperCase();
		} else {
			this.locale = "PL";
		}
		
		// The request data class name is compared here, not the service name; for the two listed
		// names the token stays null.
		if (!(dataClass.getSimpleName().equals(AppConstants.renmobigetdevinfo) ||
				dataClass.getSimpleName().equals(AppConstants.renmobigetrate2))) {
			this.token = AppUtils.currentInstance().getCachedToken();
		}

		
	}
	
	/**
	 * Needs a public no-argument constructor. On failure the error is only logged and data stays
	 * null, so getReqData then returns null.
	 */
	private void reflectNewData(Class dataClass) {
		try {
				this.data = (WrapperServiceReqData)dataClass.
						   getConstructor().
						   newInstance();
			} catch (NoSuchMethodException e) {
				Logger.error(TAG, "NoSuchMethodException", e);
			} catch (IllegalAccessException e) {
				Logger.error(TAG, "IllegalAccessException", e);
			} catch (InstantiationException e) {
				Logger.error(TAG, "InstantiationException", e);	
			} catch (InvocationTargetException e) {
				Logger.error(TAG, "InvocationTargetException", e);
			}
		
		Logger.debug(TAG, "utworzono obiekt data");
	}
	
	/**
	 * Serializes the whole envelope, including data, trace and locale; Gson skips the static TAG
	 * and by default omits a null token.
	 */
	public String toJson() {
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.toJson(this);
	}

	public void processData(Context context) {
		// overridable
	}
}
