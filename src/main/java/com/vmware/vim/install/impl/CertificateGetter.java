/*
 * Fetches the certificate chain a server presents in the TLS handshake, and builds in-memory key
 * stores from certificate arrays. getSslCertificates opens a socket to the URI's host and port,
 * completes a handshake and returns the peer chain. createKeyStore puts the given certificates
 * into an empty JKS store keyed by subject name. Local SSL or key store setup failures become
 * IllegalStateException, and network failures become ConnectionException.
 */
package com.vmware.vim.install.impl;

import com.vmware.vim.install.exception.ConnectionException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class CertificateGetter {

    private static final String KEYSTORE_TYPE = "JKS";

    private static final Log log = LogFactory.getLog(CertificateGetter.class);

    /**
     * Used as both the connect timeout and the read timeout, so neither the TCP connect nor the
     * handshake waits more than 60 seconds on a silent server.
     */
    private static final int CONNECTION_TIMEOUT_MS = 60000;

    private static final class NullTrustManager implements X509TrustManager {

        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        public void checkClientTrusted(X509Certificate[] certs, String authType) {
        }

        public void checkServerTrusted(X509Certificate[] certs, String authType) {
        }

    }

    /**
     * Returns the chain in the order the server sent it, with each entry cast to X509Certificate.
     * The socket is closed on every path, and errors from closing it are only traced.
     */
    public static final X509Certificate[] getSslCertificates(URI endpoint)
            throws ConnectionException {
        URL address;
        try {
            address = endpoint.toURL();
        } catch (MalformedURLException e) {
            log.error("Invalid URL", e);
            throw new ConnectionException(e);
        }

        if (log.isInfoEnabled()) {
            log.info("Getting SSL certificates for " + address.toString());
        }

        SSLSocket socket = null;
        try {
            TrustManager trm = new NullTrustManager();
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, new TrustManager[] {
                trm
            }, null);
            SSLSocketFactory factory = sc.getSocketFactory();
            int port = address.getPort();
            port = (port == -1) ? 443 : port;

            socket = (SSLSocket) factory.createSocket();
            InetSocketAddress inetAddress = new InetSocketAddress(address.getHost(), port);
            if (log.isDebugEnabled()) {
                log.debug(String.format(
                        "Establishing socket connection to %s. Timeout is %d",
                        inetAddress.toString(), CONNECTION_TIMEOUT_MS));
            }
            // Connecting an unconnected socket lets the timeout apply to the connect itself, which
            // the factory's host-and-port createSocket offers no way to set.
            socket.connect(inetAddress, CONNECTION_TIMEOUT_MS);
            socket.setSoTimeout(CONNECTION_TIMEOUT_MS);
            // Starting the handshake here makes its failures surface as IOException inside this
            // try, instead of getSession returning an invalid session.
            socket.startHandshake();

            java.security.cert.Certificate[] certs = socket.getSession().getPeerCertificates();
            X509Certificate[] certificates = new X509Certificate[certs.length];
            for (int i = 0; i < certs.length; i++) {
                if (log.isTraceEnabled()) {
                    log.trace(certs[i]);
                }
                certificates[i] = (X509Certificate) certs[i];
            }

            return certificates;
        } catch (NoSuchAlgorithmException e) {
            String msg = "Internal error: Cannot load SSL context";
            log.error(msg, e);
            throw new IllegalStateException(msg, e);
        } catch (KeyManagementException e) {
            String msg = "Cannot initialize SSL context";
            log.error(msg, e);
            throw new IllegalStateException(msg, e);
        } catch (SocketTimeoutException e) {
            String msg = "Cannot connect to server - connection has timed out";
            log.error(msg);
            log.debug("", e);
            throw new ConnectionException(msg, e);
        } catch (IOException e) {
            String msg = "Unable to connect to server";
            log.error(msg);
            log.debug("", e);
            throw new ConnectionException(msg, e);
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    if (log.isTraceEnabled()) {
                        log.trace(e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * Returns a fresh in-memory store holding only the given certificates, and an empty array
     * gives an empty store; the checked key store exceptions are wrapped as IllegalStateException.
     */
    public static final KeyStore createKeyStore(X509Certificate[] certificates) {
        try {
            KeyStore ks = KeyStore.getInstance(KEYSTORE_TYPE);

            // Load and initialize the keystore
            ks.load(null);

            for (X509Certificate cert : certificates) {
                // The alias is the subject DN name, so two certificates with the same subject
                // share an alias and the later one replaces the earlier.
                ks.setCertificateEntry(cert.getSubjectDN().getName(), cert);
            }

            return ks;
        } catch (KeyStoreException e) {
            log.error("Invalid keystore type: " + KEYSTORE_TYPE, e);
            throw new IllegalStateException(e);
        } catch (NoSuchAlgorithmException e) {
            log.error("May be a wrong JRE is installed: " + e.getMessage(), e);
            throw new IllegalStateException("Cannot load keystore, might be a wrong JRE", e);
        } catch (CertificateException e) {
            log.error("This might be a bug: " + e.getMessage(), e);
            throw new IllegalStateException("Cannot load keystore", e);
        } catch (IOException e) {
            log.error("This might be a bug or wrong JRE: " + e.getMessage(), e);
            throw new IllegalStateException("Cannot load keystore", e);
        }
    }

}
