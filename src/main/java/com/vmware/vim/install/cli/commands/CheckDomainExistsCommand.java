/*
 * Checks that a named domain is known to SSO and, on request, that a local OS identity source
 * exists, and answers with a single ReturnCode. The constructor takes the DomainManagement from
 * the provider's admin service at once. execute queries the system domain name, looks up an
 * external domain only when needed, and reads the local OS domain name only when that check was
 * asked for.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.install.RegistrationServiceProvider;
import com.vmware.vim.install.cli.ReturnCode;
import com.vmware.vim.sso.admin.DomainManagement;
import com.vmware.vim.sso.admin.ExternalDomain;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SystemException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class CheckDomainExistsCommand
        implements Command
{
    private final static Log _log = LogFactory.getLog(CheckDomainExistsCommand.class);
    
    private final DomainManagement _dm;
    private final String _domainName;
    private final boolean _checkLocalIs;
    
    CheckDomainExistsCommand(RegistrationServiceProvider serviceProvider, String domainName,
            boolean checkLocalIs)
    {
        _dm = serviceProvider.getAdminService().getDomainManagement();
        _domainName = domainName;
        _checkLocalIs = checkLocalIs;
    }
    
    @Override
    public ReturnCode execute()
    {
        ReturnCode code = ReturnCode.OperationFailed;
        try {
            String systemDomain = _dm.getSystemDomainName();
            boolean isSystem = _domainName != null && _domainName.equalsIgnoreCase(systemDomain);
            // A null name or the system domain skips the external lookup, so both count as found.
            ExternalDomain domain =
                    _domainName == null || isSystem ? null : _dm
                            .findExternalDomain(_domainName);
            String localOS = _checkLocalIs ? _dm.getLocalOSDomainName() : null;
            if (domain == null && !isSystem && _domainName != null) {
                // Example: if "corp" is not found and the local OS check was requested but none
                // exists, the result is NoDomain. If the local OS exists or was not requested, the
                // same name gives DomainNotFound.
                code = localOS == null && _checkLocalIs ? ReturnCode.NoDomain
                        : ReturnCode.DomainNotFound;
            } else {
                code = localOS == null && _checkLocalIs ? ReturnCode.NoLocalOS : ReturnCode.Success;
            }
        } catch (NoPermissionException e) {
            _log.error(e.getMessage());
            _log.debug("", e);
            code = ReturnCode.NotPrivileged;
        } catch (NotAuthenticatedException e) {
            // Not being authenticated maps to InvalidCredentials here, unlike NoPermission, which
            // maps to NotPrivileged.
            _log.error(e.getMessage());
            _log.debug("", e);
            code = ReturnCode.InvalidCredentials;
        } catch (SystemException e) {
            _log.error(e.getMessage());
            _log.debug("", e);
            code = ReturnCode.ServiceNotResponding;
        }
        return code;
    }
}
