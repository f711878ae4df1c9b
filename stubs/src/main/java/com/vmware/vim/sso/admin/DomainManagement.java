// Stand-in for VMware's SSO admin client: the domains (identity sources) of SSO.
package com.vmware.vim.sso.admin;

import java.io.Serializable;

public interface DomainManagement {

   String getSystemDomainName();

   /**
    * @return the local OS domain's name, or null when there is none
    */
   String getLocalOSDomainName();

   /**
    * @return the external domain with this name or alias, or null
    */
   ExternalDomain findExternalDomain(String nameOrAlias);

   void addExternalDomain(ExternalDomain.Type type, String name, String alias,
                          ExternalDomainDetails details,
                          ExternalDomain.AuthenticationType authenticationType,
                          AuthenticationCredentails credentials);

   final class AuthenticationCredentails implements Serializable {

      private static final long serialVersionUID = 1L;

      private final String _username;
      private final char[] _password;

      public AuthenticationCredentails(String username, char[] password) {
         _username = username;
         _password = password;
      }
   }
}
