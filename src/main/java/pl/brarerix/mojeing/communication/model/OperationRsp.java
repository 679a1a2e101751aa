/*
 * Result with a completion flag that starts true, so only an incomplete operation needs
 * setCompleted(false).
 */
package pl.brarerix.mojeing.communication.model;

public class OperationRsp extends ResultRsp
{
    private boolean completed = true;

    public void setCompleted( boolean completed )
    {
        this.completed = completed;
    }
}
