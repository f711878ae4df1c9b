// Stand-in for VMware's SSO client: a token that is not valid.
package com.vmware.vim.sso.client.exception;

public class InvalidTokenException extends SsoException {

   private static final long serialVersionUID = 1L;

   public InvalidTokenException(String message) {
      super(message, null);
   }
}
