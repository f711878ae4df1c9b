/*
 * Looks up the three single sign-on service endpoints (token service, admin and group check)
 * through a Lookup Service given at construction, and returns them in a read-only map keyed by
 * short names. Each lookup searches by service type, the service's site and protocol. It keeps
 * only the first endpoint of the first matching service.
 */
package com.vmware.vim.install.cli.util;

import com.vmware.vim.binding.lookup.LookupService;
import com.vmware.vim.binding.lookup.SearchCriteria;
import com.vmware.vim.binding.lookup.Service;
import com.vmware.vim.binding.lookup.ServiceEndpoint;
import com.vmware.vim.binding.lookup.fault.ServiceFault;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.install.impl.Constants;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class EndpointFinderUtil {

   private final LookupService _lookupService;

   public EndpointFinderUtil(final LookupService lookupService) {
      _lookupService = lookupService;
   }

   /**
    * @return service endpoint Map with keys: groupcheck, sts and admin
    */
   public Map<String, ServiceEndpoint> findSsoEndpoints() throws InvalidArgument,
      SecurityError, ServiceFault {
      final Map<String, ServiceEndpoint> ssoEndpoints = new HashMap<String, ServiceEndpoint>(
            3);
      // A type with no match still gets its key, mapped to null, so callers must check the values
      // as well as the keys.
      ssoEndpoints.put("sts", findSingleServiceEndpoint(Constants.SSO_STS_TYPE,
            ServiceEndpoint.EndpointProtocol.wsTrust));
      ssoEndpoints.put("admin", findSingleServiceEndpoint(Constants.SSO_ADMIN_TYPE,
            ServiceEndpoint.EndpointProtocol.vmomi));
      ssoEndpoints.put("groupcheck", findSingleServiceEndpoint(Constants.SSO_GC_TYPE,
            ServiceEndpoint.EndpointProtocol.vmomi));
      return Collections.unmodifiableMap(ssoEndpoints);
   }

   /**
    * @return null if not found
    */
   private ServiceEndpoint findSingleServiceEndpoint(final URI serviceType,
      final ServiceEndpoint.EndpointProtocol protocol) throws InvalidArgument,
      SecurityError, ServiceFault {
      // Each lookup makes two calls to the service: one for the site id and one for the search.
      // The protocol enum is passed by its constant name.
      final Service[] services = _lookupService.find(new SearchCriteria(serviceType,
            _lookupService.getViSite(), protocol.name()));
      ServiceEndpoint serviceEndpoint = null;
      // When several services or endpoints match, the later ones are ignored; a null or empty
      // result gives null.
      if (services != null && services.length > 0) {
         final Service service = services[0];
         if (service.getEndpoints() != null && service.getEndpoints().length > 0) {
            serviceEndpoint = service.getEndpoints()[0];
         }
      }
      return serviceEndpoint;
   }

}
