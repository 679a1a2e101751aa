/*
 * Carries a native operation's outcome back to JavaScript. The id, error flag, code, message,
 * version and any result object are serialized with Gson, escaped by JsEscaper and placed,
 * together with the callback id, into the AppConstants.jsWrapperCallback format. The factory
 * methods build an event from a BaseRsp or as a fixed success or failure, and each sets the
 * callback id that toJsString later uses.
 */
package pl.brarerix.mojeing.communication.event;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import pl.brarerix.mojeing.AppConstants;
import pl.brarerix.mojeing.communication.model.BaseRsp;
import pl.brarerix.mojeing.communication.model.HttpRsp;
import pl.brarerix.mojeing.communication.model.OperationRsp;
import pl.brarerix.mojeing.utils.JsEscaper;

public class NativeEvent extends JsEvent {
    private String id;

    private String errorCode;

    private String errorMsg;

    private String rspObjVersion;

    private boolean error;

    /**
     * Can be any object Gson can serialize; it appears as a nested JSON value under result.
     */
    private Object result;

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    /**
     * Because the field is transient, it stays out of the JSON body and only names the callback in
     * toJsString.
     */
    private transient String callbackId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getRspObjVersion() {
        return rspObjVersion;
    }

    public void setRspObjVersion(String rspObjVersion) {
        this.rspObjVersion = rspObjVersion;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public synchronized String toJsString() {
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(this);
        // Escaping runs after serialization, so the finished JSON text is what gets embedded in
        // the formatted script string.
        json = JsEscaper.getInstance().escape(json);
        return String.format(AppConstants.jsWrapperCallback, callbackId, json);
    }

    /**
     * This is an instance method that ignores the receiver's own fields. A null response yields an
     * event with every field at its default, including a null callback id.
     */
    public NativeEvent createFromBaseRsp(BaseRsp response, String callbackId) {
        NativeEvent rsp = new NativeEvent();
        if (response != null) {
            rsp.setId(response.getId());
            rsp.setError(response.isError());
            if (response.isError()) {
                rsp.setErrorCode(response.getCode());
                rsp.setErrorMsg(response.getMsg());
            } else {
                rsp.setErrorCode("");
                rsp.setErrorMsg("");
            }
            rsp.setRspObjVersion(response.getRspObjVersion());
            rsp.setResult(response.getResult());
            rsp.setCallbackId(callbackId);
        }
        return rsp;
    }

    /**
     * Wraps an OperationRsp marked completed in an HttpRsp and copies its error flag, version and
     * result; the event id stays null.
     */
    public NativeEvent createOperationOKEvent(String callbackId) {
        OperationRsp result = new OperationRsp();
        result.setCompleted(true);
        HttpRsp response = new HttpRsp(result);

        NativeEvent rsp = new NativeEvent();
        rsp.setError(response.isError());
        rsp.setErrorCode("");
        rsp.setErrorMsg("");
        rsp.setRspObjVersion(response.getRspObjVersion());
        rsp.setResult(response.getResult());
        rsp.setCallbackId(callbackId);
        return rsp;
    }

    /**
     * The failure event carries AppConstants.operationFailed as its message, an empty code and no
     * result; the HttpRsp is built only to read its default version.
     */
    public NativeEvent createOperationFailedEvent(String callbackId) {
        HttpRsp response = new HttpRsp();

        NativeEvent rsp = new NativeEvent();
        rsp.setError(true);
        rsp.setErrorCode("");
        rsp.setErrorMsg(AppConstants.operationFailed);
        rsp.setRspObjVersion(response.getRspObjVersion());
        rsp.setCallbackId(callbackId);
        return rsp;
    }
}
