/*
 * Builds a fixed-shape error response and hands it to a JavaScript callback as Gson JSON inside
 * the AppConstants.jsWrapperCallback format.
 */
package pl.brarerix.mojeing.communication.event;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import pl.brarerix.mojeing.AppConstants;

public class NativeErrorEvent extends JsEvent {
    private String errorCode;
    private String errorMsg;
    private boolean error;
    private String rspObjVersion;

    /**
     * Because the field is transient, the callback id stays out of the JSON and is used only as
     * the first format argument.
     */
    private transient String callbackId;

    public NativeErrorEvent(String errCode, String errMsg, String callback) {
        errorCode = errCode;
        errorMsg = errMsg;
        // Every instance has error set to true and the version fixed at 0.0.1.
        error = true;
        rspObjVersion = "0.0.1";
        callbackId = callback;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public synchronized String toJsString() {
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(this);
        return String.format(AppConstants.jsWrapperCallback, callbackId, json);
    }
}
