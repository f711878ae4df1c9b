// Stand-in for VMware's SSO admin client: an internal error of the admin server.
package com.vmware.vim.sso.admin.exception;

public class InternalError extends SystemException {

   private static final long serialVersionUID = 1L;

   public InternalError(String message) {
      super(message);
   }
}
