// Stand-in for VMware's SSO admin client: makes the factory of admin clients.
package com.vmware.vim.sso.admin.client.vmomi;

import com.vmware.vim.sso.admin.client.AdminClientFactory;

public final class VmomiClientFactory {

   public static AdminClientFactory createAdminClientFactory(VmomiClientConfiguration config) {
      return new AdminClientFactory(config);
   }

   private VmomiClientFactory() {
   }
}
