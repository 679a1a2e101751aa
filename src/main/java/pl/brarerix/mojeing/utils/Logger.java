package pl.brarerix.mojeing.utils;

import android.util.Log;

/**
 * Klasa {@link Logger}
 */
public class Logger {

    /**
     * Do logowanie debug - wylaczone, nic nie loguje.
     * @param tag znacznik tekstu do logowania
     * @param text tekst do logowania
     */
    public static void debug(String tag, String text) {
    }

    
    /**
     * Do logowanie błędow.
     * @param tag znacznik tekstu do logowania
     * @param text tekst do logowania
     * @param exc wyjątek
     */
    public static void error(String tag, String text, Throwable exc) {
        // Only errors reach logcat; debug() discards everything.
        Log.e(tag, text, exc);
    }
}
