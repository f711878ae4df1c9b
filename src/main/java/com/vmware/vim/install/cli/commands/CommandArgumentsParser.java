package com.vmware.vim.install.cli.commands;

import com.vmware.vim.install.CertificateType;
import com.vmware.vim.install.RegistrationProviderFactory;
import com.vmware.vim.install.RegistrationServiceProvider;
import com.vmware.vim.install.cli.Commands;
import com.vmware.vim.install.cli.ReturnCode;
import com.vmware.vim.install.cli.util.FileCertificateUtil;
import com.vmware.vim.install.exception.ClockSynchronizationException;
import com.vmware.vim.install.exception.ConnectionException;
import com.vmware.vim.install.exception.InvalidCredentialsException;
import com.vmware.vim.install.exception.RegistrationException;
import com.vmware.vim.install.exception.SSLException;
import com.vmware.vim.install.internals.DefaultThumbprintVerifier;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class which is responsible to parse command arguments
 *
 */
public abstract class CommandArgumentsParser {

   /**
    * These bit flags can be combined. For example, NO_AUTH | CERTS = 0x3 gives a command without
    * credentials that accepts -c.
    */
   protected static final int NO_AUTH = 0x1;
   protected static final int CERTS = 0x2;
   
   private static final Log _log = LogFactory.getLog(CommandArgumentsParser.class);

   private static final String THUMBPRINT_INSECURE = "insecure";
   
   private static final String HTTP_SCHEME = "http";
   
   private final Options _allOptions;

   private final Commands _command;

   private final boolean _authRequired;

   private final boolean _certsRequired;
   
   /**
    * Creates a parser for a command which requires authentication
    * 
    * @param command the type of the command associated with the current command parser instance
    */
   public CommandArgumentsParser(Commands command) {
      this(command, true);
   }
   
   /**
    * Subclasses should call this constructor in order to specify whether authentication requires
    * 
    * @param command the type of the command associated with the current command parser instance
    * @param authRequired whether authentication is required for the command associated with that parser instance
    * 
    * @see #CommandArgumentsParser(Commands)
    */
   public CommandArgumentsParser(Commands command, boolean authRequired) {
      // The boolean maps onto the bitmask. true gives 0 (auth required) and false gives NO_AUTH,
      // so this constructor never enables CERTS.
      this(command, authRequired ? 0 : NO_AUTH);
   }
   
   /**
    * Subclasses should call this constructor in order to specify the requirements of the current command
    * For example, a subclass can specify that no authentication is required, the certificates are required,
    * or both by passing a flag, using bitmask
    * 
    * @param command the type of the command associated with the current command parser instance
    * @param commandFeatures bitmask of {@link #NO_AUTH} and {@link #CERTS}
    */
   public CommandArgumentsParser(Commands command, int commandFeatures) {
      this._command = command;
      // Authentication is required unless the NO_AUTH bit is set, so a mask of 0 means credentials
      // are needed and -c is not accepted.
      this._authRequired = (commandFeatures & NO_AUTH) != NO_AUTH;
      this._certsRequired = (commandFeatures & CERTS) == CERTS;
      
      // createOptions is overridable and runs from this constructor, before any subclass field
      // initializers. The flags must be assigned above it, because createCommonOptions reads them.
      // Overrides must not depend on subclass instance fields.
      this._allOptions = this.createOptions();
   }
   
