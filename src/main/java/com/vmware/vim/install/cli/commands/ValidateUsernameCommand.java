/*
 * Checks that a new solution user can be registered in SSO under a given name and certificate
 * subject DN. execute first looks for an existing user with that name, either as a solution user
 * or as a person user in the system domain. If there is none, it looks for a solution user bound
 * to the subject DN. The first match decides the code: AlreadyRegistered for the name,
 * SubjectDnNotUnique for the DN, and Success when neither is found.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.install.cli.ReturnCode;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.DomainManagement;
import com.vmware.vim.sso.admin.PersonUser;
import com.vmware.vim.sso.admin.PrincipalDiscovery;
import com.vmware.vim.sso.admin.SolutionUser;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ValidateUsernameCommand implements Command {

    private static final Log _log = LogFactory.getLog(ValidateUsernameCommand.class);

    private final DomainManagement _domainManagement;
    private final PrincipalDiscovery _principalDiscovery;
    private final String _solutionUsername;
    private final String _subjectDN;

    public ValidateUsernameCommand(final DomainManagement domainManagement,
            final PrincipalDiscovery principalDiscovery, final String solutionUser, final String subjectDN) {
        _domainManagement = domainManagement;
        _principalDiscovery = principalDiscovery;
        _solutionUsername = solutionUser;
        _subjectDN = subjectDN;
    }

    @Override
    public ReturnCode execute() {
        ReturnCode code = ReturnCode.OperationFailed;

        try {
            // The name check runs before the DN lookup, so when both are taken the result is
            // AlreadyRegistered.
            if (isUserFound()) {
                _log.info(String.format("A local user with name %s is already registered in SSO", _solutionUsername));
                code = ReturnCode.AlreadyRegistered;
            } else {
                _log.debug("No local user found with name: " + _solutionUsername);
                // Now we know the username is valid, check the subjectDN uniqueness
                SolutionUser solUser;
                // A null result here is read as meaning no solution user holds this DN.
                solUser = _principalDiscovery.findSolutionUserByCertDN(_subjectDN);
                if (solUser != null) {
                    _log.info(String.format("A solution user with subject DN '%s' is already registered in SSO",
                            _subjectDN));
                    code = ReturnCode.SubjectDnNotUnique;
                } else {
                    _log.info(String.format("No local user with name '%s' or subject DN '%s' is registered",
                            _solutionUsername, _subjectDN));
                    code = ReturnCode.Success;
                }
            }
        } catch (final NotAuthenticatedException e) {
            _log.error("This exception should never happen. Log a bug: " + e.getMessage());
            _log.debug(e);
            code = ReturnCode.OperationFailed;
        } catch (final NoPermissionException e) {
            _log.error("The authenticated user has no permissions to execute the action: " + e.getMessage());
            _log.debug(e);
            code = ReturnCode.NotPrivileged;
        } catch (final com.vmware.vim.sso.admin.exception.InternalError e) {
            code = ReturnCode.ServiceNotResponding;
        }
        return code;
    }

    /**
     * Person users are looked up by a PrincipalId built from the name and the system domain name,
     * so only person users in that domain are found. The domain name is fetched with an extra
     * admin call on each lookup.
     */
    private PersonUser findLocalPersonUser() throws NoPermissionException, NotAuthenticatedException {
        final String sysDomainName = _domainManagement.getSystemDomainName();
        final PrincipalId userId = new PrincipalId(_solutionUsername, sysDomainName);
        return _principalDiscovery.findPersonUser(userId);
    }

    /**
     * The person-user lookup runs only when no solution user has the name, so the domain and
     * person calls are skipped when a solution user matches.
     */
    private boolean isUserFound() throws NoPermissionException, NotAuthenticatedException {
        boolean found = false;
        final SolutionUser solUser = _principalDiscovery.findSolutionUser(_solutionUsername);
        if (solUser == null) {
            _log.debug("No solution user found with name: " + _solutionUsername);
            final PersonUser user = findLocalPersonUser();
            found = user != null;
        } else {
            found = true;
        }

        return found;
    }
}
