/*
 * Holds one request the page asks the native side to send: its callback id, HTTP method, URL,
 * headers, body and, for file downloads, what to do with the result. After construction only url
 * and data can be replaced; every other field is read through its getter.
 */
package pl.brarerix.mojeing.communication.model;

import java.util.Map;

import pl.brarerix.mojeing.communication.event.FileEvent;

/**
 * One request to the server; actionType is set only for file downloads.
 */
public class XhrRequestData
{
    private String id;
    private String method;
    private String url;
    /**
     * Values are typed Object, matching the map that JsEscaper.parseHeaders builds from the page's
     * JSON headers.
     */
    private Map<String, Object> headers;
    private String data;
    private FileEvent.ACTION actionType;

    public XhrRequestData( String id, String method, String url, Map<String, Object> headers, String data )
    {
        // The five-argument form leaves actionType null, which is how an ordinary request differs
        // from a file download.
        this( id, method, url, headers, data, null );
    }

    public XhrRequestData( String id, String method, String url, Map<String, Object> headers, String data,
                           FileEvent.ACTION actionType )
    {
        this.id = id;
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.data = data;
        this.actionType = actionType;
    }

    public String getId()
    {
        return id;
    }

    public String getMethod()
    {
        return method;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl( String url )
    {
        this.url = url;
    }

    public Map<String, Object> getHeaders()
    {
        return headers;
    }

    public String getData()
    {
        return data;
    }

    public void setData( String data )
    {
        this.data = data;
    }

    public FileEvent.ACTION getActionType()
    {
        return actionType;
    }
}
