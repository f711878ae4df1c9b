// Stand-in for VMware's Lookup Service bindings: a service of another site.
package com.vmware.vim.binding.lookup.fault;

public class UnsupportedSiteFault extends ServiceFault {

   private static final long serialVersionUID = 1L;

   public UnsupportedSiteFault(String message) {
      super(message);
   }
}
