// Stand-in for VMware's SSO admin client: finds principals; each method returns null when none is found.
package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.PrincipalId;

public interface PrincipalDiscovery {

   SolutionUser findSolutionUser(String userName);

   SolutionUser findSolutionUserByCertDN(String subjectDn);

   PersonUser findPersonUser(PrincipalId id);

   Group findGroup(PrincipalId id);
}
