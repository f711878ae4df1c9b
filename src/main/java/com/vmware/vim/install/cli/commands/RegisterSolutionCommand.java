/*
 * Creates a local solution user from a SolutionRegistrationForm through the principal management
 * service and reports the outcome as a ReturnCode. Known failures are logged with their stack
 * trace and mapped to codes instead of being rethrown.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.install.cli.ReturnCode;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.PrincipalManagement;
import com.vmware.vim.sso.admin.exception.DuplicateSolutionCertificateException;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SystemException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RegisterSolutionCommand implements Command {
   private static final Log _log = LogFactory.getLog(RegisterSolutionCommand.class);

   private final PrincipalManagement _principalManagement;
   private final SolutionRegistrationForm _solutionRegistration;

   public RegisterSolutionCommand(PrincipalManagement principalManagement, SolutionRegistrationForm solution) {
      _principalManagement = principalManagement;
      _solutionRegistration = solution;
   }

   @Override
   public ReturnCode execute() {
      ReturnCode code;
      try {
         PrincipalId solutionUserId =
            _principalManagement.createLocalSolutionUser(_solutionRegistration.getUsername(),
               _solutionRegistration.getSolutionDetails());
         // Success is set only after createLocalSolutionUser returns without throwing.
         code = ReturnCode.Success;
         _log.info(String.format("Solution user with id: %s successfully registered", solutionUserId.toString()));

      } catch (InvalidPrincipalException e) {
         // A rejected principal and a duplicate solution certificate both give AlreadyRegistered,
         // so callers cannot tell them apart by the code alone.
         _log.error(e.getMessage(), e);
         code = ReturnCode.AlreadyRegistered;
      } catch (DuplicateSolutionCertificateException e) {
         _log.error(e.getMessage(), e);
         code = ReturnCode.AlreadyRegistered;
      } catch (NotAuthenticatedException e) {
         // Missing authentication and missing permission both map to NotPrivileged.
         _log.error(e.getMessage(), e);
         code = ReturnCode.NotPrivileged;
      } catch (NoPermissionException e) {
         _log.error(e.getMessage(), e);
         code = ReturnCode.NotPrivileged;
      } catch (SystemException e) {
         // SystemException maps to ServiceNotResponding; exceptions outside the five caught types
         // are not handled here.
         _log.error(e.getMessage(), e);
         code = ReturnCode.ServiceNotResponding;
      }

      return code;
   }

}
