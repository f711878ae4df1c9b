// Stand-in for VMware's SSO client: makes the client of an STS.
package com.vmware.vim.sso.client;

public final class DefaultSecurityTokenServiceFactory {

   public static SecurityTokenService getSecurityTokenService(SecurityTokenServiceConfig config) {
      return new SecurityTokenService(config);
   }

   private DefaultSecurityTokenServiceFactory() {
   }
}
