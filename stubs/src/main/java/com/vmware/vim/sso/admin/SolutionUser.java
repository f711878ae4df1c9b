// Stand-in for VMware's SSO admin client: a SolutionUser that the admin server found.
package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.PrincipalId;

import java.io.Serializable;

public class SolutionUser implements Serializable {

   private static final long serialVersionUID = 1L;

   private final PrincipalId _id;

   public SolutionUser(PrincipalId id) {
      _id = id;
   }

   public PrincipalId getId() {
      return _id;
   }
}
