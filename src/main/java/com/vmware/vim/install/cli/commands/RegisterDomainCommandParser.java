/*
 * Builds the command-line options for registering an external identity domain, turns a parsed
 * command line into an immutable RegisterDomainForm, and wraps that form in a
 * RegisterDomainCommand bound to the domain management service. parseAdditionalOptions stores the
 * form in a field that createCommand later reads, so parsing has to happen before the command is
 * created. Two private helpers convert the enumerated and URI-valued options, and they rethrow
 * conversion failures as IllegalArgumentException naming the option at fault.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.install.RegistrationServiceProvider;
import com.vmware.vim.install.cli.Commands;
import com.vmware.vim.sso.admin.ExternalDomain;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.lang.StringUtils;

public final class RegisterDomainCommandParser extends CommandArgumentsParser {

   /**
    * Long option names; every option here is created without a short name, so users pass them as
    * --baseDn, --domainType and so on.
    */
   private static final String ARG_BASE_DN = "baseDn";
   private static final String ARG_DOMAIN_TYPE = "domainType";
   private static final String ARG_DOMAIN_NAME = "domainName";
   private static final String ARG_DOMAIN_ALIAS = "domainAlias";
   private static final String ARG_PRIMARY_URL = "primaryUrl";
   private static final String ARG_FAILOVER_URL = "failoverUrl";
   private static final String ARG_AUTHN_TYPE = "authnType";
   private static final String ARG_AUTHN_USER = "authnUser";
   private static final String ARG_AUTHN_PASSWORD = "authnPassword";

   /**
    * Null until parseAdditionalOptions has run; createCommand passes it to the command as is.
    */
   private RegisterDomainForm _registerDomainForm;

   public RegisterDomainCommandParser() {
      super(Commands.registerDomain, CommandArgumentsParser.CERTS);
   }

   @Override
   protected Command createCommand(RegistrationServiceProvider serviceProvider) {
      return new RegisterDomainCommand(serviceProvider.getAdminService().getDomainManagement(), _registerDomainForm);
   }

   @Override
   protected Options createOptions() {
      // Starts from the shared options. domainType, domainName, primaryUrl and authnType are
      // marked required, while alias, failover URL, user, password and baseDn are optional.
      Options opts = createCommonOptions();
      Option typeOpt = new Option(null, ARG_DOMAIN_TYPE, true,
          "The type of the domain to register. Valid types are: ActiveDirectory, OpenLdap, NIS.");
      typeOpt.setRequired(true);
      opts.addOption(typeOpt);

      Option nameOpt = new Option(null, ARG_DOMAIN_NAME, true, "The name of the domain to register");
      nameOpt.setRequired(true);
      opts.addOption(nameOpt);

      opts.addOption(null, ARG_DOMAIN_ALIAS, true, "The alias of the domain register. Optional");

      Option primaryUrlOpt =
         new Option(null, ARG_PRIMARY_URL, true, "URL of the domain's primary server.");
      primaryUrlOpt.setRequired(true);
      opts.addOption(primaryUrlOpt);

      opts.addOption(null, ARG_FAILOVER_URL, true, "URL of the domain's failover server. Optional.");

      Option authnTypeOpt =
         new Option(
            null,
            ARG_AUTHN_TYPE,
            true,
            "Specifies how the SSO server should authenticate to the external server(s) when searching for users/groups."
               + " Valid values are: anonynoums, password, reuseSession.");
      authnTypeOpt.setRequired(true);
      opts.addOption(authnTypeOpt);

      opts.addOption(
         null,
         ARG_AUTHN_USER,
         true,
         "The username used for authentication to the external server(s)."
            + " Only required is authnType is passwod.");
      opts.addOption(null, ARG_AUTHN_PASSWORD, true,
          "The password used for authentication to the external server(s)."
             + " Only required is authnType is passwod.");

      Option baseDnOpt = new Option(
         null,
         ARG_BASE_DN,
         true,
         "The base naming context the SSO will use to access the external OpenLDAP or Active Directory service."
            + " Required for OpenLDAP and ActiveDirectory. Not relevant for NIS. ");
      // baseDn stays optional for every domain type; nothing in this parser ties it, or the user
      // and password, to the chosen domainType or authnType.
      baseDnOpt.setRequired(false);
      opts.addOption(baseDnOpt);
      return opts;
   }

   @Override
   protected void parseAdditionalOptions(CommandLine line) {
      // Arguments are evaluated left to right, so the first failing conversion throws
      // IllegalArgumentException before a form is built, and _registerDomainForm keeps its
      // previous value.
      _registerDomainForm =
         new RegisterDomainForm(
            getEnumeratedParam(ExternalDomain.Type.class, line, ARG_DOMAIN_TYPE),
            line.getOptionValue(ARG_DOMAIN_NAME),
            line.getOptionValue(ARG_DOMAIN_ALIAS),
            getUriParam(line, ARG_PRIMARY_URL),
            getUriParam(line, ARG_FAILOVER_URL),
            line.getOptionValue(ARG_BASE_DN),
            getEnumeratedParam(ExternalDomain.AuthenticationType.class, line, ARG_AUTHN_TYPE),
            line.getOptionValue(ARG_AUTHN_USER),
            line.getOptionValue(ARG_AUTHN_PASSWORD));
   }

   /**
    * Returns null when the option is absent, which is how the optional failoverUrl reaches the
    * form. Only syntax is checked: java.net.URI accepts relative strings, so a bare word such as
    * ldapserver parses without error, while a value containing a space is rejected with a message
    * naming the parameter.
    */
   private URI getUriParam(CommandLine line, String paramName) {
      String param = line.getOptionValue(paramName);
      try {
         return param == null ? null : new URI(param);
      } catch (URISyntaxException e) {
         throw new IllegalArgumentException(String.format(
            "Invalid value for parameter %s: not a URI.",
            paramName), e);
      }
   }

   /**
    * Converts an option to an enum constant with Enum.valueOf, which needs an exact,
    * case-sensitive match of the constant name. The assert relies on both callers passing options
    * declared as required. On a mismatch the message lists every constant of the enum joined by
    * commas, and the original exception is kept as the cause.
    */
   private <E extends Enum<E>> E getEnumeratedParam(Class<E> enumType, CommandLine line, String paramName) {
      String param = line.getOptionValue(paramName);
      assert param != null;
      try {
      return Enum.valueOf(enumType, param);
      } catch (IllegalArgumentException e) {
         throw new IllegalArgumentException(String.format(
            "Invalid value for %s. Expected one of: %s",
            paramName,
            StringUtils.join(enumType.getEnumConstants(), ',')
         ), e);
      }
   }

}
