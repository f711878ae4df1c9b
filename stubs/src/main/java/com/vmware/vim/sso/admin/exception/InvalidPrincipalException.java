// Stand-in for VMware's SSO admin client: an unknown or already used principal.
package com.vmware.vim.sso.admin.exception;

public class InvalidPrincipalException extends ServiceException {

   private static final long serialVersionUID = 1L;

   public InvalidPrincipalException(String message) {
      super(message);
   }
}
