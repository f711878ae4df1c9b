// Stand-in for VMware's SSO client: a request that could not be made.
package com.vmware.vim.sso.client.exception;

public class InternalError extends SsoException {

   private static final long serialVersionUID = 1L;

   public InternalError(String message, Throwable cause) {
      super(message, cause);
   }
}
