// Stand-in for VMware's SSO admin client: a call without a valid token.
package com.vmware.vim.sso.admin.exception;

public class NotAuthenticatedException extends ServiceException {

   private static final long serialVersionUID = 1L;

   public NotAuthenticatedException(String message) {
      super(message);
   }
}
