/*
 * Base holding a request id that subclasses read through the protected field.
 */
package pl.brarerix.mojeing.communication.model;

public class Native
{
    private final String	TAG	= "Native";

    protected String id;

    public void setId( String id )
    {
        this.id = id;
    }

}
