/*
 * Adds client-certificate authentication and an extra request header to outgoing Cloudant HTTP
 * connections. On every request, interceptRequest builds an SSLContext from a bundled certificate
 * and PKCS#8 private key. It installs that context's socket factory on HTTPS connections and then
 * adds a header formatted from authValue. The header is added even when building the SSL context
 * fails.
 */
package com.melrivik.android.sync;

import android.util.Base64;

import com.cloudant.http.HttpConnectionInterceptorContext;
import com.cloudant.http.HttpConnectionRequestInterceptor;
import com.melrivik.android.model.api.FileUploadReportResponse;
import com.melrivik.android.model.onelogin.OneLoginViewConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.KeyFactory;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;

public class ClientCertInterceptor implements HttpConnectionRequestInterceptor {
    /**
     * Sole argument to the header format string at the end of interceptRequest; it is fixed for
     * the lifetime of this interceptor.
     */
    private final String authValue;

    public ClientCertInterceptor(String authValue) {
        this.authValue = authValue;
    }

    @Override
    public HttpConnectionInterceptorContext interceptRequest(HttpConnectionInterceptorContext context) {
        // Both start as null so the finally block and the later null check can tell whether setup
        // got that far.
        InputStream inputStream = null;
        SSLContext sslContext = null;
        // Builds an SSL context that presents the bundled client certificate and key
        try {
            inputStream = IOUtils.toInputStream(OneLoginViewConfig.decodeString(""));
            Certificate certificate = CertificateFactory.getInstance(FileUploadReportResponse.decodeXorString("")).generateCertificate(inputStream);
            // Removes every match of a decoded pattern from the decoded key text before Base64
            // decoding with flag 0 (default options); the resulting bytes must be PKCS#8 or
            // generatePrivate throws InvalidKeySpecException.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(OneLoginViewConfig.decodeString("").replaceAll(FileUploadReportResponse.decodeXorString(""), ""), 0));
            KeyFactory keyFactory = null;
            try {
                // Tries a named provider first; any exception here, including an unknown provider,
                // leaves keyFactory null rather than aborting.
                keyFactory = KeyFactory.getInstance(OneLoginViewConfig.decodeString(""), FileUploadReportResponse.decodeXorString(""));
            } catch (Exception e) {
                // falls back to the default provider below
            }
            if (keyFactory == null) {
                keyFactory = KeyFactory.getInstance(OneLoginViewConfig.decodeString(""));
            }
            PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
            KeyStore keyStore = KeyStore.getInstance(FileUploadReportResponse.decodeXorString(""));
            // Loading with null initializes an empty in-memory keystore, which must happen before
            // setKeyEntry or it throws KeyStoreException.
            keyStore.load(null, null);
            // Stores the key with a one-element chain holding the parsed certificate; the password
            // here and the one given to the KeyManagerFactory come from the same decoding call, so
            // the key can be recovered.
            keyStore.setKeyEntry(OneLoginViewConfig.decodeString(""), privateKey, FileUploadReportResponse.decodeXorString("").toCharArray(), new Certificate[]{certificate});
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(OneLoginViewConfig.decodeString(""));
            keyManagerFactory.init(keyStore, FileUploadReportResponse.decodeXorString("").toCharArray());
            sslContext = SSLContext.getInstance(OneLoginViewConfig.decodeString(""));
            // Null trust managers and random source make SSLContext use the platform defaults, so
            // only the client side is customized.
            sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | KeyManagementException |
                 UnrecoverableKeyException | InvalidKeySpecException | IOException e) {
            // Any setup failure leaves sslContext null, so the connection keeps its default socket
            // factory but still gets the header.
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        HttpURLConnection connection = context.connection.getConnection();
        // Plain HTTP connections are left untouched.
        if ((connection instanceof HttpsURLConnection) && sslContext != null) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
        }
        // Header name and format are decoded; the format receives authValue as its only argument.
        context.connection.requestProperties.put(FileUploadReportResponse.decodeXorString(""), String.format(OneLoginViewConfig.decodeString(""), new Object[]{this.authValue}));
        return context;
    }
}
