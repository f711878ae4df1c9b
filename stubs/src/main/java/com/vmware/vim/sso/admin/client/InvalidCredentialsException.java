// Stand-in for VMware's SSO admin client: a token or password the server refuses.
package com.vmware.vim.sso.admin.client;

public class InvalidCredentialsException extends com.vmware.vim.sso.admin.exception.ServiceException {

   private static final long serialVersionUID = 1L;

   public InvalidCredentialsException(String message) {
      super(message);
   }
}
