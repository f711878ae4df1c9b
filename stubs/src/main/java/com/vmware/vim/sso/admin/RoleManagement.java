// Stand-in for VMware's SSO admin client: the SSO role of a principal.
package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.PrincipalId;

public interface RoleManagement {

   enum Role {
      RegularUser,
      Administrator
   }

   void setRole(PrincipalId principal, Role role);
}
