// Stand-in for VMware's SSO client: an STS certificate that is not trusted.
package com.vmware.vim.sso.client.exception;

public class CertificateValidationException extends SsoException {

   private static final long serialVersionUID = 1L;

   public CertificateValidationException(String message, Throwable cause) {
      super(message, cause);
   }
}
