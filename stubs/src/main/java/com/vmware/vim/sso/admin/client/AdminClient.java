// Stand-in for VMware's SSO admin client: its managers are stubs whose calls go to the admin server.
package com.vmware.vim.sso.admin.client;

import com.vmware.vim.sso.admin.AboutInfo;
import com.vmware.vim.sso.admin.DomainManagement;
import com.vmware.vim.sso.admin.PrincipalDiscovery;
import com.vmware.vim.sso.admin.PrincipalManagement;
import com.vmware.vim.sso.admin.PrincipalSelfManagement;
import com.vmware.vim.sso.admin.RoleManagement;
import com.vmware.vim.sso.admin.ServerConfigurator;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.standin.Transport;

public class AdminClient {

   static final String TARGET = "AdminClient";

   private final Transport _transport;
   private final SamlToken _token;

   AdminClient(Transport transport, SamlToken token) {
      _transport = transport;
      _token = token;
   }

   public PrincipalManagement getPrincipalManagement() {
      return manager(PrincipalManagement.class);
   }

   public PrincipalSelfManagement getPrincipalSelfManagement() {
      return manager(PrincipalSelfManagement.class);
   }

   public PrincipalDiscovery getPrincipalDiscovery() {
      return manager(PrincipalDiscovery.class);
   }

   public DomainManagement getDomainManagement() {
      return manager(DomainManagement.class);
   }

   public RoleManagement getRoleManagement() {
      return manager(RoleManagement.class);
   }

   public ServerConfigurator getServerConfigurator() {
      return manager(ServerConfigurator.class);
   }

   public AboutInfo getAboutInfo() {
      return (AboutInfo) _transport.invoke(TARGET, "getAboutInfo", new Class<?>[0], new Object[0], _token);
   }

   public void dispose() {
      _transport.close();
   }

   private <T> T manager(Class<T> type) {
      return _transport.proxy(type, type.getSimpleName(), _token);
   }
}
