// Stand-in for VMware's vmomi client: a call that could not reach the server.
package com.vmware.vim.vmomi.client.exception;

public class ClientException extends com.vmware.vim.vmomi.core.exception.InternalException {

   private static final long serialVersionUID = 1L;

   public ClientException(String message, Throwable cause) {
      super(message, cause);
   }
}
