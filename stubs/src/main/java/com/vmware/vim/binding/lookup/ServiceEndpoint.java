// Stand-in for VMware's Lookup Service bindings: one endpoint of a service.
package com.vmware.vim.binding.lookup;

import java.io.Serializable;
import java.net.URI;

public class ServiceEndpoint implements Serializable {

   private static final long serialVersionUID = 1L;

   public enum EndpointProtocol {
      unknown,
      vmomi,
      wsTrust
   }

   /** The endpoint's certificate, as CertificateUtil encodes it; may be null. */
   public String sslTrustAnchor;
   private URI _url;
   private String _protocol;

   public ServiceEndpoint() {
   }

   public ServiceEndpoint(String sslTrustAnchor, URI url, String protocol) {
      this.sslTrustAnchor = sslTrustAnchor;
      _url = url;
      _protocol = protocol;
   }

   public String getSslTrustAnchor() {
      return sslTrustAnchor;
   }

   public void setSslTrustAnchor(String sslTrustAnchor) {
      this.sslTrustAnchor = sslTrustAnchor;
   }

   public URI getUrl() {
      return _url;
   }

   public void setUrl(URI url) {
      _url = url;
   }

   public String getProtocol() {
      return _protocol;
   }

   public void setProtocol(String protocol) {
      _protocol = protocol;
   }
}
