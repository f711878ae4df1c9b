// Stand-in for VMware's vmomi client: a failed TLS handshake or an untrusted server.
package com.vmware.vim.vmomi.client.exception;

public class SslException extends ClientException {

   private static final long serialVersionUID = 1L;

   public SslException(String message, Throwable cause) {
      super(message, cause);
   }
}
