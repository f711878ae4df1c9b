// Stand-in for VMware's Lookup Service bindings: the root object that hands out the others.
package com.vmware.vim.binding.lookup;

public interface ServiceInstance {

   ServiceContent retrieveServiceContent();
}
