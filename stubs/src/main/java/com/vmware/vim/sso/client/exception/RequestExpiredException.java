// Stand-in for VMware's SSO client: a request that expired.
package com.vmware.vim.sso.client.exception;

public class RequestExpiredException extends SsoRuntimeException {

   private static final long serialVersionUID = 1L;

   public RequestExpiredException(String message) {
      super(message);
   }
}
