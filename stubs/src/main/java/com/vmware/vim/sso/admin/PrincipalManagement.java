// Stand-in for VMware's SSO admin client: creates, deletes and changes principals of the system domain.
package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.PrincipalId;

public interface PrincipalManagement {

   PrincipalId createLocalSolutionUser(String userName, SolutionDetails details);

   void deleteLocalPrincipal(String principalName);

   void resetLocalPersonUserPassword(String userName, char[] currentPassword, char[] newPassword);
}
