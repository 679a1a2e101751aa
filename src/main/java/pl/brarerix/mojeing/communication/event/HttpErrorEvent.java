/*
 * Holds an HTTP-style error code and message for a JavaScript callback, and renders them either as
 * Gson JSON or through the AppConstants.jsCxhrErrorCallback format, taking the callback id, code
 * and message in that order.
 */
package pl.brarerix.mojeing.communication.event;

import com.google.gson.Gson;

import pl.brarerix.mojeing.AppConstants;

/**
 * Encapsulates an HTTP error reason in string form.
 */
public class HttpErrorEvent extends JsEvent {
    private final String TAG = "HttpErrorEvent";
    private String errorCode;
    private String errorMsg;

    /**
     * Because the field is transient, Gson leaves it out of toJson, while toJsString still passes
     * it as the first format argument.
     */
    private transient String callbackId;

    public HttpErrorEvent(){}

    public HttpErrorEvent(String errCode, String errMsg, String callback){
        errorCode = errCode;
        errorMsg = errMsg;
        callbackId = callback;
    }

    /**
     * The factory methods ignore this instance's fields and return new events: 405 marks an
     * unsupported service, and 500 is used by the other two.
     */
    public HttpErrorEvent createUnsupportedServiceError(String callback){
        return new HttpErrorEvent("405", AppConstants.unsupportedService, callback);
    }

    public HttpErrorEvent createInternalServerError(String callback){
        return new HttpErrorEvent("500", "Internal server error", callback);
    }

    public HttpErrorEvent createHardError(String callback) {
        return new HttpErrorEvent("500", "ERROR", callback);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public synchronized String toJsString() {
        return String.format(AppConstants.jsCxhrErrorCallback, callbackId, errorCode, errorMsg);
    }
}
