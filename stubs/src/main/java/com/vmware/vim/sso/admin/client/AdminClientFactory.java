// Stand-in for VMware's SSO admin client: makes admin clients, anonymous or with a token it checks at once.
package com.vmware.vim.sso.admin.client;

import com.vmware.vim.sso.admin.client.vmomi.VmomiClientConfiguration;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.standin.Transport;

public class AdminClientFactory {

   private final VmomiClientConfiguration _config;

   public AdminClientFactory(VmomiClientConfiguration config) {
      _config = config;
   }

   public AdminClient createAdminClient() {
      return new AdminClient(createTransport(), null);
   }

   /**
    * @throws InvalidCredentialsException when the server does not accept the token
    */
   public AdminClient createAdminClient(ClientConfiguration config) {
      SamlToken token = config.getAuthenticationData().getToken();
      Transport transport = createTransport();
      transport.invoke(AdminClient.TARGET, "login", new Class<?>[0], new Object[0], token);
      return new AdminClient(transport, token);
   }

   private Transport createTransport() {
      VmomiClientConfiguration.SslConfiguration ssl = _config.getSslConfiguration();
      return ssl == null ? new Transport(_config.getServiceUri(), null, null, null)
            : new Transport(_config.getServiceUri(), ssl.getThumbprintVerifier(), ssl.getTrustStore(),
                  ssl.getHostnameVerifier());
   }
}
