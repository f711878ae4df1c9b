/*
 * Names the property keys for a solution user's name, certificate and description; getValue
 * returns the key string, such as solutionUser.name.
 */
package com.vmware.vim.install.cli.commands;

public enum SsoPropertyKeys {

   solutionUsername("solutionUser.name"), solutionCertificate("solutionUser.cert"), solutionDescription(
      "solutionUser.description");

   private String _value;

   private SsoPropertyKeys(String value) {
      _value = value;
   }

   public String getValue() {
      return _value;
   }
}
