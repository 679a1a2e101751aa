/*
 * A Gson deserializer that ignores the declared target type. It maps each JSON object onto the
 * class given at construction, logs that class's simple name, and casts the result to
 * WrapperServiceRsp. This lets one registration serve many reply classes, each with its own
 * deserializer instance.
 */
package pl.brarerix.mojeing.communication.service;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceRsp;
import pl.brarerix.mojeing.utils.Logger;

public class ServiceDeserializer implements JsonDeserializer<WrapperServiceRsp> {

	private Class clazz;
	
	public ServiceDeserializer(Class clazz) {
		this.clazz = clazz;
	}
	
    @Override
    @SuppressWarnings("unchecked")
	public WrapperServiceRsp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)  {  
        // getAsJsonObject throws if the element is not a JSON object, for example an array or a
        // primitive.
        JsonObject jsonObject = json.getAsJsonObject();  

        Logger.debug("ContentValues", "deserializacja do klasy: " + clazz.getSimpleName());

        // If clazz is not a WrapperServiceRsp subtype, the cast fails here at runtime.
        return (WrapperServiceRsp) context.deserialize(jsonObject, clazz);  
    }   
}
