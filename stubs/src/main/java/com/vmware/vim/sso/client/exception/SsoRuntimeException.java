// Stand-in for VMware's SSO client: the base of its runtime failures.
package com.vmware.vim.sso.client.exception;

public class SsoRuntimeException extends RuntimeException {

   private static final long serialVersionUID = 1L;

   public SsoRuntimeException(String message) {
      super(message);
   }
}
