/*
 * Deletes an SSO solution user in up to two attempts. execute first asks the admin service to
 * delete the authenticated principal itself. If that attempt leaves the code at OperationFailed
 * and a username was given, it falls back to deleting that local principal by name. Each failure
 * is logged and mapped to a ReturnCode, and the outcome of the second attempt replaces the first.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.install.RegistrationServiceProvider;
import com.vmware.vim.install.cli.ReturnCode;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SystemException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Unregister a solution user from SSO.
 */
public class UnregisterSolutionCommand implements Command {

    private static final Log _log = LogFactory.getLog(UnregisterSolutionCommand.class);
    /**
     * Prefix for the debug message logged when self-deletion fails but a fallback username exists;
     * the exception message is appended to it.
     */
    private static final String SELF_UNREG_ERR_MSG =
            "The authenticated user cannot be deleted as it is either a person user or doesn't exist any more. "
                    + "Cause: ";

    private final RegistrationServiceProvider _serviceProvider;
    private final String _solutionUsername;

    public UnregisterSolutionCommand(final RegistrationServiceProvider serviceProvider, final String solutionUsername) {
        assert serviceProvider != null;
        _serviceProvider = serviceProvider;
        // An empty username is stored as null, so later code only tests for null. For example,
        // both "" and null turn off the by-name delete.
        _solutionUsername = solutionUsername == null || solutionUsername.isEmpty() ? null : solutionUsername;
    }

    @Override
    public ReturnCode execute() {
        // OperationFailed marks the one case where self-deletion threw InvalidPrincipalException
        // while a username is present. Every other outcome of the first attempt overwrites it.
        ReturnCode code = ReturnCode.OperationFailed;
        try {
            _log.debug("First try to delete the authenticated user...");
            _serviceProvider.getAdminService().getPrincipalSelfManagement().deleteSolutionUser();
            code = ReturnCode.Success;
            _log.info("Successfully deleted authenticated user");
        } catch (final InvalidPrincipalException e) {
            // With a username, code stays OperationFailed so the by-name delete below runs.
            // Without one there is nothing to fall back to, so the result is UnregisterFailed.
            if (_solutionUsername != null) {
                _log.debug(SELF_UNREG_ERR_MSG + e.getMessage());
                _log.trace("", e);
            } else {
                _log.error("Cannot unregister authenticated user and no valid solutionUsername is provided for "
                        + "deleting. Cause of failure: " + e.getMessage());
                _log.debug("", e);
                code = ReturnCode.UnregisterFailed;
            }
        } catch (final NotAuthenticatedException e) {
            _log.error(e.getMessage());
            _log.debug("", e);
            code = ReturnCode.NotPrivileged;
        } catch (final SystemException e) {
            _log.error(e.getMessage());
            _log.debug("", e);
            code = ReturnCode.ServiceNotResponding;
        }
        // Runs only after an InvalidPrincipalException with a username. Success, NotPrivileged or
        // ServiceNotResponding from the first attempt skip it.
        if (code == ReturnCode.OperationFailed && _solutionUsername != null) {
            try {
                _serviceProvider.getAdminService().getPrincipalManagement().deleteLocalPrincipal(_solutionUsername);
                code = ReturnCode.Success;
            } catch (final InvalidPrincipalException e) {
                _log.error(e.getMessage());
                _log.debug("", e);
                code = ReturnCode.UnregisterFailed;
            } catch (final NotAuthenticatedException e) {
                _log.error(e.getMessage());
                _log.debug("", e);
                code = ReturnCode.NotPrivileged;
            } catch (final NoPermissionException e) {
                _log.error(e.getMessage());
                _log.debug("", e);
                code = ReturnCode.NotPrivileged;
            } catch (final SystemException e) {
                _log.error(e.getMessage());
                _log.debug("", e);
                code = ReturnCode.ServiceNotResponding;
            }
        }
        return code;
    }
}
