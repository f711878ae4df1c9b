// Stand-in for VMware's vmomi client: the token (and holder-of-key private key) that authenticates calls.
package com.vmware.vim.vmomi.core.security.impl;

import com.vmware.vim.sso.client.SamlToken;

import java.security.PrivateKey;

public class SignInfoImpl {

   private final SamlToken _samlToken;

   /**
    * @param privateKey signs the requests of a holder-of-key token; the stand-in server checks
    *                   the token alone, so requests go unsigned
    */
   public SignInfoImpl(PrivateKey privateKey, SamlToken samlToken) {
      _samlToken = samlToken;
   }

   public SamlToken getSamlToken() {
      return _samlToken;
   }
}
