// Stand-in for VMware's Lookup Service bindings: a fault of the Lookup Service.
package com.vmware.vim.binding.lookup.fault;

public class ServiceFault extends RuntimeException {

   private static final long serialVersionUID = 1L;

   public ServiceFault(String message) {
      super(message);
   }
}
