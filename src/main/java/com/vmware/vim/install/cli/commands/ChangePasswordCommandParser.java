/*
 * Turns the sso_passwd command line into a Command that is ready to run. parseCommand reads the
 * -d, -t and -h options and takes the user name and optional passwords from the remaining
 * positional arguments. It then finds the Lookup Service address, builds a thumbprint verifier and
 * opens an anonymous connection to reach the admin client that ChangePasswordCommand needs. Each
 * caught failure, and the help request, becomes a StatusCommand, so the caller reads the outcome
 * from the returned command's execute result.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.install.RegistrationProviderConfig;
import com.vmware.vim.install.RegistrationProviderFactory;
import com.vmware.vim.install.RegistrationServiceProvider;
import com.vmware.vim.install.cli.ReturnCode;
import com.vmware.vim.install.cli.util.LsFinderUtil;
import com.vmware.vim.install.exception.ConnectionException;
import com.vmware.vim.install.exception.RegistrationException;
import com.vmware.vim.install.exception.SSLException;
import com.vmware.vim.sso.admin.client.AdminClient;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.cert.X509Certificate;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a strange parser in that the arguments passed to the command are not all just option
 * flags. Rather user name, old password and new password may be passed in without a explicit flags.
 */
public class ChangePasswordCommandParser
{
    private static final String HELP_SWITCH = "help";
    private static final String LS_URL_SWITCH = "ls-url";
    private static final String THUMBPRINT_SWITCH = "thumbprint";
    
    private static final String USAGE_LINE =
            "sso_passwd [-d lookup-service] [-t thumbprint] "
                    + "username [password] [new-password]";
    
    private final static Log _log = LogFactory.getLog(ChangePasswordCommand.class);
    
    /**
     * Filled once by the constructor and shared by parsing and usage printing.
     */
    private final Options _options = new Options();
    
    public ChangePasswordCommandParser()
    {
        StringBuilder urlOptHelp = new StringBuilder();
        urlOptHelp.append("Optional address of Lookup Service server. ")
                .append("Usually https://<public-address-of-SSO-server>:7444/lookupservice/sdk . ")
                .append("If not specified, the command will try to contact an SSO ")
                .append("server running on the current machine.");
        _options.addOption(new Option("d", LS_URL_SWITCH, true, urlOptHelp.toString()));
        _options.addOption("t", THUMBPRINT_SWITCH, true,
                "Thumbprint against which to verify the LS server's SSL certificate.");
        
        _options.addOption("h", HELP_SWITCH, false, "Prints this help message.");
    }
    
    public Command parseCommand(String[] args)
    {
        Command command;
        try {
            // PosixParser separates the flags from the leftover arguments, which getArgs returns
            // in their original order.
            CommandLine line = new PosixParser().parse(_options, args);
            if (line.hasOption(HELP_SWITCH)) {
                printUsage();
                command = new StatusCommand(ReturnCode.Success);
            } else {
                // The form is built first, so a missing user name is reported before any network
                // lookup takes place.
                ChangePasswordForm form = getChangePasswordForm(line.getArgs());
                URI lsUrl = getLookupServiceUrl(line.getOptionValue(LS_URL_SWITCH));
                ThumbprintVerifier verifier =
                        getVerifier(line.getOptionValue(THUMBPRINT_SWITCH));
                // Anonymous authentication is requested, so no credentials from the form are used
                // for the connection itself.
                RegistrationProviderConfig config =
                        new RegistrationProviderConfig.Builder(lsUrl)
                                .withThumbprintVerifier(verifier).withAnonymousAuthn()
                                .create();
                RegistrationServiceProvider regSvc =
                        RegistrationProviderFactory.getRegistrationProvider(config);
                AdminClient adminService = regSvc.getAdminService();
                command =
                        new ChangePasswordCommand(adminService.getDomainManagement(),
                                adminService.getPrincipalManagement(), form);
            }
        } catch (ConnectionException e) {
            _log.error(e.getMessage());
            command = new StatusCommand(ReturnCode.ServiceNotResponding);
        } catch (IllegalArgumentException e) {
            _log.error(e.getMessage());
            _log.trace("", e);
            command = new StatusCommand(ReturnCode.InvalidInput);
        } catch (IllegalStateException e) {
            // An IllegalStateException is reported as an environment problem rather than as bad
            // input.
            _log.error(e.getMessage());
            _log.trace("", e);
            command = new StatusCommand(ReturnCode.InvalidEnvironment);
        } catch (SSLException e) {
            // SSL and registration failures are mapped to codes here without being logged.
            command = new StatusCommand(ReturnCode.SslHandshakeFailed);
        } catch (RegistrationException e) {
            command = new StatusCommand(ReturnCode.ServiceNotResponding);
        } catch (SystemException e) {
            _log.error(e.getMessage());
            _log.trace("", e);
            command = new StatusCommand(ReturnCode.ServiceNotResponding);
        } catch (ParseException e) {
            // A malformed option line also prints the usage text before InvalidInput is returned.
            _log.error(e.getMessage());
            _log.trace("", e);
            printUsage();
            command = new StatusCommand(ReturnCode.InvalidInput);
        }
        return command;
    }
    
