// Stand-in for VMware's SSO client: where the STS is, what it is trusted with, and the holder-of-key credentials.
package com.vmware.vim.sso.client;

import java.net.URL;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HostnameVerifier;

public class SecurityTokenServiceConfig {

   private final ConnectionConfig _connectionConfig;
   private final HolderOfKeyConfig _holderOfKeyConfig;

   public SecurityTokenServiceConfig(ConnectionConfig connectionConfig,
                                     X509Certificate[] trustedRootCertificates,
                                     ExecutorService executorService) {
      this(connectionConfig, trustedRootCertificates, executorService, null);
   }

   /**
    * @param trustedRootCertificates the certificates that may sign the tokens; the stand-in STS
    *                                client does not check token signatures, its server keeps the tokens
    * @param executorService where asynchronous requests would run; the stand-in makes none
    */
   public SecurityTokenServiceConfig(ConnectionConfig connectionConfig,
                                     X509Certificate[] trustedRootCertificates,
                                     ExecutorService executorService,
                                     HolderOfKeyConfig holderOfKeyConfig) {
      _connectionConfig = connectionConfig;
      _holderOfKeyConfig = holderOfKeyConfig;
   }

   public ConnectionConfig getConnectionConfig() {
      return _connectionConfig;
   }

   public HolderOfKeyConfig getHolderOfKeyConfig() {
      return _holderOfKeyConfig;
   }

   public static class ConnectionConfig {

      private final URL _url;
      private final X509Certificate[] _trustedCertificates;
      private final HostnameVerifier _hostnameVerifier;

      /**
       * @param trustedCertificates the certificates that the STS's TLS chain may end in
       * @param hostnameVerifier checks the STS's host name; null checks none
       */
      public ConnectionConfig(URL url, X509Certificate[] trustedCertificates,
                              HostnameVerifier hostnameVerifier) {
         _url = url;
         _trustedCertificates = trustedCertificates;
         _hostnameVerifier = hostnameVerifier;
      }

      public URL getUrl() {
         return _url;
      }

      public X509Certificate[] getTrustedCertificates() {
         return _trustedCertificates;
      }

      public HostnameVerifier getHostnameVerifier() {
         return _hostnameVerifier;
      }
   }

   public static class HolderOfKeyConfig {

      private final PrivateKey _privateKey;
      private final X509Certificate _certificate;
      private final Provider _securityProvider;

      /**
       * @param securityProvider makes the signatures; null takes the JDK's
       */
      public HolderOfKeyConfig(PrivateKey privateKey, X509Certificate certificate,
                               Provider securityProvider) {
         _privateKey = privateKey;
         _certificate = certificate;
         _securityProvider = securityProvider;
      }

      public PrivateKey getPrivateKey() {
         return _privateKey;
      }

      public X509Certificate getCertificate() {
         return _certificate;
      }

      public Provider getSecurityProvider() {
         return _securityProvider;
      }
   }
}
