// Stand-in for VMware's Lookup Service bindings: no service with the given id.
package com.vmware.vim.binding.lookup.fault;

public class EntryNotFoundFault extends ServiceFault {

   private static final long serialVersionUID = 1L;

   public EntryNotFoundFault(String message) {
      super(message);
   }
}
