/*
 * Wraps a single availability flag as a result for serialization.
 */
package pl.brarerix.mojeing.communication.model;

public class AvailableRsp extends ResultRsp
{
    public AvailableRsp(boolean isAvailable)
    {
        this.isAvailable = isAvailable;
    }

    public boolean isAvailable;
}
