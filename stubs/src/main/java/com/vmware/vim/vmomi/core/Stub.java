// Stand-in for VMware's vmomi client: what every stub implements besides its managed object's interface.
package com.vmware.vim.vmomi.core;

import com.vmware.vim.vmomi.core.impl.RequestContextImpl;

public interface Stub {

   void _setRequestContext(RequestContextImpl context);
}
