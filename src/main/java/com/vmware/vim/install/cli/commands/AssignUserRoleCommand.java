/*
 * Gives a role to a user of the SSO system domain and reports the outcome as a ReturnCode. The
 * constructor only stores the management services and the two strings. execute does all the work:
 * it turns the role text into a RoleManagement.Role constant, builds the principal from the user
 * name and the system domain name, and calls setRole. Each failure is mapped to its own return
 * code.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.install.cli.ReturnCode;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.DomainManagement;
import com.vmware.vim.sso.admin.RoleManagement;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SystemException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AssignUserRoleCommand
        implements Command
{
    private static final Log _log = LogFactory.getLog(AssignUserRoleCommand.class);
    
    private final DomainManagement _domainManagement;
    private final RoleManagement _roleManagement;
    private final String _userRole;
    private final String _username;
    
    public AssignUserRoleCommand(DomainManagement domainManagement, RoleManagement roleManagement,
            String userRole, String username)
    {
        _domainManagement = domainManagement;
        _roleManagement = roleManagement;
        _userRole = userRole;
        _username = username;
    }
    
    @Override
    public ReturnCode execute()
    {
        // Stays null when the text names no Role constant; valueOf matches the exact constant
        // name, so spelling and case must agree.
        RoleManagement.Role role = null;
        ReturnCode code;
        try {
            role = RoleManagement.Role.valueOf(_userRole);
        } catch (IllegalArgumentException ex) {
            _log.error(_userRole + " is not a valid SSO Admin server role");
            code = ReturnCode.InvalidInput;
        }
        if (role != null) {
            try {
                // The user is always placed in the system domain; the name text is not searched
                // for a domain of its own.
                PrincipalId userId =
                        new PrincipalId(_username, _domainManagement.getSystemDomainName());
                _roleManagement.setRole(userId, role);
                _log.info(String.format("Successfully assigned role \"%s\" to user \"%s\"", role,
                        userId));
                code = ReturnCode.Success;
            } catch (InvalidPrincipalException e) {
                _log.error(e.getMessage());
                _log.debug(e);
                code = ReturnCode.InvalidUser;
            } catch (NotAuthenticatedException e) {
                // Not being authenticated and lacking permission both end as NotPrivileged, so the
                // caller cannot tell them apart from the code.
                _log.error(e.getMessage(), e);
                code = ReturnCode.NotPrivileged;
            } catch (NoPermissionException e) {
                _log.error(e.getMessage(), e);
                code = ReturnCode.NotPrivileged;
            } catch (SystemException e) {
                _log.error(e.getMessage(), e);
                code = ReturnCode.ServiceNotResponding;
            }
        } else {
            // The catch above already chose InvalidInput, but the compiler only counts code as
            // assigned on paths through this if/else.
            code = ReturnCode.InvalidInput;
        }
        return code;
    }
}
