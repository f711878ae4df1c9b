/*
 * Validated holder that pairs a solution username with the SolutionDetails built from its
 * certificate and optional description.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.sso.admin.SolutionDetails;

import java.security.cert.X509Certificate;

public final class SolutionRegistrationForm {

   private static final String NOT_NULL_FORMAT = "Argument %s cannot be null";

   private final String _solutionUsername;

   private final SolutionDetails _solutionDetails;

   public SolutionRegistrationForm(String userName, X509Certificate solutionCertificate, String description) {
      // A null or empty username and a null certificate are rejected at construction, so every
      // instance carries both; the empty-username case reuses the cannot-be-null message.
      if  (userName == null || userName.isEmpty()) {
         throw new IllegalArgumentException(String.format(NOT_NULL_FORMAT, "userName"));
      }

      if (solutionCertificate == null) {
         throw new IllegalArgumentException(String.format(NOT_NULL_FORMAT, "solutionCertificate"));
      }
      _solutionUsername = userName;
      // A null description selects the certificate-only SolutionDetails constructor instead of
      // passing null on.
      _solutionDetails = description == null ? new SolutionDetails(solutionCertificate) :
         new SolutionDetails(solutionCertificate, description);
   }

   public String getUsername() {
      return _solutionUsername;
   }

   public SolutionDetails getSolutionDetails() {
      return _solutionDetails;
   }
}
