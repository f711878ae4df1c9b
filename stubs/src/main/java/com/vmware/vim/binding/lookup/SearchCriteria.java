// Stand-in for VMware's Lookup Service bindings: what find filters by; a null field matches all.
package com.vmware.vim.binding.lookup;

import java.io.Serializable;
import java.net.URI;

public class SearchCriteria implements Serializable {

   private static final long serialVersionUID = 1L;

   private final URI _serviceType;
   private final String _viSite;
   private final String _endpointProtocol;

   public SearchCriteria(URI serviceType, String viSite, String endpointProtocol) {
      _serviceType = serviceType;
      _viSite = viSite;
      _endpointProtocol = endpointProtocol;
   }

   public URI getServiceType() {
      return _serviceType;
   }

   public String getViSite() {
      return _viSite;
   }

   public String getEndpointProtocol() {
      return _endpointProtocol;
   }

   @Override
   public String toString() {
      return "SearchCriteria[serviceType=" + _serviceType + ", viSite=" + _viSite
            + ", endpointProtocol=" + _endpointProtocol + "]";
   }
}
