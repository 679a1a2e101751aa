/*
 * Checks the app's TLS defences with certificates made during the test. The WebView request
 * interception must refuse a local HTTPS server whose self-signed certificate the platform does
 * not trust. PinnedTrustManager must accept a chain from a trust store only while pinning is off.
 * ServerHostnameVerifier must require both a listed host and a matching certificate. selfSigned
 * builds each certificate with Bouncy Castle's ASN.1 classes and leaves its key pair in keyPair,
 * which the first test reads back so the server can present the matching private key.
 */
package pl.brarerix.mojeing;

import android.content.Context;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import pl.brarerix.mojeing.communication.model.MojeINGWebResourceResponse;
import pl.brarerix.mojeing.communication.ssl.PinnedTrustManager;
import pl.brarerix.mojeing.communication.ssl.ServerHostnameVerifier;
import pl.brarerix.mojeing.fragment.ErrorFragment;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.SecureStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SecurityTest extends AppTestBase {

    /**
     * Holds the key pair of the last certificate selfSigned made. Each call replaces it, so it
     * must be read right after the call whose key is wanted.
     */
    private KeyPair keyPair;

    @Test
    public void interceptRequestRefusesServerThePlatformRejects() throws Exception {
        WebViewActivity activity = startApp();
        // Pinning is switched on before the request, so the refusal below is checked with pinning
        // active.
        SecureStorage.getInstance(activity).putString(AppUtils.SSL_PINNING, "true");
        X509Certificate cert = selfSigned("127.0.0.1");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // Loading from null gives an empty in-memory PKCS12 store to put the server's key and
        // certificate into.
        ks.load(null);
        ks.setKeyEntry("server", keyPair.getPrivate(), "pw".toCharArray(), new X509Certificate[]{cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "pw".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source make SSLContext use its defaults. The
        // server only needs the key manager to present its certificate.
        ssl.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the URL.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // Counts requests that reached the handler. The assertion that it stays 0 means the app
        // must give up before sending any HTTP request, that is, at or before the TLS handshake.
        AtomicInteger hits = new AtomicInteger();
        server.createContext("/", ex -> {
            hits.incrementAndGet();
            // A length of -1 sends the 200 status with no response body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        try {
            MojeINGWebResourceResponse rsp = activity.interceptRequest(
                    "https://127.0.0.1:" + server.getAddress().getPort() + "/index.html#home", "GET", new HashMap<>());
            // A null stream is how the refusal reaches the WebView. Once pending work has run, an
            // ErrorFragment is expected on top.
            assertNull(rsp.getInputStream());
            assertEquals(0, hits.get());
            idle();
            assertTrue(top() instanceof ErrorFragment);
        } finally {
            // stop(0) in finally frees the port at once, whether or not an assertion failed.
            server.stop(0);
        }
    }

    @Test
    public void trustedChainIsRefusedWhenPinningIsOnAndKeyIsNotPinned() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        X509Certificate cert = selfSigned("127.0.0.1");
        KeyStore ts = KeyStore.getInstance("PKCS12");
        ts.load(null);
        ts.setCertificateEntry("ca", cert);
        // The trust store goes to a file because the javax.net.ssl.trustStore properties name a
        // file path, not an in-memory store.
        File file = new File(app.getCacheDir(), "trust.p12");
        try (FileOutputStream out = new FileOutputStream(file)) {
            ts.store(out, "pw".toCharArray());
        }
        String[] props = {"javax.net.ssl.trustStore", file.getPath(), "javax.net.ssl.trustStorePassword", "pw",
                "javax.net.ssl.trustStoreType", "PKCS12"};
        // Keeps each property's previous value, or null when it was unset. The finally block then
        // restores or clears it, so later tests do not run with this temporary trust store.
        String[] old = new String[3];
        // props holds pairs, with the name at 2*i and the value at 2*i+1. For i = 1 this sets
        // javax.net.ssl.trustStorePassword to pw.
        for (int i = 0; i < 3; i++) {
            old[i] = System.setProperty(props[2 * i], props[2 * i + 1]);
        }
        try {
            // Built only after the properties are set, so it is created while the temporary trust
            // store is in force.
            PinnedTrustManager tm = new PinnedTrustManager(app);
            SecureStorage.getInstance(app).putString(AppUtils.SSL_PINNING, "false");
            // With pinning off, the trusted chain must pass; the absence of an exception is the
            // assertion.
            tm.checkServerTrusted(new X509Certificate[]{cert}, "RSA");
            // The same instance is reused after the flag changes. The test therefore expects the
            // pinning flag to be read at each check, not at construction. The certificate's key
            // was just generated, so it cannot be the pinned one.
            SecureStorage.getInstance(app).putString(AppUtils.SSL_PINNING, "true");
            try {
                tm.checkServerTrusted(new X509Certificate[]{cert}, "RSA");
                fail("key other than the pinned one accepted");
            } catch (CertificateException expected) {
                assertTrue(expected.getMessage().contains("Expected public key"));
            }
        } finally {
            for (int i = 0; i < 3; i++) {
                if (old[i] == null) {
                    System.clearProperty(props[2 * i]);
                } else {
                    System.setProperty(props[2 * i], old[i]);
                }
            }
        }
    }

    @Test
    public void hostnameVerifierNeedsListedHostAndMatchingCertificate() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ServerHostnameVerifier verifier = new ServerHostnameVerifier(app);
        assertTrue(verifier.verify("127.0.0.1", session(selfSigned("127.0.0.1"))));
        assertFalse(verifier.verify("127.0.0.1", session(selfSigned("10.9.8.7"))));
        assertFalse(verifier.verify("10.9.8.7", session(selfSigned("10.9.8.7"))));
    }

    /**
     * A dynamic proxy that answers only getPeerCertificates. Any other SSLSession method returns
     * null, and one with a primitive return type would throw NullPointerException.
     */
    private static SSLSession session(X509Certificate cert) {
        return (SSLSession) Proxy.newProxyInstance(SSLSession.class.getClassLoader(), new Class<?>[]{SSLSession.class},
                (proxy, method, args) -> method.getName().equals("getPeerCertificates") ? new X509Certificate[]{cert} : null);
    }

    /** A self-signed certificate for the IP address, with a new RSA key in keyPair. */
    private X509Certificate selfSigned(String ip) throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        keyPair = gen.generateKeyPair();
        X500Name name = new X500Name("CN=" + ip);
        // The same sha256WithRSAEncryption identifier is used inside the to-be-signed part and
        // again after it, because X.509 requires the two to agree.
        AlgorithmIdentifier alg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        V3TBSCertificateGenerator tbsGen = new V3TBSCertificateGenerator();
        tbsGen.setSerialNumber(new ASN1Integer(System.nanoTime()));
        tbsGen.setIssuer(name);
        tbsGen.setSubject(name);
        // Valid from one day before now to one day after (86400000 ms is 24 h), so clock skew
        // under a day cannot make it not yet valid or expired.
        tbsGen.setStartDate(new Time(new Date(System.currentTimeMillis() - 86400000L)));
        tbsGen.setEndDate(new Time(new Date(System.currentTimeMillis() + 86400000L)));
        tbsGen.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()));
        tbsGen.setSignature(alg);
        // The address is added as a non-critical iPAddress subject alternative name. Standard name
        // matching for an IP host checks these entries rather than the CN.
        tbsGen.setExtensions(new Extensions(new Extension(Extension.subjectAlternativeName, false,
                new DEROctetString(new GeneralNames(new GeneralName(GeneralName.iPAddress, ip))))));
        TBSCertificate tbs = tbsGen.generateTBSCertificate();
        Signature signer = Signature.getInstance("SHA256withRSA");
        // Signed with the private key of the same pair whose public key it carries, and issuer
        // equals subject, which makes it self-signed.
        signer.initSign(keyPair.getPrivate());
        signer.update(tbs.getEncoded());
        // A certificate is the SEQUENCE of the to-be-signed part, the algorithm and the signature
        // as a BIT STRING. Its DER encoding is parsed back by the JDK's CertificateFactory.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(tbs);
        v.add(alg);
        v.add(new DERBitString(signer.sign()));
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(new DERSequence(v).getEncoded()));
    }
}
