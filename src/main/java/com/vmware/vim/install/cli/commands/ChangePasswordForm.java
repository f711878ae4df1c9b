/*
 * Immutable holder of a username with its old and new passwords, set once in the constructor and
 * read back through getters; null values are stored as given.
 */
package com.vmware.vim.install.cli.commands;

public final class ChangePasswordForm
{
    private final String _username;
    private final String _oldPassword;
    private final String _newPassword;
    
    public ChangePasswordForm(String username, String oldPassword, String newPassword)
    {
        _username = username;
        _oldPassword = oldPassword;
        _newPassword = newPassword;
    }
    
    public String getUsername()
    {
        return _username;
    }
    
    public String getOldPassword()
    {
        return _oldPassword;
    }
    
    public String getNewPassword()
    {
        return _newPassword;
    }
}
