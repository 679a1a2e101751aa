package pl.brarerix.mojeing.communication.ssl;

import android.content.Context;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import pl.brarerix.mojeing.utils.AppUtils;

/**
 * Trust manager which validates the server chain with the default trust managers and, when pinning is enabled,
 * compares the hex encoded public key of the server certificate with the expected one.
 */
public final class PinnedTrustManager implements X509TrustManager
{
	private final String keyManagerName = "MojeINGKeyManager";
	Context context;
	public PinnedTrustManager(Context context) {
		this.context = context;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] c, String authtype)
	{
	}

    @Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException{
		boolean isSslPinningEnabled = AppUtils.getInstance(context).isSslPinningEnabled();
        // A null or empty chain throws IllegalArgumentException rather than CertificateException,
        // before any trust check runs.
        if (chain == null) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
        }

        if (!(chain.length > 0)) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
        }
        try {
            // Checking the chain against the default trust managers
            final TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            tmf.init((KeyStore) null);

            // Every default trust manager must accept the chain, and the first one that throws
            // aborts the check.
            for (TrustManager trustManager : tmf.getTrustManagers()) {
                ((X509TrustManager) trustManager).checkServerTrusted(chain,
                        authType);
            }
        } catch (Exception e) {
            // Any failure, including a cast or factory error, reaches the caller as
            // CertificateException.
            throw new CertificateException(e);
        }
		// The pin is checked only after the chain is trusted, and only against the leaf
		// certificate in chain[0].
		if ("true".equals("false") || isSslPinningEnabled) {
            if (!isExpectedPublicKey(chain[0].getPublicKey())) {
                throw new CertificateException("checkServerTrusted: Expected public key, " +
                        "server and client are different");
            };
        }
	}

	
	/**
	 * Returns if the hex encoded public key equals the predefined value
	 * @param publicKey public key to check
	 * @return true if key is equal to predefined one, false otherwise
	 */
	private boolean isExpectedPublicKey(PublicKey publicKey) {
        String expected = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100dd2c529f5036dc9a9a6ca4c984b779790d4c85a2cda80c4dca418a35d0b016c8e8cfe8a94d36efdad96b7db423be479c2dd0c135cefb8dd4d0cf87f033eba66c5b355ff8f0edd05bd6f082f1581428ad0e0712f537db5e39f565095308a23d9308d02901cdb5de676d0702be38871af476ea5962c2bfc1f7eef61ba970b97ed4fefff7db1adfc0a6f09e54c910a78f346ac0f7586a6c7889ff1b0a521f73f00a5d321ae2b8c275a9a4e79e8f86300bc3486c3b11a083138f0be0b92bceecf8554efa17bf9d6c8b1bb2c86f4fc048877fd1f1bc5bb1c447a7d9c55c7c262b41b30f188a86e12e9f8bc6f4f38538a6f7f913f1b7321678482244ae1ba23404a4430203010001";
		// Signum 1 reads the encoded bytes as unsigned. toString(16) gives hex without leading
		// zeros, so bytes 0x30 0x82 become "3082".
		String biToString = new BigInteger(1, publicKey.getEncoded()).toString(16);
		return biToString.equalsIgnoreCase(expected);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		return new X509Certificate[0];
	}

}
