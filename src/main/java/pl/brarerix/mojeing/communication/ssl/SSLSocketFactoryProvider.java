package pl.brarerix.mojeing.communication.ssl;

import android.content.Context;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import pl.brarerix.mojeing.utils.Logger;

/**
 * Provides SSL socket factories which use a PinnedTrustManager.
 */
public class SSLSocketFactoryProvider {
	private static final String TAG = "MojeINGSSLSocketFactory";
	private static SSLSocketFactoryProvider instance = null;
	private Context context;

	protected SSLSocketFactoryProvider(Context context) {
		this.context = context;
	}

	/**
	 * Returns the singleton instance of this class.
	 *
	 * @return singleton instance of this class.
	 */
	public static SSLSocketFactoryProvider getInstance(Context context) {
		// The context from the first call is kept, and later calls ignore their argument.
		if (instance == null) {
			instance = new SSLSocketFactoryProvider(context);
		}
		return instance;
	}

	/**
	 * Creates a SSL socket factory which attaches a PinnedTrustManager.
	 *
	 * @return an SSL socket factory which attaches a PinnedTrustManager, or null if it could not be created.
	 */
	public SSLSocketFactory createSocketFactory() {
		DelegatingSSLSocketFactory sf = null;

		// This is the only trust manager, so every connection checks the default chain and, when
		// enabled, the pin.
		TrustManager[] trustManagers = new TrustManager[] { new PinnedTrustManager(context) };

		try {
			SSLContext sslContext = SSLContext.getInstance("SSL");

			// Null key managers mean no client certificate is offered, and a null random source
			// selects the default SecureRandom.
			sslContext.init(null, trustManagers, null);

			sf = new DelegatingSSLSocketFactory(sslContext.getSocketFactory());

		} catch (NoSuchAlgorithmException e) {
			Logger.error(TAG, "NoSuchAlgorithmException", e);
		} catch (KeyManagementException e) {
			Logger.error(TAG, "KeyManagementException", e);
		}

		// Null when either exception occurred, so callers must handle null.
		return sf;
	}
}
