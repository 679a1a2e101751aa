/*
 * Pairs an action name with a result payload and serializes both through Gson, which leaves out
 * whichever is still null.
 */
package pl.brarerix.mojeing.communication.model;

import com.google.gson.Gson;

public class OnNavigateNativeRsp
{
    protected String action;

    protected ResultRsp data;

    public String getAction()
    {
        return action;
    }

    public void setAction( String action )
    {
        this.action = action;
    }

    public ResultRsp getData()
    {
        return data;
    }

    public void setData( ResultRsp data )
    {
        this.data = data;
    }

    public String toJson()
    {
        return new Gson().toJson( this );
    }
}
