// Stand-in for VMware's SSO client: what token is asked of the STS.
package com.vmware.vim.sso.client;

import java.io.Serializable;

public class TokenSpec implements Serializable {

   private static final long serialVersionUID = 1L;

   private final long _tokenLifetime;

   private TokenSpec(long tokenLifetime) {
      _tokenLifetime = tokenLifetime;
   }

   /**
    * @return the lifetime of the token in seconds
    */
   public long getTokenLifetime() {
      return _tokenLifetime;
   }

   public static class Builder {

      private final long _tokenLifetime;

      public Builder(long tokenLifetime) {
         _tokenLifetime = tokenLifetime;
      }

      public TokenSpec createTokenSpec() {
         return new TokenSpec(_tokenLifetime);
      }
   }
}
