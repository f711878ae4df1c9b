// Stand-in for VMware's Lookup Service bindings: a registered service.
package com.vmware.vim.binding.lookup;

import java.io.Serializable;
import java.net.URI;

public class Service implements Serializable {

   private static final long serialVersionUID = 1L;

   private final String _serviceId;
   private final String _version;
   private final URI _type;
   private final String _ownerId;
   private final String _serviceName;
   private final String _description;
   public ServiceEndpoint[] endpoints;
   private final String _viSite;
   private final String _productId;

   public Service(String serviceId, String version, URI type, String ownerId, String serviceName,
                  String description, ServiceEndpoint[] endpoints, String viSite, String productId) {
      _serviceId = serviceId;
      _version = version;
      _type = type;
      _ownerId = ownerId;
      _serviceName = serviceName;
      _description = description;
      this.endpoints = endpoints;
      _viSite = viSite;
      _productId = productId;
   }

   public String getServiceId() {
      return _serviceId;
   }

   public String getVersion() {
      return _version;
   }

   public URI getType() {
      return _type;
   }

   public String getOwnerId() {
      return _ownerId;
   }

   public String getServiceName() {
      return _serviceName;
   }

   public String getDescription() {
      return _description;
   }

   public ServiceEndpoint[] getEndpoints() {
      return endpoints;
   }

   public String getViSite() {
      return _viSite;
   }

   public String getProductId() {
      return _productId;
   }
}
