package pl.brarerix.mojeing.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Makes values safe to put between single quotes in the JavaScript the app runs in the WebView.
 */
public class JsEscaper {

    private static JsEscaper instance = null;

    protected JsEscaper() {
    }

    public static JsEscaper getInstance() {
        if (instance == null) {
            instance = new JsEscaper();
        }
        return instance;
    }

    /**
     * Escapes backslashes, quotes and characters that end a JavaScript line, so "it's\n" gives
     * it\'s\n with a literal backslash-n. Null gives an empty string.
     */
    public String escape(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Gives each header name of the page's request with its value as given.
     */
    public static Map<String, Object> parseHeaders(JSONObject headers) {
        Map<String, Object> result = new HashMap<String, Object>();
        Iterator<String> keys = headers.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            result.put(key, headers.opt(key));
        }
        return result;
    }
}
