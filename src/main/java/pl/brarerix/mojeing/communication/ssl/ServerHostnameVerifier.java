/*
 * Accepts a TLS hostname only when it contains one of the resource-configured verifying hostnames
 * and the platform default verifier also accepts it for the session; on a mismatch the platform
 * check is skipped.
 */
package pl.brarerix.mojeing.communication.ssl;

import android.content.Context;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import pl.brarerix.mojeing.R;

public class ServerHostnameVerifier implements HostnameVerifier {

	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	private Context context;
	public ServerHostnameVerifier(Context context) {
		this.context = context;
	}

	public static boolean matchesVerifyingHostname(Context context, String hostname) {
		boolean matches = false;

		String[] verifyingHostnames = context.getResources().getStringArray(R.array.verifying_hostnames);
		for (String verifyingHostname : verifyingHostnames) {
			// This is a substring test rather than an exact match, and a null hostname throws
			// NullPointerException here.
			if (hostname.contains(verifyingHostname)) {
				matches = true;
				break;
			}
		}

		// An empty resource array leaves this false, so every hostname is rejected.
		return matches;
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return matchesVerifyingHostname(context, hostname)
				&& PLATFORM_VERIFIER.verify(hostname, session);
	}
}
