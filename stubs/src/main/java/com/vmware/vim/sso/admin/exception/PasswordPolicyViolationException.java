// Stand-in for VMware's SSO admin client: a password the policy refuses.
package com.vmware.vim.sso.admin.exception;

public class PasswordPolicyViolationException extends ServiceException {

   private static final long serialVersionUID = 1L;

   public PasswordPolicyViolationException(String message) {
      super(message);
   }
}