   /**
    * Takes command line arguments and constructs appropriate command to do the work. Even if no command can be
    * constructed a ErrorCommand is instantiated and its return code is indicates the reason for the error
    * 
    * @param args the array of arguments from the command 
    * 
    * @return the appropriate Command implementation which can be invoked to do the relevant work
    */
   public final Command parseCommand(String[] args) {
      // Each handled failure becomes an ErrorCommand rather than an exception. The result is null
      // only if createCommand returns null and no certificate download is added.
      Command command = null;
      
      final CommandLineParser parser = new PosixParser();
      try {
         // Syntax and missing-option errors from this call go to the outer handlers. Failures
         // while connecting or building the command go to the inner ones.
         CommandLine cmd = parser.parse(this._allOptions, args);
         
         try {
            // Extra options are parsed before the provider is created, so bad input is rejected
            // before any connection attempt.
            this.parseAdditionalOptions(cmd);
            
            RegistrationServiceProvider regProvider = this.createServiceProvider(cmd);
            
            command = this.createCommand(regProvider);
            
            // The download comes second in the composite, so it runs only if the main command
            // returns Success.
            if (this._certsRequired && cmd.hasOption('c')) {
               
               Map<CertificateType, String> files = new HashMap<CertificateType, String>(1);
               files.put(CertificateType.LS_SSL_CHAIN, cmd.getOptionValue('c'));
               final Command downloadCertCommand = new DownloadCertificatesCommand(files, regProvider);
               if (command != null) {
                  command = new CompositeCommand(command, downloadCertCommand);
               } else {
                  command = downloadCertCommand;
               }
            }
         } catch (ConnectionException e) {
            _log.error(e.getMessage());
            command = createErrorCommand(ReturnCode.ServiceNotResponding);
         } catch (InvalidCredentialsException e) {
            _log.error(e.getMessage());
            _log.trace("", e);
            command = createErrorCommand(ReturnCode.InvalidCredentials);
         } catch (ClockSynchronizationException e) {
            _log.error(e.getMessage());
            _log.trace("", e);
            command = createErrorCommand(ReturnCode.ClockSynchronizationProblem);
         } catch (IllegalArgumentException e) {
            // This covers an invalid or non-HTTPS address, missing authentication information and
            // invalid values found by subclasses.
            _log.error(e.getMessage());
            _log.trace("", e);
            command = createErrorCommand(ReturnCode.InvalidInput);
         } catch (IllegalStateException e) {
            _log.error(e.getMessage());
            _log.trace("", e);
            command = createErrorCommand(ReturnCode.InvalidEnvironment);
         } catch (SSLException e) {
            // SSL and registration failures are mapped to a code without logging their message
            // here.
            command = createErrorCommand(ReturnCode.SslHandshakeFailed);
         } catch (RegistrationException e) {
            command = createErrorCommand(ReturnCode.ServiceNotResponding);
         } catch (SystemException e) {
            _log.error(e.getMessage());
            _log.trace("", e);
            command = createErrorCommand(ReturnCode.ServiceNotResponding);
         }
      } catch (MissingOptionException e) {
         // Builds a message such as "Missing required options: [d,[u|sc]]", where a bracketed
         // entry lists the alternatives of a required option group.
         final List missingOpts = e.getMissingOptions();
         final StringBuilder sb = new StringBuilder("Missing required options: [");
         for (Object opt : missingOpts) {
            if (opt instanceof OptionGroup) {
               final OptionGroup og = ((OptionGroup) opt);
               
               sb.append('[');
               for (Object gopt : og.getOptions()) {
                  sb.append(((Option) gopt).getOpt()).append("|");
               }
               
               // Drops the '|' appended after the last option of the group.
               sb.deleteCharAt(sb.length() - 1);
               sb.append(']');
            } else {
               sb.append(opt.toString());
            }
            sb.append(',');
         }
         
         // Drops the trailing ','. If the list were empty, this would remove the opening '['
         // instead.
         sb.deleteCharAt(sb.length() - 1);
         sb.append(']');
         
         _log.error(sb.toString());
         
         // invalidInput also logs the usage text before returning the code.
         command = createErrorCommand(invalidInput());
      } catch (ParseException e) {
         _log.error(e.getMessage());
         command = createErrorCommand(invalidInput());
      }
      
      return command;
   }

   /**
    * Subclasses should use this method to instantiate the corresponding command
    * 
    * @param regProvider already has established a connection to the LS, so any commands created can embrace that 
    * fact and use the provider to reuse the connection
    * 
    * @return the command which is to be executed
    */
   protected abstract Command createCommand(RegistrationServiceProvider regProvider);

   /**
    * Subclasses should override and parse any additional options that the command may have.
    * 
    * @param cmd the current command object
    */
   protected void parseAdditionalOptions(CommandLine cmd) {
      return;
   }
   
   
   /**
    * Creates a service provider, which is responsible to connect to the LS server
    * 
    * @param cmd the current command object
    * 
    * @return a service provider, connected to the LS server
    * 
    * @throws ConnectionException if cannot connect to the current LS server
    * @throws InvalidCredentialsException if the provided credentials do to exist in SSO
    * @throws RegistrationException if the LS is in an inappropriate state to create a service provider
    */
   protected RegistrationServiceProvider createServiceProvider(CommandLine cmd) 
         throws ConnectionException, InvalidCredentialsException, RegistrationException {
      final String user = cmd.getOptionValue('u');
      final String pass = cmd.getOptionValue('p');
      final URI address = createAddress(cmd.getOptionValue('d'));
      // --insecure takes precedence over -t. The literal "insecure" is then passed to
      // DefaultThumbprintVerifier as the thumbprint value.
      final String thumb = cmd.hasOption(THUMBPRINT_INSECURE) ? THUMBPRINT_INSECURE : cmd.getOptionValue('t');
      final ThumbprintVerifier verifier;
      // A missing or empty thumbprint gives a null verifier, which is passed unchanged to the
      // factory.
      if (thumb == null || thumb.isEmpty()) {
         verifier = null;
      } else {
         verifier = new DefaultThumbprintVerifier(thumb);
      }
      
      RegistrationServiceProvider regProvider = null;
      if (!this._authRequired) {
         regProvider = RegistrationProviderFactory.getRegistrationProvider(address, verifier);
      } else if (user != null && pass != null) {
         regProvider = RegistrationProviderFactory.getRegistrationProvider(address, user, pass.toCharArray(), verifier);
      } else {
         final String solutionCertFile = cmd.getOptionValue("sc");
         final String solutionKeyFile = cmd.getOptionValue("sk");
         
         if (solutionCertFile != null && !solutionCertFile.isEmpty() && solutionKeyFile != null && !solutionKeyFile.isEmpty()) {
            final X509Certificate solutionCert = FileCertificateUtil.loadCertificate(solutionCertFile);
            final PrivateKey solutionKey = FileCertificateUtil.loadPrivateKey(solutionKeyFile);
            
            regProvider = RegistrationProviderFactory.getRegistrationProvider(address, solutionCert, solutionKey, verifier);
         } else {
            throw new IllegalArgumentException("Missing authentication information");
         }
      }
      
      return regProvider;
   }
   
