// Stand-in for VMware's SSO client: names a principal by name and domain.
package com.vmware.vim.sso;

import java.io.Serializable;

public class PrincipalId implements Serializable {

   private static final long serialVersionUID = 1L;

   private final String _name;
   private final String _domain;

   public PrincipalId(String name, String domain) {
      _name = name;
      _domain = domain;
   }

   public String getName() {
      return _name;
   }

   public String getDomain() {
      return _domain;
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof PrincipalId && toString().equalsIgnoreCase(other.toString());
   }

   @Override
   public int hashCode() {
      return toString().toLowerCase().hashCode();
   }

   @Override
   public String toString() {
      return _name + "@" + _domain;
   }
}
