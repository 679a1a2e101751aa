package pl.brarerix.mojeing.communication.model;

import com.google.gson.Gson;

/**
 * Envelope of every answer: the server's status, code and msg, the request id, the HTTP headers
 * and raw body, and the result handed to the page.
 */
public class BaseRsp
{
    protected String rspObjVersion = "0.0.1";
    protected boolean error;
    protected String msg;
    protected ResultRsp result;
    protected String code;
    protected String id;
    protected String status;
    protected String headersText;
    protected String rspData;

    /**
     * Takes over the whole HTTP answer, result included, as the wrapper services do.
     */
    public void initServiceRsp( HttpRsp rsp )
    {
        this.error = rsp.error;
        this.code = rsp.code;
        this.status = rsp.status;
        this.msg = rsp.msg;
        this.id = rsp.id;
        this.headersText = rsp.headersText;
        this.rspData = rsp.rspData;
        this.result = rsp.result;
    }

    /**
     * Gson uses the runtime class, so a subclass's data goes out next to status, code and msg.
     */
    public String toJson()
    {
        return new Gson().toJson( this );
    }

    public String getRspObjVersion()
    {
        return rspObjVersion;
    }

    public boolean isError()
    {
        return error;
    }

    public void setError( boolean error )
    {
        this.error = error;
    }

    public String getMsg()
    {
        return msg;
    }

    public void setMsg( String msg )
    {
        this.msg = msg;
    }

    public ResultRsp getResult()
    {
        return result;
    }

    public void setResult( ResultRsp result )
    {
        this.result = result;
    }

    /**
     * Keeps the raw answer only; HttpRsp also parses it into its result.
     */
    public void setResult( String json )
    {
        this.rspData = json;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode( String code )
    {
        this.code = code;
    }

    public String getId()
    {
        return id;
    }

    public void setId( String id )
    {
        this.id = id;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus( String status )
    {
        this.status = status;
    }

    public String getHeadersText()
    {
        return headersText;
    }

    public void setHeadersText( String headersText )
    {
        this.headersText = headersText;
    }

    public String getRspData()
    {
        return rspData;
    }

    public void setRspData( String rspData )
    {
        this.rspData = rspData;
    }
}
