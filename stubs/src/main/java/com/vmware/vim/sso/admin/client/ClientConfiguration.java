// Stand-in for VMware's SSO admin client: the authentication an admin client is made with.
package com.vmware.vim.sso.admin.client;

import com.vmware.vim.sso.client.SamlToken;

import java.security.PrivateKey;

public class ClientConfiguration {

   private final AuthenticationData _authenticationData;

   public ClientConfiguration(AuthenticationData authenticationData) {
      _authenticationData = authenticationData;
   }

   public AuthenticationData getAuthenticationData() {
      return _authenticationData;
   }

   public static class AuthenticationData {

      private final SamlToken _token;

      public AuthenticationData(SamlToken token) {
         _token = token;
      }

      /**
       * @param privateKey the holder-of-key private key of a solution's token; the stand-in server
       *                   checks the token alone, so requests go unsigned
       */
      public AuthenticationData(SamlToken token, PrivateKey privateKey) {
         this(token);
      }

      public SamlToken getToken() {
         return _token;
      }
   }
}
