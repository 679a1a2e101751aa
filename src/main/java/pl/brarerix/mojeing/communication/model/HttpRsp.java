/*
 * Models an HTTP-level response on BaseRsp and builds error responses. A raw JSON body enters
 * through setResult(String), which parses it into an HttpResultRsp and keeps the text as rspData.
 * Each factory method returns a fresh HttpRsp and reads nothing from the receiver.
 */
package pl.brarerix.mojeing.communication.model;

import com.google.gson.Gson;

import pl.brarerix.mojeing.AppConstants;
import pl.brarerix.mojeing.utils.Logger;

public class HttpRsp extends BaseRsp
{
    private final String	TAG	= "HttpRsp";

    public HttpRsp()
    {
        this.result = new ResultRsp();
    }

    /**
     * Copies code, headers text, id, response data and status; createSoftError then raises the
     * error flag on the copy.
     */
    public HttpRsp( HttpRsp copy )
    {
        this.code = copy.code;
        this.headersText = copy.headersText;
        this.id = copy.id;
        setRspData( copy.getRspData() );
        this.status = copy.status;
    }

    public HttpRsp( ResultRsp result )
    {
        this.result = result;
    }

    @Override
    public void setResult( String json )
    {
        result =  new Gson().fromJson( json, HttpResultRsp.class );   // json to HttpResultRsp
        this.rspData = json;
    }

    @Override
    public String toJson()
    {
        return new Gson().toJson( this );
    }

    public HttpRsp createHardError( int httpCode, String id )
    {
        HttpRsp rsp = new HttpRsp();
        rsp.setError( true );
        // The HTTP code is stored as text, e.g. 404 becomes "404".
        rsp.setCode( Integer.toString( httpCode ) );
        rsp.setStatus( "ERROR" );
        rsp.setId( id );
        // Code, message and status are mirrored into an HttpResultRsp so the result object carries
        // them too.
        HttpResultRsp result = new HttpResultRsp();
        result.setCode( rsp.getCode() );
        result.setMsg( rsp.getMsg() );
        result.setStatus( rsp.getStatus() );
        rsp.setResult( result );

        Logger.debug( TAG, "prepareHttpError " + id );
        return rsp;
    }

    public HttpRsp createSoftError( HttpRsp invokeRsp )
    {
        HttpRsp rsp = new HttpRsp( invokeRsp );
        rsp.setError( true );
        return rsp;
    }

    public HttpRsp fromErrorRspData( String rspData, String id )
    {
        HttpRsp rsp = new HttpRsp();
        // Parsing serves only to read message and code; the returned response carries those, the
        // error flag and id, not the raw text, so rspData must be non-empty JSON.
        rsp.setResult( rspData );

        HttpRsp resultRsp = new HttpRsp();
        resultRsp.setError( true );
        resultRsp.setMsg( ((HttpResultRsp)rsp.getResult()).getMsg() );
        resultRsp.setCode( ((HttpResultRsp)rsp.getResult()).getCode() );
        resultRsp.setId( id );
        return resultRsp;
    }

    public HttpRsp createUnsupportedServiceError( String id )
    {
        // The result stays the empty ResultRsp set by the no-argument constructor.
        HttpRsp rsp = new HttpRsp();
        rsp.code = "405";
        rsp.msg = AppConstants.unsupportedService;
        rsp.error = true;
        rsp.id = id;
        return rsp;
    }

    public HttpRsp createInternalServerError( String id )
    {
        HttpRsp rsp = new HttpRsp();
        rsp.code = "500";
        rsp.msg = "Internal server error";
        rsp.error = true;
        rsp.id = id;
        return rsp;
    }
}
