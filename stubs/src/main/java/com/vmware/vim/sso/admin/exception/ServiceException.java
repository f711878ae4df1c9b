// Stand-in for VMware's SSO admin client: the base of the admin server's faults.
package com.vmware.vim.sso.admin.exception;

public class ServiceException extends RuntimeException {

   private static final long serialVersionUID = 1L;

   public ServiceException(String message) {
      super(message);
   }
}
