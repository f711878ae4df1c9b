// Stand-in for VMware's vmomi client: the base of its runtime failures.
package com.vmware.vim.vmomi.core.exception;

public class InternalException extends RuntimeException {

   private static final long serialVersionUID = 1L;

   public InternalException(String message, Throwable cause) {
      super(message, cause);
   }
}
