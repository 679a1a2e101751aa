package pl.brarerix.mojeing.communication.model;

/**
 * The status, code and msg of a service answer, as Gson reads them from its body.
 */
public class HttpResultRsp extends ResultRsp
{
    public String status;
    public String code;
    public String msg;

    public void setStatus( String status )
    {
        this.status = status;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode( String code )
    {
        this.code = code;
    }

    public String getMsg()
    {
        return msg;
    }

    public void setMsg( String msg )
    {
        this.msg = msg;
    }
}
