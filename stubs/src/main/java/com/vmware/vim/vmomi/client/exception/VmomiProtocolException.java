// Stand-in for VMware's vmomi client: a reply that could not be read.
package com.vmware.vim.vmomi.client.exception;

public class VmomiProtocolException extends ClientException {

   private static final long serialVersionUID = 1L;

   public VmomiProtocolException(String message, Throwable cause) {
      super(message, cause);
   }
}
