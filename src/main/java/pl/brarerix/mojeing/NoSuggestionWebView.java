/*
 * Subclasses WebView only to rewrite the input type that each editor connection reports to the
 * keyboard, leaving the connection itself untouched.
 */
package pl.brarerix.mojeing;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

/**
 * WebView bez podpowiedzi klawiatury: pola tekstowe sa zglaszane jako pola hasla.
 */
public class NoSuggestionWebView extends WebView {

    public NoSuggestionWebView(Context context) {
        super(context);
    }

    public NoSuggestionWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoSuggestionWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        // Clearing the variation bits first is needed: OR-ing the web-password variation onto an
        // existing one would merge the two into a different variation.
        outAttrs.inputType &= ~InputType.TYPE_MASK_VARIATION;
        outAttrs.inputType |= InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
        return ic;
    }
}
