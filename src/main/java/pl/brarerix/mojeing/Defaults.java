/*
 * Supplies a fixed feature switch: isEnabled always returns true.
 */
package pl.brarerix.mojeing;

public class Defaults
{
  public static boolean isEnabled()
  {
    return true;
  }
}
