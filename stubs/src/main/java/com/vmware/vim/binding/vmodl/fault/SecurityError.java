// Stand-in for VMware's Lookup Service bindings: the caller may not do this.
package com.vmware.vim.binding.vmodl.fault;

public class SecurityError extends RuntimeException {

   private static final long serialVersionUID = 1L;

   public SecurityError(String message) {
      super(message);
   }
}
