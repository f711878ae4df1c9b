// Stand-in for VMware's vmomi client: the TLS trust settings of a connection.
package com.vmware.vim.vmomi.client.http;

import java.security.KeyStore;

public class HttpConfiguration {

   private ThumbprintVerifier _thumbprintVerifier;
   private KeyStore _trustStore;

   public ThumbprintVerifier getThumbprintVerifier() {
      return _thumbprintVerifier;
   }

   public void setThumbprintVerifier(ThumbprintVerifier thumbprintVerifier) {
      _thumbprintVerifier = thumbprintVerifier;
   }

   public KeyStore getTrustStore() {
      return _trustStore;
   }

   public void setTrustStore(KeyStore trustStore) {
      _trustStore = trustStore;
   }

   public static final class Factory {

      public static HttpConfiguration newInstance() {
         return new HttpConfiguration();
      }
   }
}
