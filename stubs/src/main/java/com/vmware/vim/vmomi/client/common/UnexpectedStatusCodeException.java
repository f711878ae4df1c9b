// Stand-in for VMware's vmomi client: a server that answered with an HTTP status other than 200.
package com.vmware.vim.vmomi.client.common;

import com.vmware.vim.vmomi.client.exception.ClientException;

public class UnexpectedStatusCodeException extends ClientException {

   private static final long serialVersionUID = 1L;

   public UnexpectedStatusCodeException(int statusCode) {
      super("Unexpected HTTP status code " + statusCode, null);
   }
}
