package com.vmware.vim.install.cli;

/**
 * Enum that holds all commands supported in the RegTool.
 */
public enum Commands {

   /* Lookup Service commands */
   validateLsConnection("Validate connection to LookupService"),
   registerService("Register service in LookupService"),
   unregisterService("Unregister service from LookupService"),
   updateService("Updates a service already registered in LookupService"),

   /* SSO commands */
   validateSsoConnection("Validate connection to SSO"),
   validateUsername("Validate that the username is not already registered with SSO"),
   checkPrincipalExists("Check whether a person user or group with the specified fully qualified name exists. The following name formats are accepted: \n" +
           "  DOMAIN\\principal (NetBIOS)\n" +
           "  principal@domain (UPN)\n" +
           "  principal (unqualified).\n" +
           "If the principal proper name contains backslash, the NetBIOS format must be used."),
   registerSolution("Register solution user in SSO"),
   assignUserRole("Assign SSO admin role to user"),
   unregisterSolution("Unregister solution user from SSO"),
   storeSsoData("Store all SSO-related locations in a file on the local system"),
   registerDomain("Register external domain in the SSO server. INTERNAL."),
   checkDomainExists("Check whether a domain with a given domain name/alias exists. If the additional flag 'local-is' is provided, the command checks also for the local OS identity source. INTERNAL"),
   listServices("List all services registered in LookupService running on given address (e.g. https://lookup:7444/lookupservice/sdk)"),
   changePassword("Change the password of a SSO system user (e.g. admin@System-Domain) by providing the user's old password."),

   /* General commands */
   checkVersion("Check whether the SSO version is lower than a defined version"),

   /**
    * Each constant name is what users type as the first argument. RegTool resolves it with
    * Commands.valueOf, which is case-sensitive, so renaming a constant changes the command line.
    */
   importServices ("Import services and endpoints");

   /**
    * This is the help text. Any "\n" in it becomes a separate usage line, indented by printUsage.
    */
   private String _value;

   private Commands(String value) {
      _value = value;
   }

   public String getValue() {
      return _value;
   }

   public boolean isCrudCommand() {
      return isCrudCommand(this);
   }

   /**
    * A constant not listed here counts as non-CRUD. It is then refused and left out of usage when
    * non-CRUD commands are disabled.
    */
   private static boolean isCrudCommand(Commands cmd) {
      boolean isCrud;

      switch (cmd) {
         case registerService:
         case unregisterService:
         case updateService:
         case registerSolution:
         case unregisterSolution:
         case listServices:
         case importServices:
            isCrud = true;
            break;
         default:
            isCrud = false;
      }

      return isCrud;
   }
}
