// Stand-in for VMware's SSO client: an STS that cannot be reached.
package com.vmware.vim.sso.client.exception;

public class ServerCommunicationException extends SsoException {

   private static final long serialVersionUID = 1L;

   public ServerCommunicationException(String message, Throwable cause) {
      super(message, cause);
   }
}
