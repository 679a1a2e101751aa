/*
 * Wraps the name of a custom screen as a serializable result.
 */
package pl.brarerix.mojeing.communication.model;

public class CustomScreenResult extends ResultRsp
{
    public CustomScreenResult(String customScreen)
    {
        this.customScreen = customScreen;
    }

    public String customScreen;

}
