/*
 * Changes the password of an SSO system-domain user through PrincipalManagement. execute first
 * reduces the given user name to its bare form, checking any domain in it against the system
 * domain. It then takes each password from the form or, when the form holds null, prompts for it
 * on the console. Finally it calls resetLocalPersonUserPassword with both passwords. Known
 * failures of that call become ReturnCodes, while errors from name checking or console reading are
 * thrown out of execute.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.install.cli.ReturnCode;
import com.vmware.vim.sso.admin.DomainManagement;
import com.vmware.vim.sso.admin.PrincipalManagement;
import com.vmware.vim.sso.admin.client.InvalidCredentialsException;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.PasswordPolicyViolationException;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ChangePasswordCommand
        implements Command
{
    private static final String MSG_USE_SYSTEM_DOMAIN =
            "Use unqualified name. "
                    + "This command only works with SSO system users "
                    + "and the system domain is always inferred.";
    private static final Log _log = LogFactory.getLog(ChangePasswordCommand.class);
    
    private final DomainManagement _domainMgmt;
    private final PrincipalManagement _principalMgmt;
    private final ChangePasswordForm _form;
    
    public ChangePasswordCommand(DomainManagement domainMgmt, PrincipalManagement principalMgmt,
            ChangePasswordForm form)
    {
        _domainMgmt = domainMgmt;
        _principalMgmt = principalMgmt;
        _form = form;
    }
    
    @Override
    public ReturnCode execute()
    {
        // Runs before the try, so an IllegalArgumentException for a foreign or doubly qualified
        // name leaves execute and goes to its caller instead of becoming a return code.
        String systemUsername = getUnqualifiedUsername();
        ReturnCode status;
        
        try {
            _log.info("Changing password for system user: " + systemUsername);
            
            // A null old password means none was given, so the user is prompted; any non-null
            // value, even an empty string, is used as it is.
            char[] oldPassword =
                    (_form.getOldPassword() == null) ? readOldPassword() : _form.getOldPassword()
                            .toCharArray();
            char[] newPassword =
                    (_form.getNewPassword() == null) ? readNewPassword() : _form.getNewPassword()
                            .toCharArray();
            
            // Only the three exceptions caught below are mapped to return codes; any other
            // exception from this call goes to the caller.
            _principalMgmt.resetLocalPersonUserPassword(systemUsername, oldPassword, newPassword);
            status = ReturnCode.Success;
        } catch (InvalidCredentialsException e) {
            _log.error(String.format("The provided current password for user `%s' is not valid.",
                    systemUsername));
            _log.trace("", e);
            status = ReturnCode.InvalidCredentials;
        } catch (InvalidPrincipalException e) {
            _log.error("There is no system user with name: " + systemUsername);
            _log.trace("", e);
            status = ReturnCode.InvalidUser;
        } catch (PasswordPolicyViolationException e) {
            _log.error("The new password provided does not match the currently "
                    + "effective password policy: " + e.getMessage());
            _log.trace("", e);
            status = ReturnCode.InvalidInput;
        }
        return status;
    }
    
    private String getUnqualifiedUsername()
    {
        String username = _form.getUsername();
        
        // Only the first '@' and the first backslash are found, so for "a@b@c" the name is "a" and
        // the domain "b@c", which must then pass the system domain check.
        int upnIndex = username.indexOf("@");
        int netbiosIndex = username.indexOf("\\");
        
        // A name carrying both separators, such as "DOM\a@DOM", is rejected outright.
        if (upnIndex != -1 && netbiosIndex != -1) {
            throw new IllegalArgumentException(String.format("Username `%s' is in invalid format. %s",
                    username, MSG_USE_SYSTEM_DOMAIN));
        }
        
        String unqualifiedName;
        
        if (upnIndex == -1 && netbiosIndex == -1) {
            unqualifiedName = username;
        } else {
            String domain;
            if (upnIndex != -1) {
                unqualifiedName = username.substring(0, upnIndex);
                domain = username.substring(upnIndex + 1);
            } else if (netbiosIndex != -1) {
                domain = username.substring(0, netbiosIndex);
                unqualifiedName = username.substring(netbiosIndex + 1);
            } else {
                throw new IllegalStateException();
            }
            
            // Example: with system domain "sys", "admin@SYS" gives "admin" because the comparison
            // ignores case, while "corp\admin" is rejected.
            if (!_domainMgmt.getSystemDomainName().equalsIgnoreCase(domain)) {
                throw new IllegalArgumentException(String.format("User `%s' with domain `%s' "
                        + "is not a system user. %s", username, domain,
                        MSG_USE_SYSTEM_DOMAIN));
            }
        }
        
        return unqualifiedName;
    }
    
    private char[] readOldPassword()
    {
        return readPassword("Enter the current password");
    }
    
    private char[] readNewPassword()
    {
        char[] newPass = new char[0];
        boolean havePassword = false;
        // Repeats both prompts until the two entries are equal, with no limit on attempts;
        // ArrayUtils.isEquals compares the arrays element by element.
        while (!havePassword) {
            newPass = readPassword("Enter the new password");
            char[] newPassConfirm = readPassword("Re-enter the new password");
            
            if (ArrayUtils.isEquals(newPass, newPassConfirm)) {
                havePassword = true;
            } else {
                System.out.println("Passwords do not match");
            }
        }
        
        return newPass;
    }
    
    private static char[] readPassword(String msg)
    {
        // Flushing first keeps earlier buffered output ahead of the prompt.
        System.out.flush();
        System.out.print(msg + ": ");
        // System.console() is null when the JVM has no interactive console, for example when input
        // is redirected; no password can then be read, so an IllegalStateException is thrown.
        if (System.console() == null) {
            throw new IllegalStateException("No console to read the password from");
        }
        return System.console().readPassword();
    }
}
