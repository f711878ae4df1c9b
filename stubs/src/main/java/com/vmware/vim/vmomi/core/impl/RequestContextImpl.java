// Stand-in for VMware's vmomi client: the context sent with a stub's calls.
package com.vmware.vim.vmomi.core.impl;

import com.vmware.vim.vmomi.core.security.impl.SignInfoImpl;

public class RequestContextImpl {

   private SignInfoImpl _signInfo;

   public SignInfoImpl getSignInfo() {
      return _signInfo;
   }

   public void setSignInfo(SignInfoImpl signInfo) {
      _signInfo = signInfo;
   }
}
