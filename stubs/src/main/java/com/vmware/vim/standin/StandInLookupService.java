// Stand-in for the Lookup Service: the services of one site, in memory.
package com.vmware.vim.standin;

import com.vmware.vim.binding.lookup.DeploymentInformationService;
import com.vmware.vim.binding.lookup.LookupService;
import com.vmware.vim.binding.lookup.SearchCriteria;
import com.vmware.vim.binding.lookup.Service;
import com.vmware.vim.binding.lookup.ServiceContent;
import com.vmware.vim.binding.lookup.ServiceEndpoint;
import com.vmware.vim.binding.lookup.ServiceInstance;
import com.vmware.vim.binding.lookup.ServiceRegistrationForm;
import com.vmware.vim.binding.lookup.fault.EntryNotFoundFault;
import com.vmware.vim.binding.lookup.fault.UnsupportedSiteFault;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.SecurityError;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps registrations in memory for this process only, so they vanish when the server stops, and
 * stamps every stored, updated or returned service with this instance's own site instead of the
 * one it named.
 */
final class StandInLookupService implements ServiceInstance, LookupService, DeploymentInformationService {

   private final String _site;
   private final StandInSso _sso;
   private final Map<String, Service> _services = new LinkedHashMap<String, Service>();

   StandInLookupService(String site, StandInSso sso) {
      _site = site;
      _sso = sso;
   }

   @Override
   public ServiceContent retrieveServiceContent() {
      return new ServiceContent(reference("LookupService"), reference("DeploymentInformationService"));
   }

   @Override
   public String getViSite() {
      return _site;
   }

   @Override
   public Service[] find(SearchCriteria criteria) {
      List<Service> found = new ArrayList<Service>();
      for (Service service : _services.values()) {
         List<ServiceEndpoint> endpoints = new ArrayList<ServiceEndpoint>();
         for (ServiceEndpoint endpoint : service.endpoints) {
            if (criteria.getEndpointProtocol() == null
                  || criteria.getEndpointProtocol().equals(endpoint.getProtocol())) {
               endpoints.add(endpoint);
            }
         }
         if ((criteria.getServiceType() == null || criteria.getServiceType().equals(service.getType()))
               && (criteria.getViSite() == null || criteria.getViSite().equals(service.getViSite()))
               && (criteria.getEndpointProtocol() == null || !endpoints.isEmpty())) {
            found.add(copy(service, endpoints.toArray(new ServiceEndpoint[0])));
         }
      }
      return found.toArray(new Service[0]);
   }

   @Override
   public Service registerService(ServiceRegistrationForm form) {
      requireAdministrator();
      return store(form);
   }

   @Override
   public void unregisterService(String serviceId) {
      requireAdministrator();
      if (_services.remove(serviceId) == null) {
         throw new EntryNotFoundFault("No service with id " + serviceId);
      }
   }

   @Override
   public void updateService(Service service) {
      requireAdministrator();
      if (!_services.containsKey(service.getServiceId())) {
         throw new EntryNotFoundFault("No service with id " + service.getServiceId());
      }
      if (!_site.equals(service.getViSite())) {
         throw new UnsupportedSiteFault("The service belongs to site " + service.getViSite());
      }
      _services.put(service.getServiceId(), copy(service, service.endpoints));
   }

   @Override
   public Service[] retrieveHaBackupConfiguration() {
      requireAdministrator();
      return find(new SearchCriteria(null, null, null));
   }

   Service store(ServiceRegistrationForm form) {
      Service service = new Service(UUID.randomUUID().toString(), form.getVersion(), form.getType(),
            form.getOwnerId(), form.getServiceName(), form.getDescription(), endpoints(form.getEndpoints()),
            _site, form.getProductId());
      _services.put(service.getServiceId(), service);
      return service;
   }

   private void requireAdministrator() {
      if (!_sso.callerIsAdministrator()) {
         throw new SecurityError("The caller is not an administrator");
      }
   }

   private Service copy(Service service, ServiceEndpoint[] endpoints) {
      return new Service(service.getServiceId(), service.getVersion(), service.getType(), service.getOwnerId(),
            service.getServiceName(), service.getDescription(), endpoints(endpoints), _site,
            service.getProductId());
   }

   private static ServiceEndpoint[] endpoints(ServiceEndpoint[] endpoints) {
      return endpoints == null ? new ServiceEndpoint[0] : endpoints;
   }

   private static ManagedObjectReference reference(String type) {
      ManagedObjectReference ref = new ManagedObjectReference();
      ref.setType(type);
      ref.setValue(type);
      return ref;
   }
}
