// Stand-in for VMware's SSO admin client: the certificate and description of a solution user.
package com.vmware.vim.sso.admin;

import java.io.Serializable;
import java.security.cert.X509Certificate;

public class SolutionDetails implements Serializable {

   private static final long serialVersionUID = 1L;

   private final X509Certificate _certificate;
   private final String _description;

   public SolutionDetails(X509Certificate certificate) {
      this(certificate, null);
   }

   public SolutionDetails(X509Certificate certificate, String description) {
      _certificate = certificate;
      _description = description;
   }

   public X509Certificate getCertificate() {
      return _certificate;
   }
}
