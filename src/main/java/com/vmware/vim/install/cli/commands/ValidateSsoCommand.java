/*
 * Checks access to SSO principal management by asking it to delete a local principal with the
 * fixed name "inv@lidUser" and reading the result from the outcome. A completed delete and
 * InvalidPrincipalException both count as Success. Authentication or permission failures give
 * NotPrivileged, and SystemException gives ServiceNotResponding.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.install.cli.ReturnCode;
import com.vmware.vim.sso.admin.PrincipalManagement;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SystemException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ValidateSsoCommand implements Command {

    private static final Log _log = LogFactory.getLog(ValidateSsoCommand.class);
    private final PrincipalManagement _principalManagement;

    public ValidateSsoCommand(final PrincipalManagement principalManagement) {
        _principalManagement = principalManagement;
    }

    @Override
    public ReturnCode execute() {
        ReturnCode code;
        try {
            _principalManagement.deleteLocalPrincipal("inv@lidUser");
            // This should never happen
            _log.warn("We deleted smth that shouldn't have been deleted");
            // A completed delete also counts as Success. The warning records that a principal with
            // that name existed and was removed.
            code = ReturnCode.Success;

        } catch (final InvalidPrincipalException e) {
            // This is expected
            code = ReturnCode.Success;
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
        return code;
    }
}
