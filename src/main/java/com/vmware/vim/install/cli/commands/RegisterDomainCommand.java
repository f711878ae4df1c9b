/*
 * Adds an external identity domain through the SSO DomainManagement interface, using the values in
 * a RegisterDomainForm. execute builds the domain details, derives credentials from the
 * authentication type and checks that Active Directory and OpenLDAP domains have a base DN. It
 * then makes a single addExternalDomain call. Input problems are thrown as
 * IllegalArgumentException before any remote call, while the four handled SSO exceptions become
 * return codes.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.install.cli.ReturnCode;
import com.vmware.vim.sso.admin.DomainManagement;
import com.vmware.vim.sso.admin.ExternalDomain;
import com.vmware.vim.sso.admin.ExternalDomainDetails;
import com.vmware.vim.sso.admin.exception.DirectoryServiceConnectionException;
import com.vmware.vim.sso.admin.exception.DuplicateDomainNameException;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RegisterDomainCommand implements Command {
   
   private final Log _log = LogFactory.getLog(getClass());
   private final DomainManagement _domainManagement;
   private final RegisterDomainForm _registrationForm;

   public RegisterDomainCommand(DomainManagement domainManagement,
                                RegisterDomainForm registrationForm) {
      _domainManagement = domainManagement;
      _registrationForm = registrationForm;
   }

   @Override
   public ReturnCode execute() {
      // The base DN fills both of these constructor slots.
      ExternalDomainDetails details = new ExternalDomainDetails(_registrationForm.getName(),
                                                                _registrationForm.getBaseDn(),
                                                                _registrationForm.getBaseDn(),
                                                                _registrationForm.getPrimaryUrl(),
                                                                _registrationForm.getFailoverUrl(),
                                                                0);

      DomainManagement.AuthenticationCredentails authnCredentials;
      
      // Only the password type builds credentials, and every other type passes null credentials to
      // the call.
      switch (_registrationForm.getAuthnType()) {
      case password:
         // isEmpty treats null and "" alike, so both user and password need at least one
         // character.
         if (!StringUtils.isEmpty(_registrationForm.getUser())
            && !StringUtils.isEmpty(_registrationForm.getPassword())) {
            authnCredentials = new DomainManagement.AuthenticationCredentails(_registrationForm.getUser(),
                                                             _registrationForm.getPassword()
                                                                .toCharArray());
         } else {
            // Thrown out of execute rather than turned into a ReturnCode.
            throw new IllegalArgumentException(
               "Authentication username and password must be specified for authentication type `password'");
         }
         break;

      default:
         authnCredentials = null;
         break;
      }

      ExternalDomain.Type domainType = _registrationForm.getDomainType();

      // The details object above already carries the base DN, which may be null. This check
      // rejects a null base DN for these two types before anything is sent, while other domain
      // types may omit it.
      if ((domainType == ExternalDomain.Type.ActiveDirectory ||
            domainType == ExternalDomain.Type.OpenLdap) &&
         _registrationForm.getBaseDn() == null)
         throw new IllegalArgumentException(
            "No `baseDn' specified of domain of type ActiveDirectory or OpenLdap");
      
      ReturnCode status;

      try {
         // Each handled exception is logged with its stack trace and mapped. No permission becomes
         // NotPrivileged, a duplicate name becomes AlreadyRegistered, failed authentication
         // becomes InvalidCredentials and a directory connection failure becomes
         // ServiceNotResponding. Any other unchecked exception propagates.
         _domainManagement.addExternalDomain(domainType,
                                             _registrationForm.getName(),
                                             _registrationForm.getAlias(),
                                             details,
                                             _registrationForm.getAuthnType(),
                                             authnCredentials);
         status = ReturnCode.Success;
      } catch (NoPermissionException e) {
         _log.error(e.getMessage(), e);
         status = ReturnCode.NotPrivileged;
      } catch (DuplicateDomainNameException e) {
         _log.error(e.getMessage(), e);
         status = ReturnCode.AlreadyRegistered;
      } catch (NotAuthenticatedException e) {
         _log.error(e.getMessage(), e);
         status = ReturnCode.InvalidCredentials;
      } catch (DirectoryServiceConnectionException e) {
         _log.error(e.getMessage(), e);
         status = ReturnCode.ServiceNotResponding;
      }
      
      return status;
   }
}
