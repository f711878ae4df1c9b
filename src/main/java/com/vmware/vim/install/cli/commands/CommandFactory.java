/*
 * Builds the Command for each CLI operation from its raw arguments. Every method except the
 * list-services one creates a CommandArgumentsParser, either a named subclass or an anonymous one
 * declared inline, and returns its parseCommand result. The inline parsers share one pattern:
 * createOptions adds the command's own options to the common ones, parseAdditionalOptions copies
 * parsed values into instance fields, and createCommand builds the command from those fields and
 * the connected provider. parseCommand calls parseAdditionalOptions before it connects and before
 * createCommand, so the fields are always set by the time createCommand reads them.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.install.RegistrationServiceProvider;
import com.vmware.vim.install.cli.Commands;
import com.vmware.vim.install.cli.commands.util.ParserUtil;
import com.vmware.vim.install.cli.util.FileCertificateUtil;
import com.vmware.vim.sso.admin.RoleManagement;

import java.security.cert.X509Certificate;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommandFactory {
   
   /**
    * Creates parser for the validateLsConnection command
    * 
    * @param args the set of arguments
    * 
    * @return parsed command
    */
   public static Command createValidateLsCommand(String[] args) {
      // CERTS alone leaves the NO_AUTH bit clear, so credentials are still required and the -c and
      // -o options are added. With -c, the validation runs first and the LS SSL chain is
      // downloaded afterwards.
      final CommandArgumentsParser validateCommandParser = new CommandArgumentsParser(
            Commands.validateLsConnection, CommandArgumentsParser.CERTS) {
         
         @Override
         protected Command createCommand(RegistrationServiceProvider regProvider) {
            return new ValidateLsCommand(regProvider);
         }
      };
      
      // Failures that parseCommand catches, whether parse, connection or input errors, come back
      // as an error command whose execute returns the matching ReturnCode.
      return validateCommandParser.parseCommand(args);
   }

   /**
    * Creates the parser for register service command
    * 
    * @param args the set of arguments
    * 
    * @return parsed command
    */
   public static Command createRegisterServiceCommand(String[] args) {
      // Delegates to a named parser subclass, as do the other one-line methods below that call
      // parseCommand.
      return new RegisterServiceCommandParser().parseCommand(args);
   }

   /**
    * Creates the parser for unregister service command
    * 
    * @param args the set of arguments
    * 
    * @return parsed command
    */
   public static Command createUnregisterServiceCommand(String[] args) {
      final CommandArgumentsParser unregServiceParser = new CommandArgumentsParser(
            Commands.unregisterService) {
         
         // Filled by parseAdditionalOptions before createCommand reads it, with one entry per
         // service id taken from the -si file.
         private String[] _serviceIds;
         
         @Override
         protected void parseAdditionalOptions(CommandLine cmd) {
            final String siFile = cmd.getOptionValue("si");
            // -si is required, so a missing -si fails parsing before this runs and siFile is
            // non-null here. The ids are copied into an array so that createCommand can index
            // them.
            this._serviceIds = ParserUtil.extractServiceIdsFromFile(siFile).toArray(new String[0]);
         }
         
         // Runs from the base constructor before this anonymous class's own fields are
         // initialised, so it may use only constants and locals. The same holds for every
         // createOptions override in this class.
         @Override
         protected Options createOptions() {
            final Options allOpts = super.createOptions();
            final Option opt = new Option("si", 
                  "serviceId-file", 
                  true, 
                  "File, containing the serviceId of the service to be unregistered");
            opt.setRequired(true);
            allOpts.addOption(opt);
            return allOpts;
         }
         
         @Override
         protected Command createCommand(RegistrationServiceProvider regProvider) {
            // One UnregisterServiceCommand per id, all sharing the provider's lookup service. For
            // example, ids a, b and c give three commands that run in that order.
            final Command[] cmds = new Command[this._serviceIds.length];
            for (int i = 0; i < this._serviceIds.length; i++) {
               cmds[i] = new UnregisterServiceCommand(regProvider.getLookupService(), this._serviceIds[i]);
            }
            
            // CompositeCommand stops at the first code other than Success, so if b fails then c is
            // never unregistered. An empty id list yields Success without any unregister call.
            return new CompositeCommand(cmds);
         }
      };
      
      return unregServiceParser.parseCommand(args);
   }

   /**
    * Creates the parser for validate sso command
    * 
    * @param args the set of arguments
    * 
    * @return parsed command
    */
   public static Command createValidateSsoCommand(String[] args) {
      final CommandArgumentsParser parser = new CommandArgumentsParser(
            Commands.validateSsoConnection, CommandArgumentsParser.CERTS) {
         
         @Override
         protected Command createCommand(RegistrationServiceProvider regProvider) {
            // The principal management handle is taken from the already connected provider here,
            // and only that handle reaches the command.
            return new ValidateSsoCommand(regProvider.getAdminService().getPrincipalManagement());
         }
      };
      
      return parser.parseCommand(args);
   }

   /**
    * Creates the parser for register solution command
    * 
    * @param args the set of arguments
    * 
    * @return parsed command
    */
   public static Command createRegisterSolutionCommand(String[] args) {
      return new RegisterSolutionCommandParser().parseCommand(args);
   }

   /**
    * Creates the parser for unregister solution command
    * 
    * @param args the set of arguments
    * 
    * @return parsed command
    */
   public static Command createUnregisterSolutionCommand(String[] args) {
      // Uses the one-argument constructor, so credentials are required and no certificate options
      // exist.
      final CommandArgumentsParser unregParser = new CommandArgumentsParser(Commands.unregisterSolution) {
         
         private String _solutionUser;
         
         @Override
         protected void parseAdditionalOptions(CommandLine cmd) {
            // -su is required, so this value is non-null once parsing has succeeded.
            this._solutionUser = cmd.getOptionValue("su");
         }
         
         @Override
         protected Options createOptions() {
            Options allOpts = super.createOptions();
            
            Option suOpt = new Option("su", 
                  "solution-username",
                  true,
                  "Username of the solution to be unregistered");
            suOpt.setRequired(true);
            allOpts.addOption(suOpt);
            
            return allOpts;
         }
         
         @Override
         protected Command createCommand(RegistrationServiceProvider regProvider) {
            return new UnregisterSolutionCommand(regProvider, this._solutionUser);
         }
      };
      
      return unregParser.parseCommand(args);
   }

   /**
    * Creates the parser for validation username command
    * 
    * @param args the set of arguments
    * 
    * @return parsed command
    */
   public static Command createValidateUsernameCommand(String[] args) {
      final CommandArgumentsParser uvParser = new CommandArgumentsParser(Commands.validateUsername) {
         
         // A compile-time constant, so createOptions can use it even though createOptions runs
         // before instance initialisation.
         private static final String SOLUTION_REG_CERT_OPT = "solutionRegistrationCert";
         
         // Instance logger that is set only after the base constructor finishes. Only
         // parseAdditionalOptions uses it, and that runs later.
         private final Log _log = LogFactory.getLog(this.getClass());
         
         private String _solutionUser;
         
         private String _subjectDN;
         
         @Override
         protected void parseAdditionalOptions(CommandLine cmd) {
            this._solutionUser = cmd.getOptionValue("su");
            
            this._subjectDN = cmd.getOptionValue("dn");
            
            // The dn/sr group is required and allows only one of its options, so an absent DN
            // means -sr was given and the DN must come from that certificate file.
            if (this._subjectDN == null || this._subjectDN.isEmpty()) {
               final String solutionCert = cmd.getOptionValue(SOLUTION_REG_CERT_OPT);
               
               this._log.debug("Loading certificate from file " + solutionCert);
               
               final X509Certificate cert = FileCertificateUtil.loadCertificate(solutionCert); 
               // getName returns the subject in RFC 2253 form, such as CN=sol,OU=x, and that
               // string is what ValidateUsernameCommand receives.
               this._subjectDN = cert.getSubjectX500Principal().getName();
            }
            
            this._log.debug("Successfully parsed command-line options");
         }
         
         @Override
         protected Options createOptions() {
            Options allOpts = super.createOptions();
            
            Option suOpt = new Option("su", 
                  "solution-username",
                  true,
                  "Username of the solution to be checked. REQUIRED");
            suOpt.setRequired(true);
            allOpts.addOption(suOpt);
            
            Option dnOpt = new Option("dn", 
                  "subject-dn", 
                  true,
                  "Subject DN of the solution certificate to be checked. REQUIRED, unless"
                  + " solutionRegistrationCert is provided.");
            Option solutionRegCert = new Option("sr",
                  SOLUTION_REG_CERT_OPT,
                  true,
                  "The solution certificate to check. It's Subject DN will be verified against SSO."
                  + " REQUIRED, unless subject DN is provided");
            
            // commons-cli accepts only one option from a group on a command line, so giving both
            // -dn and -sr raises a ParseException and yields InvalidInput.
            OptionGroup dnOrSolCert = new OptionGroup();
            dnOrSolCert.addOption(dnOpt);
            dnOrSolCert.addOption(solutionRegCert);
            // Omitting both options raises MissingOptionException, which the base parser reports
            // as [dn|sr] inside its missing-options message.
            dnOrSolCert.setRequired(true);
            allOpts.addOptionGroup(dnOrSolCert);
            
            return allOpts;
         }
         
         @Override
         protected Command createCommand(RegistrationServiceProvider regProvider) {
            return new ValidateUsernameCommand(regProvider.getAdminService().getDomainManagement(),
                  regProvider.getAdminService().getPrincipalDiscovery(), this._solutionUser, this._subjectDN);
         }
      };
      
      return uvParser.parseCommand(args);
   }

   /**
    * Creates the parser for grant role command
    * 
    * @param args the set of arguments
    * 
    * @return parsed command
    */
   public static Command createAssignUserRoleCommand(String[] args) {
      final CommandArgumentsParser arParser = new CommandArgumentsParser(Commands.assignUserRole) {
         
         private static final String READ_ROLE = "read";

         private static final String ADMIN_ROLE = "admin";
         
         private String _userRole;
         
         private String _username;
         
         @Override
         protected void parseAdditionalOptions(CommandLine cmd) {
            this._username = cmd.getOptionValue("su");
            
            this._userRole = cmd.getOptionValue("r");
            // Maps the CLI role word to an SSO role name, case-sensitively. -r read gives
            // RegularUser and -r admin gives Administrator, while -r Admin or any other value
            // throws.
            if (READ_ROLE.equals(this._userRole)) {
               this._userRole = RoleManagement.Role.RegularUser.name();
            } else if (ADMIN_ROLE.equals(this._userRole)) {
               this._userRole = RoleManagement.Role.Administrator.name();
            } else {
               // Thrown before the provider is created, so no LS connection is opened.
               // parseCommand turns it into an error command that returns InvalidInput.
               throw new IllegalArgumentException("Incorrect admin role");
            }
         }
         
         @Override
         protected Options createOptions() {
            final Options allOpts = super.createOptions();
            
            final Option suOpt = new Option("su", "local-user", true, "Local user to assign a role to. REQUIRED");
            suOpt.setRequired(true);
            allOpts.addOption(suOpt);
            
            final Option role = new Option("r", 
                  "role", 
                  true, 
                  "Role to assign to user. REQUIRED.\nCan be one of: " + READ_ROLE + ", " + ADMIN_ROLE);
            role.setRequired(true);
            allOpts.addOption(role);
            
            return allOpts;
         }
         
         @Override
         protected Command createCommand(RegistrationServiceProvider regProvider) {
            // The role travels as the enum constant's name string chosen in
            // parseAdditionalOptions, not as the word typed on the command line.
            return new AssignUserRoleCommand(regProvider.getAdminService().getDomainManagement(),
                  regProvider.getAdminService().getRoleManagement(),
                  this._userRole,
                  this._username);
         }
      };
      
      return arParser.parseCommand(args);
   }

   /**
    * Creates the parser for check principal exists command
    * 
    * @param args the set of arguments
    * 
    * @return parsed command
    */
   public static Command createCheckPrincipalExistsCommand(String[] args) {
      final CommandArgumentsParser cpParser = new CommandArgumentsParser(Commands.checkPrincipalExists) {
         
         private String _principal;
         
         private boolean _checkIsGroup;
         
         @Override
         protected void parseAdditionalOptions(CommandLine cmd) {
            // Uppercase P is a different option from the lowercase p password option, because
            // commons-cli option names are case-sensitive.
            this._principal = cmd.getOptionValue('P');
            // -g takes no value, so its presence alone sets the flag.
            this._checkIsGroup = cmd.hasOption('g');
         }
         
         @Override
         protected Options createOptions() {
            final Options allOpts = super.createOptions();
            
            final Option principal = new Option("P", 
                  "principal",
                  true,
                  "The principal to check for existence");
            principal.setRequired(true);
            allOpts.addOption(principal);
            
            allOpts.addOption("g", 
                  "isGroup", 
                  false, 
                  "Check whether the provided principal is group. If the option is not provided then only person users are searched");
            
            return allOpts;
         }
         
         @Override
         protected Command createCommand(RegistrationServiceProvider regProvider) {
            return new CheckPrincipalExistsCommand(regProvider.getAdminService().getDomainManagement(),
                  regProvider.getAdminService().getPrincipalDiscovery(),
                  this._principal,
                  this._checkIsGroup);
         }
      };
      
      return cpParser.parseCommand(args);
   }

   /**
    * Creates the parser for store sso command
    * 
    * @param args the set of arguments
    * 
    * @return parsed command
    */
   public static Command createStoreSsoDataCommand(String[] args) {
      // Passing false maps to NO_AUTH, so there are no user, password or solution options and the
      // provider is built from the address and verifier only. No certificate options are added
      // either.
      final CommandArgumentsParser ssdParser = new CommandArgumentsParser(Commands.storeSsoData, false) {
         
         private String _folder;
         
         @Override
         protected void parseAdditionalOptions(CommandLine cmd) {
            // -f is required, so the folder is non-null here.
            this._folder = cmd.getOptionValue('f');
         }
         
         @Override
         protected Options createOptions() {
            final Options allOpts = super.createOptions();
            
            final Option folder = new Option("f", "folder", true, "The directory in which ssoLocations file and sso certificates will be stored");
            folder.setRequired(true);
            allOpts.addOption(folder);
            
            return allOpts;
         }
         
         @Override
         protected Command createCommand(RegistrationServiceProvider regProvider) {
            return new StoreSsoDataCommand(regProvider, this._folder);
         }
      };
      
      return ssdParser.parseCommand(args);
   }

   /**
    * Creates the parser for update service command
    * 
    * @param args the set of arguments
    * 
    * @return parsed command
    */
   public static Command createUpdateServiceCommand(String[] args) {
      return new UpdateServiceCommandParser().parseCommand(args);
   }

   /**
    * Creates the parser for register domain command
    * 
    * @param args the set of arguments
    * 
    * @return parsed command
    */
   public static Command createRegisterDomainCommand(String[] args) {
      return new RegisterDomainCommandParser().parseCommand(args);
   }

   /**
    * Creates the parser for check domain exists command
    * 
    * @param args the set of arguments
    * 
    * @return parsed command
    */
   public static Command createCheckDomainExistsCommand(String[] args) {
      return new CheckDomainExistsCommandParser().parseCommand(args);
   }

   /**
    * Creates the list services command
    * 
    * @param cmdArgs the command-line arguments to be parsed
    * 
    * @return the parsed command
    */
   public static Command createListServicesCommand(String[] cmdArgs) {
      // No CommandArgumentsParser is used here; the raw arguments go directly to
      // ListServicesCommand.
      return new ListServicesCommand(cmdArgs);
   }

   /**
    * Creates the change password command using the provided command-line arguments
    * 
    * @param args command line arguments
    * 
    * @return parsed command
    */
   public static Command createChangePasswordCommand(String[] args) {
      return new ChangePasswordCommandParser().parseCommand(args);
   }

   /**
    * Creates the check version command using the provided command-line arguments
    * 
    * @param args command line arguments
    * 
    * @return parsed command
    */
   public static Command createCheckVersionCommand(String[] args) {
      return new CheckVersionCommandParser().parseCommand(args);
   }

   /**
    * Creates the command to import services from previous version
    * @param cmdArgs command line arguments
    * @return parsed command
    */
   public static Command createImportServicesCommand(String[] cmdArgs) {
      return new ImportServicesCommandParser().parseCommand(cmdArgs);
   }
}
