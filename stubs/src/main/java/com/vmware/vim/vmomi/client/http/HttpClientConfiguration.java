// Stand-in for VMware's vmomi client: the configuration of a client, holding its HttpConfiguration.
package com.vmware.vim.vmomi.client.http;

public class HttpClientConfiguration {

   private HttpConfiguration _httpConfiguration = HttpConfiguration.Factory.newInstance();

   public HttpConfiguration getHttpConfiguration() {
      return _httpConfiguration;
   }

   public void setHttpConfiguration(HttpConfiguration httpConfiguration) {
      _httpConfiguration = httpConfiguration;
   }

   public static final class Factory {

      public static HttpClientConfiguration newInstance() {
         return new HttpClientConfiguration();
      }
   }
}
