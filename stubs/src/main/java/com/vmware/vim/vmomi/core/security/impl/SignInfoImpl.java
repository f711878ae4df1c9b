// Stand-in for VMware's vmomi client: the token (and holder-of-key private key) that authenticates calls.
package com.vmware.vim.vmomi.core.security.impl;

import com.vmware.vim.sso.client.SamlToken;

import java.security.PrivateKey;

public class SignInfoImpl {

   private final PrivateKey _privateKey;
   private final SamlToken _samlToken;

   public SignInfoImpl(PrivateKey privateKey, SamlToken samlToken) {
      _privateKey = privateKey;
      _samlToken = samlToken;
   }

   public PrivateKey getPrivateKey() {
      return _privateKey;
   }

   public SamlToken getSamlToken() {
      return _samlToken;
   }
}
