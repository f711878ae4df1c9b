// Stand-in for VMware's SSO admin client: a certificate the server refuses.
package com.vmware.vim.sso.admin.exception;

public class CertificateValidationException extends ServiceException {

   private static final long serialVersionUID = 1L;

   public CertificateValidationException(String message) {
      super(message);
   }
}
