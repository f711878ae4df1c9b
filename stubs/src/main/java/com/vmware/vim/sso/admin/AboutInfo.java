// Stand-in for VMware's SSO admin client: what the admin server says about itself.
package com.vmware.vim.sso.admin;

import java.io.Serializable;

public class AboutInfo implements Serializable {

   private static final long serialVersionUID = 1L;

   private final String _version;

   public AboutInfo(String version) {
      _version = version;
   }

   public String getVersion() {
      return _version;
   }
}
