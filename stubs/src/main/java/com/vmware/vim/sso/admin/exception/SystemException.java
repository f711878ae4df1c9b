// Stand-in for VMware's SSO admin client: a failure of the admin server.
package com.vmware.vim.sso.admin.exception;

public class SystemException extends ServiceException {

   private static final long serialVersionUID = 1L;

   public SystemException(String message) {
      super(message);
   }
}
