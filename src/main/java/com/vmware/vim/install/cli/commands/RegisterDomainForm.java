/*
 * Immutable value object that carries the settings for one external domain registration from the
 * parser to RegisterDomainCommand.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.sso.admin.ExternalDomain;

import java.net.URI;

public final class RegisterDomainForm {

   private final ExternalDomain.Type _domainType;
   private final String _name;
   private final String _alias;
   private final URI _primaryUrl;
   private final URI _failoverUrl;
   private final String _baseDn;
   private final ExternalDomain.AuthenticationType _authnType;
   private final String _user;
   private final String _password;

   /**
    * Stores each argument as given, without validation. The type, authentication type and URLs
    * arrive already converted by the caller. Optional settings not supplied on the command line
    * (alias, failover URL, baseDn, user, password) arrive as null, and the getters return them as
    * null.
    */
   public RegisterDomainForm(ExternalDomain.Type domainType, String name, String alias, URI primaryUrl, URI failoverUrl,
      String baseDn, ExternalDomain.AuthenticationType authnType, String user, String password) {
      _domainType = domainType;
      _name = name;
      _alias = alias;
      _primaryUrl = primaryUrl;
      _failoverUrl = failoverUrl;
      _baseDn = baseDn;
      _authnType = authnType;
      _user = user;
      _password = password;
   }

   public ExternalDomain.Type getDomainType() {
      return _domainType;
   }

   public String getName() {
      return _name;
   }

   public String getAlias() {
      return _alias;
   }

   public URI getPrimaryUrl() {
      return _primaryUrl;
   }

   public URI getFailoverUrl() {
      return _failoverUrl;
   }

   public String getBaseDn() {
      return _baseDn;
   }

   public ExternalDomain.AuthenticationType getAuthnType() {
      return _authnType;
   }

   public String getUser() {
      return _user;
   }

   public String getPassword() {
      return _password;
   }

}
