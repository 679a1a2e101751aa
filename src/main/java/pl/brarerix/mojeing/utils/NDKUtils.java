/*
 * Loads a native library when the class is initialized and exposes two native methods that return
 * strings.
 */
package pl.brarerix.mojeing.utils;

public class NDKUtils {
    static {
        System.loadLibrary("MojeING_NDK");
    }

    public native String getKeystoreAliasPass();
    public native String getDBPass();

}