   /**
    * Constructs the options which should be parsed by the arguments parser
    * 
    * @return a instance of apache command line options
    */
   protected Options createOptions() {
      return createCommonOptions();
   }

   /**
    * This method creates the common options, applicable to all of the commands. Constructs the LS url and the
    * credentials options
    * 
    * @return instantiated object for apache command-line library
    */
   protected final Options createCommonOptions() {
      final Options options = new Options();
      
      options.addOption("h", "help", false, "Prints this help message");
      
      final Option lsUrl = new Option("d", "ls-url", true, "Address of Lookup Service server");
      lsUrl.setRequired(true);
      options.addOption(lsUrl);
      
      final Option thumbprint = new Option("t", "thumbprint", true, "Thumbprint against which to verify the LS server");
      options.addOption(thumbprint);
      
      // This option has no short name and is reachable only as --insecure.
      final Option insecure = new Option(null, THUMBPRINT_INSECURE, false, "(SSL) This option explicitly allows the tool to"
            + " perform insecure SSL connections by disabling all certificate validation.");
      options.addOption(insecure);
      
      if (this._authRequired) {
         final Option username = new Option("u", "username", true, 
               "User with administrative privileges. NOT REQUIRED if solution certificate and private key are provided");
         final Option password = new Option("p", "password", true,
               "Password for the user with administrative privileges. REQUIRED if username is provided");
         
         final Option solCert = new Option("sc", "solutionCert", true,
               "Certificate of the solution user to be authenticated. REQUIRED if solution private key is provided");
         final Option solPK = new Option("sk", "solutionPrivateKey", true,
               "Private key of the solution user to be authenticated. NOT REQUIRED if username and password are provided");
         
         // Each group makes its pair mutually exclusive: -u or -sc, and -p or -sk. Inside this
         // branch _authRequired is always true, so one option of each group is required.
         final OptionGroup userNameGroup = new OptionGroup();
         userNameGroup.setRequired(this._authRequired);
         userNameGroup.addOption(username);
         userNameGroup.addOption(solCert);
         options.addOptionGroup(userNameGroup);
         
         final OptionGroup passGroup = new OptionGroup();
         passGroup.setRequired(this._authRequired);
         passGroup.addOption(password);
         passGroup.addOption(solPK);
         options.addOptionGroup(passGroup);
      }
      
      if (this._certsRequired) {
         options.addOption("c", "cert", true, "Folder where the Lookup Service SSL certificate chain will be stored");
         options.addOption("o", "overwrite", false, "Specifies whether to delete all files in the folder, if such are present");
      }
      
      return options;
   }
   
   private ReturnCode invalidInput() {
      final StringWriter sw = new StringWriter();
      final HelpFormatter formatter = new HelpFormatter();
      // Formats usage at width 80 with 5-column left and description padding, using the command's
      // enum name in the usage line.
      formatter.printHelp(new PrintWriter(sw), 80, this._command.name() + " [OPTIONS]", null, this._allOptions, 5, 5, null);
      _log.info(sw.toString());
      return ReturnCode.InvalidInput;
   }
   
   protected static Command createErrorCommand(ReturnCode error) {
      return new ErrorCommand(error);
   }
   
   /**
    * Does nothing but return the stored code, so parse failures reach the caller through the same
    * execute path as real commands.
    */
   private static final class ErrorCommand implements Command {

      private final ReturnCode _errorCode;
      
      ErrorCommand(ReturnCode error) {
         this._errorCode = error;
      }
      
      @Override
      public ReturnCode execute() {
         return this._errorCode;
      }
   }
   
   private static URI createAddress(String url) {
      URI uri;
      try {
         uri = new URI(url);
      } catch (URISyntaxException e) {
         throw new IllegalArgumentException("Invalid address", e);
      }
      
      // Only a missing scheme or http (in any case, e.g. "HTTP") is rejected here.
      if (uri.getScheme() == null || uri.getScheme().equalsIgnoreCase(HTTP_SCHEME)) {
         throw new IllegalArgumentException("Only HTTPS connections supported. " + uri.toString() + " is not a supported URL");
      }
      
      return uri;
   }
}
