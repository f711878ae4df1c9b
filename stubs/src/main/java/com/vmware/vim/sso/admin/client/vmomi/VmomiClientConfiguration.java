// Stand-in for VMware's SSO admin client: where the admin server is and how its certificate is trusted.
package com.vmware.vim.sso.admin.client.vmomi;

import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;

import java.net.URI;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;

public class VmomiClientConfiguration {

   public enum Version {
      Version1_5
   }

   private final URI _serviceUri;
   private final SslConfiguration _sslConfiguration;

   private VmomiClientConfiguration(URI serviceUri, SslConfiguration sslConfiguration) {
      _serviceUri = serviceUri;
      _sslConfiguration = sslConfiguration;
   }

   public URI getServiceUri() {
      return _serviceUri;
   }

   /**
    * @return the TLS settings, or null to trust only the JDK's CA certificates
    */
   public SslConfiguration getSslConfiguration() {
      return _sslConfiguration;
   }

   public static class SslConfiguration {

      private final ThumbprintVerifier _thumbprintVerifier;
      private final KeyStore _trustStore;
      private final HostnameVerifier _hostnameVerifier;

      /**
       * @param hostnameVerifier checks the server's host name; null checks none
       */
      public SslConfiguration(ThumbprintVerifier thumbprintVerifier, KeyStore trustStore,
                              HostnameVerifier hostnameVerifier) {
         _thumbprintVerifier = thumbprintVerifier;
         _trustStore = trustStore;
         _hostnameVerifier = hostnameVerifier;
      }

      public ThumbprintVerifier getThumbprintVerifier() {
         return _thumbprintVerifier;
      }

      public KeyStore getTrustStore() {
         return _trustStore;
      }

      public HostnameVerifier getHostnameVerifier() {
         return _hostnameVerifier;
      }
   }

   public static class Builder {

      private final URI _serviceUri;
      private SslConfiguration _sslConfiguration;

      public Builder(URI serviceUri) {
         _serviceUri = serviceUri;
      }

      /**
       * @param version the admin API version; the stand-in server speaks only one
       */
      public Builder(URI serviceUri, Version version) {
         this(serviceUri);
      }

      public Builder setSslConfiguration(SslConfiguration sslConfiguration) {
         _sslConfiguration = sslConfiguration;
         return this;
      }

      public VmomiClientConfiguration createConfig() {
         return new VmomiClientConfiguration(_serviceUri, _sslConfiguration);
      }
   }
}
