/*
 * Checks a server's TLS certificate chain against a certificate bundled in the app's assets as
 * logserverder.cer. The chain must first pass standard X.509 validation with that certificate as
 * its only trust anchor, and the leaf certificate's RSA public key must then match the bundled
 * certificate's key. The assets are read through LogShipper.currentContext, so a LogShipper must
 * have been constructed first.
 */
package com.htc.logshipperservice;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class LogShipperX509TrustManager implements X509TrustManager {
    private String TAG = LogShipper.TAG;

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // not implemented
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificate, String authType) throws CertificateException {
        if (x509Certificate == null) {
            throw new IllegalArgumentException("[LogShipperX509TrustManager][checkServerTrusted]:x509Certificate array isnull");
        }

        // Null or empty chains are rejected with IllegalArgumentException before the try block, so
        // they are not wrapped in CertificateException.
        if (!(x509Certificate.length > 0)) {
            throw new IllegalArgumentException("[LogShipperX509TrustManager][checkServerTrusted]: X509Certificate is empty");
        }

        // A missing or non-RSA auth type is only logged, not rejected; a certificate whose key is
        // not RSA fails the casts below and is reported as CertificateException.
        if (null == authType || !authType.contains("RSA")) {
            Log.i(TAG, "[LogShipperX509TrustManager][checkServerTrusted] AuthType is " + authType);
        }

        try {
            String der = "logserverder.cer";
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            InputStream certificateInputStream = new BufferedInputStream(LogShipper.currentContext.getAssets().open(der));
            Certificate certificate;
            try {
                certificate = certificateFactory.generateCertificate(certificateInputStream);
            } finally {
                certificateInputStream.close();
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // An empty in-memory key store holding just the bundled certificate, so the factory's
            // trust managers accept only chains that lead to it.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", certificate);

            RSAPublicKey pk = (RSAPublicKey) certificate.getPublicKey();
            // Keys are compared as hex of the whole encoded key; signum 1 keeps the BigInteger
            // non-negative, and both sides are formatted the same way.
            BigInteger bi = new BigInteger(1, pk.getEncoded());
            String expectedPublicKey = bi.toString(16);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = "X509";
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            TrustManager[] trustManagers = tmf.getTrustManagers();

            // The server chain must validate against the bundled certificate
            for (TrustManager tm : trustManagers) {
                ((X509TrustManager) tm).checkServerTrusted(x509Certificate, authType);
            }

            RSAPublicKey receivedPk = (RSAPublicKey) x509Certificate[0].getPublicKey();
            bi = new BigInteger(1, receivedPk.getEncoded());
            String receivedPublicKey = bi.toString(16);
            if (!expectedPublicKey.equalsIgnoreCase(receivedPublicKey)) {
                throw new CertificateException("[LogShipperX509TrustManager][checkServerTrusted]: Expected public key: "
                        + pk + ", got public key:" + receivedPublicKey);
            }
        } catch (Exception ex) {
            // Each failure inside the try, including asset loading, chain validation and the key
            // mismatch, reaches the caller as a CertificateException.
            throw new CertificateException(ex);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
