// Stand-in for VMware's SSO client: the base of the STS's refusals.
package com.vmware.vim.sso.client.exception;

public class SsoException extends RuntimeException {

   private static final long serialVersionUID = 1L;

   public SsoException(String message, Throwable cause) {
      super(message, cause);
   }
}
