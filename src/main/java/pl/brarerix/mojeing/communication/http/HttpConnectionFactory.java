/*
 * Builds HttpURLConnection objects for outgoing requests. openConnection picks between a NetCipher
 * connection and a plain URL connection. createConnection adds timeouts, SSL setup and, unless a
 * HEAD-style connection is asked for, the method, body length and filtered headers. configureSsl
 * installs the hostname verifier and socket factory from SSLSocketFactoryProvider. On Android N
 * and later with android_n_security_config set to "true", openConnection never takes the NetCipher
 * path and configureSsl changes nothing.
 */
package pl.brarerix.mojeing.communication.http;

import android.content.Context;
import android.os.Build;

import info.guardianproject.netcipher.NetCipher;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import pl.brarerix.mojeing.R;
import pl.brarerix.mojeing.communication.HeaderManager;
import pl.brarerix.mojeing.communication.model.XhrRequestData;
import pl.brarerix.mojeing.communication.ssl.ServerHostnameVerifier;
import pl.brarerix.mojeing.communication.ssl.SSLSocketFactoryProvider;
import pl.brarerix.mojeing.utils.AppUtils;

public class HttpConnectionFactory {

    /**
     * The NetCipher path is used only with pinning on and either below Android N or
     * android_n_security_config not "true".
     */
    public HttpURLConnection openConnection(Context context, String url) throws IOException {
        if(AppUtils.getInstance(context).isSslPinningEnabled() &&
                (Build.VERSION.SDK_INT<Build.VERSION_CODES.N || !"true".equals(context.getString(R.string.android_n_security_config)))){
            return NetCipher.getHttpURLConnection(url);
        } else {
            return (HttpURLConnection) new URL(url).openConnection();
        }
    }

    /**
     * Returns the connection unconnected; the caller connects it by asking for its streams. Both
     * timeouts come from integer resources and are read as milliseconds.
     */
    public HttpURLConnection createConnection(Context context, XhrRequestData xhrRequestData, boolean requestHead) throws IOException {
        boolean isHttps = xhrRequestData.getUrl().contains("https://");
        HttpURLConnection connection = openConnection(context, xhrRequestData.getUrl());
        connection.setReadTimeout(context.getResources().getInteger(R.integer.read_timeout));
        connection.setConnectTimeout(context.getResources().getInteger(R.integer.connect_timeout));

        if (isHttps) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;

            configureSsl(context, httpsConnection, xhrRequestData.getUrl());
        }
        // With requestHead true, the method, body mode and headers keep their defaults, so the
        // connection stays a bodiless GET.
        if (!requestHead) {
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // The length is the data's byte count in the platform default charset. That matches
            // what HttpInvoker's OutputStreamWriter writes, and a different encoding on either
            // side would break the fixed-length stream.
            connection.setFixedLengthStreamingMode(xhrRequestData.getData().getBytes().length);
            connection.setRequestMethod(xhrRequestData.getMethod());

            // Only headers that HeaderManager allows are copied, and each value is set through
            // toString.
            Map<?, ?> keys = HeaderManager.getInstance().filterAllowedHeaders(xhrRequestData.getHeaders());
            Iterator it = keys.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                connection.setRequestProperty((String) pair.getKey(), pair.getValue().toString());
            }

        }
        return connection;
    }



    public HttpsURLConnection configureSsl(Context context, HttpsURLConnection httpsConnection, String url) {
        // Skipped on Android N and later when android_n_security_config is "true", mirroring
        // openConnection.
        if(!(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N && "true".equals(context.getString(R.string.android_n_security_config)))){

            if (ServerHostnameVerifier.matchesVerifyingHostname(context, url)) {
                httpsConnection.setHostnameVerifier(new ServerHostnameVerifier(context));
            }
            httpsConnection.setSSLSocketFactory(SSLSocketFactoryProvider.getInstance(context).createSocketFactory());

            // This also replaces the process-wide default factory for HttpsURLConnections created
            // afterwards.
            HttpsURLConnection.setDefaultSSLSocketFactory(SSLSocketFactoryProvider.getInstance(context).createSocketFactory());
            httpsConnection.setSSLSocketFactory(SSLSocketFactoryProvider.getInstance(context).createSocketFactory());
        }
        return httpsConnection;
    }
}
