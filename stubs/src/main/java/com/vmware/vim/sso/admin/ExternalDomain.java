// Stand-in for VMware's SSO admin client: an external identity source registered with SSO.
package com.vmware.vim.sso.admin;

import java.io.Serializable;

public class ExternalDomain implements Serializable {

   private static final long serialVersionUID = 1L;

   public enum Type {
      ActiveDirectory,
      OpenLdap,
      NIS
   }

   public enum AuthenticationType {
      anonymous,
      password,
      reuseSession
   }

   private final Type _type;
   private final String _name;
   private final String _alias;
   private final ExternalDomainDetails _details;
   private final AuthenticationType _authenticationType;

   public ExternalDomain(Type type, String name, String alias, ExternalDomainDetails details,
                         AuthenticationType authenticationType) {
      _type = type;
      _name = name;
      _alias = alias;
      _details = details;
      _authenticationType = authenticationType;
   }

   public String getName() {
      return _name;
   }

   public String getAlias() {
      return _alias;
   }
}
