/*
 * Flattens a BaseRsp into a plain object serialized with Gson, choosing fields by the error flag.
 */
package pl.brarerix.mojeing.communication.model;

import com.google.gson.Gson;

public class JsRsp
{
    public String rspObjVersion;
    public boolean error;
    public String errorMsg;
    public Object result;
    public String errorCode;
    public String id;

    public JsRsp( BaseRsp jsonRsp )
    {
        this.rspObjVersion = jsonRsp.rspObjVersion;
        this.error = jsonRsp.error;
        // Errors take message and code, use an empty object as result and leave id null, which
        // Gson omits; success copies id and result and blanks errorMsg.
        if ( error )
        {
            this.errorMsg = jsonRsp.msg;
            this.result = new Object();
            this.errorCode = jsonRsp.code;
        }
        else
        {
            this.id = jsonRsp.id;
            this.errorMsg = "";
            this.result = jsonRsp.result;
        }
        // errorCode is never null afterwards: "" on success or when the error code is missing.
        if (errorCode == null)
            errorCode = "";
    }

    public String toJson()
    {
        return new Gson().toJson( this );
    }
}
