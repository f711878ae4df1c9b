/*
 * Compares the SSO server version with a required minimum and reports the result as a ReturnCode.
 * The constructor takes the admin client from the provider. execute reads the version string from
 * the server's about info and compares it numerically as a BigDecimal.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.install.RegistrationServiceProvider;
import com.vmware.vim.install.cli.ReturnCode;
import com.vmware.vim.sso.admin.client.AdminClient;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CheckVersionCommand
        implements Command
{
    
    private final static Log _log = LogFactory.getLog(CheckVersionCommand.class);
    
    private final AdminClient _adminClient;
    private final BigDecimal _version;
    
    public CheckVersionCommand(RegistrationServiceProvider provider, BigDecimal version)
    {
        _adminClient = provider.getAdminService();
        _version = version;
        if (_log.isDebugEnabled()) {
            _log.debug(String.format("Executing command with parameter version='%s'", version));
        }
    }
    
    @Override
    public ReturnCode execute()
    {
        // Stays OperationFailed only when the server version is not a number.
        ReturnCode code = ReturnCode.OperationFailed;
        
        // Read outside the try, so any exception from getAboutInfo goes to the caller.
        String serverVersionStr = _adminClient.getAboutInfo().getVersion();
        if (_log.isInfoEnabled()) {
            _log.info(String.format("Server version is '%s'", serverVersionStr));
        }
        try {
            BigDecimal serverVersion = new BigDecimal(serverVersionStr);
            
            // compareTo ignores scale, so "5.50" equals 5.5. Example: required 5.5 and server
            // "5.1" give VersionLower, while server "6.0" gives Success.
            if (serverVersion.compareTo(_version) < 0) {
                code = ReturnCode.VersionLower;
            } else {
                code = ReturnCode.Success;
            }
        } catch (NumberFormatException e) {
            _log.error(String.format(
                    "The server returned version string '%s' which is not a valid number.",
                    serverVersionStr));
            if (_log.isDebugEnabled()) {
                _log.debug("", e);
            }
        }
        
        return code;
    }
}
