/*
 * Typed response built from an HttpRsp. After the base fields are initialized, a non-error reply
 * with code 200 is re-parsed through Gson with a ServiceDeserializer registered for this type, and
 * the resulting data is kept; otherwise data stays null. WrapperService sets the wrapperService
 * back-link after construction.
 */
package pl.brarerix.mojeing.communication.service.wrapper.wrapperservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.HttpURLConnection;

import pl.brarerix.mojeing.communication.model.BaseRsp;
import pl.brarerix.mojeing.communication.model.HttpRsp;
import pl.brarerix.mojeing.communication.service.ServiceDeserializer;
import pl.brarerix.mojeing.utils.Logger;

public class WrapperServiceRsp<Data extends WrapperServiceRspData> extends BaseRsp {
	
	Data data;
	/**
	 * Package-private, so only code in this package, such as WrapperService, sets it.
	 */
	IWrapperService wrapperService;
	
	public WrapperServiceRsp(HttpRsp rsp, Class clazz) {
		this.initServiceRsp(rsp);

		// The code is a string, so it is compared with "200"; any other code, or the error flag,
		// skips parsing.
		if (!this.error && this.code != null && this.code.equals(Integer.toString(HttpURLConnection.HTTP_OK))) {
			GsonBuilder gsonBuilder = new GsonBuilder();
			
			// Deserializator obslugujacy wybor RspData.
			ServiceDeserializer serviceDeserializer = new ServiceDeserializer(clazz);
			
			// Rejestracja deserializatora do GSON'a
			gsonBuilder.registerTypeAdapter(WrapperServiceRsp.class, serviceDeserializer);
	
			Gson gson = gsonBuilder.create();
			
			// Parsowanie rzedowego JSONa
			WrapperServiceRsp<Data> inst = gson.fromJson(getRspData(), WrapperServiceRsp.class);
			// Only data is taken from the parsed instance; this object's own base fields come from
			// initServiceRsp.
			this.data = inst.getData();
		
			Logger.debug("WrapperServiceRsp", "initCompleted");

		}
	}
	
	public Data getData() { return data; }
	public IWrapperService getWrapperService() { return wrapperService; }
}
