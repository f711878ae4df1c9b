// Stand-in for VMware's SSO admin client: a Group that the admin server found.
package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.PrincipalId;

import java.io.Serializable;

public class Group implements Serializable {

   private static final long serialVersionUID = 1L;

   private final PrincipalId _id;

   public Group(PrincipalId id) {
      _id = id;
   }

   public PrincipalId getId() {
      return _id;
   }
}
