// Stand-in for VMware's SSO client: the STS refused the credentials.
package com.vmware.vim.sso.client.exception;

public class TokenRequestRejectedException extends SsoException {

   private static final long serialVersionUID = 1L;

   public TokenRequestRejectedException(String message) {
      super(message, null);
   }
}
