// Stand-in for VMware's SSO admin client: a domain name or alias already taken.
package com.vmware.vim.sso.admin.exception;

public class DuplicateDomainNameException extends ServiceException {

   private static final long serialVersionUID = 1L;

   public DuplicateDomainNameException(String message) {
      super(message);
   }
}
