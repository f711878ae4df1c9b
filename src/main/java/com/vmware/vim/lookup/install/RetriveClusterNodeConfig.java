/*
 * Connects to the lookup service node at the configured cluster node address and calls
 * retrieveHaBackupConfiguration on its deployment information service, signing that call with the
 * SSO admin token given at construction. execute first resolves the root "ServiceInstance" object
 * through a stub. It then reads its service content and builds a second stub from the deployment
 * information service reference that content carries. The client trusts only the LS SSL
 * certificate from PropertiesConfig, through the one-entry trust store from
 * SsoAdminServerConnector.createSslKeyStore. The call's result is discarded, and undo does
 * nothing.
 */
package com.vmware.vim.lookup.install;

import com.vmware.vim.binding.lookup.DeploymentInformationService;
import com.vmware.vim.binding.lookup.ServiceContent;
import com.vmware.vim.binding.lookup.ServiceInstance;
import com.vmware.vim.binding.lookup.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.lookup.util.ValidateUtil;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;
import com.vmware.vim.vmomi.core.Stub;
import com.vmware.vim.vmomi.core.impl.RequestContextImpl;
import com.vmware.vim.vmomi.core.security.impl.SignInfoImpl;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;

public class RetriveClusterNodeConfig implements Command {

   private static final String LS_SERVICE_INSTANCE = "ServiceInstance";

   private final PropertiesConfig _config;
   private final SamlToken _adminToken;

   /**
    * Creates a new instance of {@link RetriveClusterNodeConfig}
    *
    * @param config property config
    * @param adminToken SSO admin token
    */
   public RetriveClusterNodeConfig(final PropertiesConfig config,
                                   final SamlToken adminToken) {
      ValidateUtil.validateNotNull(config, "Configuration");
      ValidateUtil.validateNotNull(adminToken, "Administrative token");

      _config = config;
      _adminToken = adminToken;
   }

   @Override
   public void execute() throws Exception {
      // The lookup binding package is registered with the VMODL context before the type map is
      // asked for ServiceInstance, so that the lookup on the next line can find its VMODL type.
      VmodlContext.initContext(new String[] { "com.vmware.vim.binding.lookup" });
      VmodlType type = VmodlTypeMap.Factory.getTypeMap().getVmodlType(ServiceInstance.class);

      ManagedObjectReference serviceInstanceMoRef = new ManagedObjectReference();
      // The WSDL type name of ServiceInstance together with the fixed "ServiceInstance" value
      // identify the root object that every other stub here is reached from.
      serviceInstanceMoRef.setType(type.getWsdlName());
      serviceInstanceMoRef.setValue(LS_SERVICE_INSTANCE);

      // The client is created before the try, so a failure in createLsVmomiClient leaves nothing
      // to shut down; once it exists, the finally shuts it down whether the remote calls succeed
      // or throw.
      Client client = createLsVmomiClient();
      try {
         ServiceInstance si = client.createStub(ServiceInstance.class, serviceInstanceMoRef);
         ServiceContent serviceContent = si.retrieveServiceContent();
         DeploymentInformationService dis = client.createStub(DeploymentInformationService.class, serviceContent.getDeploymentInformationService());
         RequestContextImpl context = new RequestContextImpl();

         // Only the deployment information stub carries the signed request context;
         // retrieveServiceContent above runs without the admin token.
         context.setSignInfo(new SignInfoImpl(null, _adminToken));
         ((Stub) dis)._setRequestContext(context);
         dis.retrieveHaBackupConfiguration();
      } finally {
         client.shutdown();
      }
   }

   @Override
   public void undo() throws Exception {
      // Nothing to do here.
   }

   public void disposeVmomiClient() {
      // Nothing to do here
   }

   private Client createLsVmomiClient()
         throws URISyntaxException {
      HttpClientConfiguration hcc = HttpClientConfiguration.Factory.newInstance();
      hcc.getHttpConfiguration().setThumbprintVerifier(new ThumbprintVerifier() {
         @Override
         public Result verify(String thumbprint) {
            // always report that a given thumbprint is different
            // from the expected one in order to trigger onSuccess()
            return Result.MISMATCH;
         }

         @Override
         public void onSuccess(X509Certificate[] chain, String thumbprint, Result verifyResult, boolean trustedChain,
               boolean verifiedAssertions) throws SSLException {
            // accept only chains trusted by the configured trust store
            if (!trustedChain) {
               throw new SSLException("Server certificate chain is not trusted");
            }
         }
      });
      // The trust store holds a single entry, the LS certificate, so onSuccess sees trustedChain
      // true only for chains that validate against that certificate.
      hcc.getHttpConfiguration()
            .setTrustStore(SsoAdminServerConnector.createSslKeyStore(_config.getLsSslCertificate()));

      // Throws URISyntaxException when the cluster node address property is not a valid URI; the
      // client speaks the version1 lookup binding.
      return Client.Factory.createClient(new URI(_config.getClusterNodeAddress()), version1.class, hcc);
   }

}