    private URI getLookupServiceUrl(String fromCmdLine)
    {
        URI lsUrl;
        // Example: with no -d, or with "-d ''", the address comes from LsFinderUtil.autoFindLsUrl.
        // Otherwise the text must parse as a URI, and a URISyntaxException is rewrapped as
        // IllegalArgumentException so that parseCommand maps it to InvalidInput.
        if (fromCmdLine == null || fromCmdLine.isEmpty()) {
            lsUrl = LsFinderUtil.autoFindLsUrl();
        } else {
            try {
                lsUrl = LsFinderUtil.checkHttps(new URI(fromCmdLine));
            } catch (URISyntaxException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
        
        // A null address from either path ends with the same message, which points to the -d
        // switch.
        if (lsUrl == null) {
            throw new IllegalArgumentException(
                    "The lookup service address was not specified on the "
                            + "command line and could not be automatically detected. "
                            + "Use the `-d' switch to specify it explicitly. "
                            + "Use `--help' for more information.");
        } else {
            return lsUrl;
        }
    }
    
    private ThumbprintVerifier getVerifier(final String trustedThumbprint)
    {
        ThumbprintVerifier verifier;
        // Without -t, or with an empty value, a null verifier is passed on to the config builder.
        if (trustedThumbprint == null || trustedThumbprint.isEmpty()) {
            verifier = null;
        } else {
            verifier = new ThumbprintVerifier() {
                
                @Override
                public void onSuccess(X509Certificate[] chain, String thumbprint,
                        ThumbprintVerifier.Result verifyResult, boolean trustedChain,
                        boolean verifiedAssertions)
                        throws SSLException
                {
                    // ignore
                }
                
                @Override
                public ThumbprintVerifier.Result verify(String thumbprint)
                {
                    // The comparison ignores case, so "AB:CD" given on the command line matches a
                    // server thumbprint "ab:cd"; a null thumbprint is always a mismatch.
                    return (thumbprint != null && thumbprint.equalsIgnoreCase(trustedThumbprint)) ? Result.MATCH
                            : Result.MISMATCH;
                }
            };
        }
        
        return verifier;
    }
    
    private ChangePasswordForm getChangePasswordForm(String[] args)
    {
        ChangePasswordForm result;
        // Positional arguments are the user name, the old password and the new password, in that
        // order; any beyond the third are not read.
        if (args == null || args.length < 1) {
            throw new IllegalArgumentException("User name is required, but wasn't provided. "
                    + "Use the `--help' switch to display the command's usage.");
        } else {
            String username = args[0];
            // Example: "sso_passwd admin secret" gives old password "secret" and a null new
            // password, so ChangePasswordCommand prompts for the new one.
            String oldPassword = (args.length > 1) ? args[1] : null;
            String newPassword = (args.length > 2) ? args[2] : null;
            result = new ChangePasswordForm(username, oldPassword, newPassword);
        }
        return result;
    }
    
    private void printUsage()
    {
        StringWriter usage = new StringWriter();
        HelpFormatter formatter = new HelpFormatter();
        // Uses a width of 100 with left and description padding of 5; the text is rendered into a
        // string and written to the log at info level rather than printed directly.
        formatter.printHelp(new PrintWriter(usage), 100, USAGE_LINE, null, _options, 5, 5, null);
        _log.info(usage.toString());
    }
    
    /**
     * Carries a return code fixed at parse time, so help and parse failures travel the same
     * Command.execute path as a real command.
     */
    private static final class StatusCommand
            implements Command
    {
        private final ReturnCode _errorCode;
        
        StatusCommand(ReturnCode errorCode)
        {
            _errorCode = errorCode;
        }
        
        @Override
        public ReturnCode execute()
        {
            return _errorCode;
        }
    }
}
