// Stand-in for VMware's SSO admin client: a caller without the needed role.
package com.vmware.vim.sso.admin.exception;

public class NoPermissionException extends ServiceException {

   private static final long serialVersionUID = 1L;

   public NoPermissionException(String message) {
      super(message);
   }
}
