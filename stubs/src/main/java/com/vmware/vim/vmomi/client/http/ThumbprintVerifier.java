// Stand-in for VMware's vmomi client: decides whether a server's certificate thumbprint is trusted.
package com.vmware.vim.vmomi.client.http;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;

public interface ThumbprintVerifier {

   enum Result {
      MATCH,
      MISMATCH
   }

   Result verify(String thumbprint);

   void onSuccess(X509Certificate[] chain,
                  String thumbprint,
                  Result verifyResult,
                  boolean trustedChain,
                  boolean verifiedAssertions) throws SSLException;
}
