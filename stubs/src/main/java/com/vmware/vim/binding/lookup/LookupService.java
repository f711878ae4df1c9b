// Stand-in for VMware's Lookup Service bindings: the registry of services.
package com.vmware.vim.binding.lookup;

public interface LookupService {

   Service registerService(ServiceRegistrationForm form);

   void unregisterService(String serviceId);

   void updateService(Service service);

   Service[] find(SearchCriteria criteria);

   String getViSite();
}
