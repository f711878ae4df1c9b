package com.vmware.vim.install.cli.commands;

/**
 * Key names used to read service properties. Endpoint keys join the section and a sub-key, e.g.
 * "endpoint[0].uri".
 */
public enum LsPropertyKeys {
   
   /**
    * The name of the service
    */
   serviceName("service.friendlyName"),
   
   /**
    * The {@code String} name of the version of the service.
    */
   serviceVersion("service.version"),
   
   /**
    * The {@code String} ID of the component owner of the service.
    */
   serviceOwnerId("service.ownerId"),
   
   /**
    * The {@code URI} of the type of the service.
    */
   serviceType("service.type"),
   
   /**
    * The {@code String} description of the service.
    * <p>
    * This section can be omitted.
    */
   serviceDescription("service.description"),
   
   /**
    * The {@code String} ID of the product owning the service.
    * <p>
    * This section can be omitted.
    */
   serviceProductId("service.productId"),
   
   /**
    * Used to access data related to service endpoints.
    * <p>
    *  A full endpoint related key is constructed as follows:
    *  <ul>
    *     <li>{@code endpoint[0].uri}</li>
    *     <li>{@code endpoint[0].protocol}</li>
    *     <li>{@code endpoint[0].ssl}</li>
    *  </ul>
    */
   serviceEndpointSection("endpoint"),
   
   /**
    * The uri sub-key of an endpoint related key
    * @see #serviceEndpointSection
    */
   endpointUri("uri"),
   
   /**
    * The ssl sub-key of an endpoint related key.
    * @see #serviceEndpointSection
    */
   endpointSsl("ssl"),
   
   /**
    * The protocol sub-key of an endpoint related key.
    * @see #serviceEndpointSection
    */
   endpointProtocol("protocol");
   
   /**
    * Assigned only in the constructor.
    */
   private String _value;
   
   LsPropertyKeys(String value) {
      _value = value;
   }
   
   /**
    * Returns the key text, not the constant name: serviceName gives "service.friendlyName".
    */
   public String getValue() {
      return _value;
   }
}
