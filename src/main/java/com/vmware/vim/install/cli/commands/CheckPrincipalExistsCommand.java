/*
 * Checks whether a principal name refers to an SSO user or group, and whether it is of the
 * expected kind. execute parses the name into a PrincipalId, using the local OS domain when the
 * name has none. It then asks PrincipalDiscovery for both a person user and a group with that id
 * and picks a ReturnCode from which of the two came back. Authentication, permission and service
 * failures are also turned into return codes.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.install.cli.ReturnCode;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.DomainManagement;
import com.vmware.vim.sso.admin.Group;
import com.vmware.vim.sso.admin.PersonUser;
import com.vmware.vim.sso.admin.PrincipalDiscovery;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SystemException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CheckPrincipalExistsCommand
        implements Command
{
    private static final Log _log = LogFactory.getLog(CheckPrincipalExistsCommand.class);
    
    private final DomainManagement _domainManagement;
    private final PrincipalDiscovery _principalDiscovery;
    private final String _principal;
    private final boolean _checkIsGroup;
    
    public CheckPrincipalExistsCommand(DomainManagement domainManagement,
            PrincipalDiscovery principalDiscovery, String principal, boolean checkIsGroup)
    {
        _domainManagement = domainManagement;
        _principalDiscovery = principalDiscovery;
        _principal = principal;
        _checkIsGroup = checkIsGroup;
    }
    
    @Override
    public ReturnCode execute()
    {
        ReturnCode code;
        try {
            PrincipalId principalId = parsePrincipal();
            _log.debug("Checking whether " + (_checkIsGroup ? "group" : "user") + " with id \""
                    + principalId + "\" exists");
            // Both lookups always run, whichever kind is being checked, so the result can tell a
            // missing principal from one of the other kind.
            PersonUser user = _principalDiscovery.findPersonUser(principalId);
            Group group = _principalDiscovery.findGroup(principalId);
            
            if (user == null && group == null) {
                _log.error("No user or group found with id " + principalId);
                code = ReturnCode.InvalidUser;
            } else if ((_checkIsGroup && group != null) || (!_checkIsGroup && user != null)) {
                _log.info(String.format("%s %s is discovered", (_checkIsGroup ? "Group" : "User"),
                        principalId.toString()));
                code = ReturnCode.Success;
            } else {
                // Example: checking for a group when only a user exists returns
                // IncorrectPrincipalType.
                _log.error(String.format(
                        "Searching for %s with id %s but found a %s instead",
                        (_checkIsGroup ? "group" : "user"), principalId.toString(),
                        (_checkIsGroup ? "user" : "group")));
                code = ReturnCode.IncorrectPrincipalType;
            }
        } catch (NotAuthenticatedException e) {
            _log.error(e.getMessage());
            _log.trace("", e);
            code = ReturnCode.NotPrivileged;
        } catch (NoPermissionException e) {
            _log.error(e.getMessage());
            _log.trace("", e);
            code = ReturnCode.NotPrivileged;
        } catch (SystemException e) {
            _log.error(e.getMessage());
            _log.trace("", e);
            code = ReturnCode.ServiceNotResponding;
        }
        return code;
    }
    
    private PrincipalId parsePrincipal()
        throws NoPermissionException, NotAuthenticatedException
    {
        
        // The last '@' separates the domain, so "a@b@corp" gives name "a@b" and domain "corp"; for
        // the backslash, the first occurrence is used.
        int upnIndex = _principal.lastIndexOf("@");
        int netbiosIndex = _principal.indexOf("\\");
        
        String namePart;
        String domainPart;
        
        // A backslash takes precedence over '@', so "CORP\john@corp" gives domain "CORP" and name
        // "john@corp".
        if (netbiosIndex != -1) {
            _log.info("NetBIOS separator is present, "
                    + "principal name is assumed to be in the NetBIOS format.");
            
            namePart = _principal.substring(netbiosIndex + 1);
            domainPart = _principal.substring(0, netbiosIndex);
        } else if (upnIndex != -1) {
            _log.info("UPN separator is present, "
                    + "principal name is assumed to be in the UPN format.");
            
            namePart = _principal.substring(0, upnIndex);
            domainPart = _principal.substring(upnIndex + 1);
        } else {
            _log.info("No domain name provided. Assuming default value (the local OS) if "
                    + "present in the SSO installation provided");
            
            namePart = _principal;
            // Without any separator the name is placed in the local OS identity source. When none
            // is registered, an IllegalArgumentException is thrown, which execute does not catch.
            domainPart = _domainManagement.getLocalOSDomainName();
            if (domainPart == null || domainPart.isEmpty()) {
                throw new IllegalArgumentException("The local OS identity source is not "
                        + "registered with the SSO installation");
            }
        }
        
        return new PrincipalId(namePart, domainPart);
    }
}
