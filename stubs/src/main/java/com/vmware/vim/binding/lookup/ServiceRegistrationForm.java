// Stand-in for VMware's Lookup Service bindings: what registerService is given.
package com.vmware.vim.binding.lookup;

import java.io.Serializable;
import java.net.URI;

public class ServiceRegistrationForm implements Serializable {

   private static final long serialVersionUID = 1L;

   private String _version;
   private URI _type;
   private String _ownerId;
   private String _serviceName;
   private String _description;
   private ServiceEndpoint[] _endpoints;
   private String _productId;
   private String _legacyId;

   public ServiceRegistrationForm() {
   }

   public ServiceRegistrationForm(String version, URI type, String ownerId, String serviceName,
                                  String description, ServiceEndpoint[] endpoints, String productId,
                                  String legacyId) {
      _version = version;
      _type = type;
      _ownerId = ownerId;
      _serviceName = serviceName;
      _description = description;
      _endpoints = endpoints;
      _productId = productId;
      _legacyId = legacyId;
   }

   public String getVersion() {
      return _version;
   }

   public void setVersion(String version) {
      _version = version;
   }

   public URI getType() {
      return _type;
   }

   public void setType(URI type) {
      _type = type;
   }

   public String getOwnerId() {
      return _ownerId;
   }

   public void setOwnerId(String ownerId) {
      _ownerId = ownerId;
   }

   public String getServiceName() {
      return _serviceName;
   }

   public void setServiceName(String serviceName) {
      _serviceName = serviceName;
   }

   public String getDescription() {
      return _description;
   }

   public void setDescription(String description) {
      _description = description;
   }

   public ServiceEndpoint[] getEndpoints() {
      return _endpoints;
   }

   public void setEndpoints(ServiceEndpoint[] endpoints) {
      _endpoints = endpoints;
   }

   public String getProductId() {
      return _productId;
   }

   public void setProductId(String productId) {
      _productId = productId;
   }

   public void setLegacyId(String legacyId) {
      _legacyId = legacyId;
   }
}
