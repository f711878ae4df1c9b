// Stand-in for VMware's SSO client: clocks too far apart.
package com.vmware.vim.sso.client.exception;

public class TimeSynchronizationException extends SsoRuntimeException {

   private static final long serialVersionUID = 1L;

   public TimeSynchronizationException(String message) {
      super(message);
   }
}
