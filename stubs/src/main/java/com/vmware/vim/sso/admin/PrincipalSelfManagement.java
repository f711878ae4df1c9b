// Stand-in for VMware's SSO admin client: what a principal may do to itself.
package com.vmware.vim.sso.admin;

public interface PrincipalSelfManagement {

   void deleteSolutionUser();
}
