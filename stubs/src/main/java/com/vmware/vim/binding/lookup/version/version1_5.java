// Stand-in for VMware's Lookup Service bindings: marks the version1_5 API version a client is made for.
package com.vmware.vim.binding.lookup.version;

public final class version1_5 {

   private version1_5() {
   }
}
