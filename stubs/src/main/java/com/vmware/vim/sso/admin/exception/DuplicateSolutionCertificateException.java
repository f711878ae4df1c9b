// Stand-in for VMware's SSO admin client: a certificate already used by a solution user.
package com.vmware.vim.sso.admin.exception;

public class DuplicateSolutionCertificateException extends ServiceException {

   private static final long serialVersionUID = 1L;

   public DuplicateSolutionCertificateException(String message) {
      super(message);
   }
}
