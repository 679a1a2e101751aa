/*
 * Filters HTTP headers against fixed name lists and serialises the kept content headers to JSON. A
 * lazily created shared instance holds two lists: allowed names for filterAllowedHeaders and
 * content names for filterContentHeaders. buildHeaderString filters with the content list, joins
 * each header's values with commas, encodes the name-to-value map with Gson and logs the cookies
 * held by the default CookieManager along the way.
 */
package pl.brarerix.mojeing.communication;

import android.util.Pair;

import com.google.gson.Gson;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.brarerix.mojeing.utils.Logger;

public class HeaderManager {

    private static HeaderManager instance = null;
    private final String tag = "HeaderManager";
    /**
     * Names kept by filterAllowedHeaders; matching is exact and case-sensitive.
     */
    private List<String> allowedHeaders;
    /**
     * Names kept by filterContentHeaders, so only Content-Type reaches buildHeaderString's output.
     */
    private List<String> contentHeaders;

    protected HeaderManager() {
        allowedHeaders = new ArrayList<String>();
        allowedHeaders.add("Accept");
        allowedHeaders.add("Content-Type");
        allowedHeaders.add("X-Wolf-Protection");


        contentHeaders = new ArrayList<String>();
        contentHeaders.add("Content-Type");
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static HeaderManager getInstance() {
        if (instance == null) {
            instance = new HeaderManager();
        }
        return instance;
    }

    /**
     * Returns a JSON object mapping each kept header name to its values joined by commas, e.g.
     * Content-Type [text/html, charset=utf-8] gives {"Content-Type":"text/html,charset=utf-8"}.
     */
    public String buildHeaderString(Map<String, List<String>> headers, String url) {
        Map<String, List<String>> filteredHeaders = filterContentHeaders(headers);
        List<Pair<String, String>> headerList = new ArrayList<Pair<String, String>>();
        Map<String, String> headerMap = new HashMap<String, String>();
        Gson gson = new Gson();

        for (Map.Entry<String, List<String>> entry : filteredHeaders.entrySet()) {
            CharSequence values = "";
            // Entries with a null name or a null value list are left out of the result.
            if (entry.getKey() != null && entry.getValue() != null) {
                StringBuffer sb = new StringBuffer();
                for (String v : entry.getValue()) {
                    sb.append(v).append(",");
                }
                // Drops the trailing comma; an empty list leaves the value as an empty string.
                if (sb.length() > 0) {
                    values = sb.subSequence(0, sb.length() - 1);
                }
                headerMap.put(entry.getKey(), values.toString());

                headerList.add(new Pair<String, String>(entry.getKey(), values.toString()));
                Logger.debug(tag, "COMMUNICATION header: " + entry.getKey() + " " + values.toString());
            }
        }

        String res = gson.toJson(headerMap);

        // Only logs the current cookies; the result is not used
        getCookies();

        return res;
    }

    public Map<String, Object> filterAllowedHeaders(Map<String, Object> headers) {
        Map<String, Object> filteredHeaders = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : headers.entrySet()) {
            if (allowedHeaders.contains(entry.getKey())) {
                filteredHeaders.put(entry.getKey(), entry.getValue());
            }
        }
        return filteredHeaders;
    }

    public Map<String, List<String>> filterContentHeaders(Map<String, List<String>> headers) {
        Map<String, List<String>> filteredHeaders = new HashMap<String, List<String>>();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (contentHeaders.contains(entry.getKey())) {
                filteredHeaders.put(entry.getKey(), entry.getValue());
            }
        }
        return filteredHeaders;
    }

    /**
     * Returns null when no default cookie handler is set, otherwise every cookie in its store,
     * logging each name.
     */
    public List<HttpCookie> getCookies() {
        CookieManager cookieMgr = (CookieManager) CookieHandler.getDefault();
        List<HttpCookie> cookies = null;
        if (cookieMgr != null) {
            CookieStore cookieStore = cookieMgr.getCookieStore();
            cookies = cookieStore.getCookies();

            Logger.debug(tag, "COMMUNICATION cookies");
            for (HttpCookie c : cookies) {
                Logger.debug(tag, "COMMUNICATION cookie: " + c.getName());
            }
        }
        return cookies;
    }


}
