/*
 * Holds a MIME type, an encoding and an input stream given at construction, exposing them through
 * getters only; the stream is kept as given, and nothing here reads or closes it.
 */
package pl.brarerix.mojeing.communication.model;

import java.io.InputStream;

public class MojeINGWebResourceResponse
{
    private String mimeType;
    private String encoding;
    private InputStream inputStream;

    
    public String getMimeType ( ) 
    {
        return mimeType;
    }
    
    public String getEncoding ( ) 
    {
        return encoding;
    }
    
    public InputStream getInputStream ( ) 
    {
        return inputStream;
    }
    
    
    public MojeINGWebResourceResponse ( String mimeType, String encoding, InputStream inputStream )
    {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.inputStream = inputStream;
    }
}
