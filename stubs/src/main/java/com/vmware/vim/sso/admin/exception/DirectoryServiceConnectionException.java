// Stand-in for VMware's SSO admin client: an external directory that cannot be reached.
package com.vmware.vim.sso.admin.exception;

public class DirectoryServiceConnectionException extends ServiceException {

   private static final long serialVersionUID = 1L;

   public DirectoryServiceConnectionException(String message) {
      super(message);
   }
}
