package com.vmware.vim.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.vmware.vim.install.internals.DefaultThumbprintVerifier;
import com.vmware.vim.sso.admin.SolutionDetails;
import com.vmware.vim.standin.Transport;

import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.Map;

import org.junit.Test;

/**
 * Job 19: the providers that RegistrationProviderFactory makes.
 */
public class RegistrationProviderFactoryTest extends StandInTestBase {

   @Test
   public void passwordProviderDownloadsEveryCertificate() {
      RegistrationServiceProvider provider = RegistrationProviderFactory.getRegistrationProvider(URI.create(_ls),
            "admin@System-Domain", ADMIN_PASSWORD.toCharArray(), new DefaultThumbprintVerifier(_server.getThumbprint()));
      assertEquals("test-site", provider.getLookupService().getViSite());
      assertEquals("System-Domain", provider.getDomainManagement().getSystemDomainName());

      Map<CertificateType, X509Certificate[]> certificates = provider.downloadCertificates();
      for (CertificateType type : CertificateType.values()) {
         assertEquals(type.name(), _server.getThumbprint(), Transport.thumbprint(certificates.get(type)[0]));
      }
   }

   @Test
   public void certificateProviderActsAsTheSolution() throws Exception {
      Credentials credentials = new Credentials("library-solution");
      adminProvider().getPrincipalManagement().createLocalSolutionUser("library-solution",
            new SolutionDetails(credentials._certificate));

      RegistrationServiceProvider provider = RegistrationProviderFactory.getRegistrationProvider(URI.create(_ls),
            credentials._certificate, credentials._keys.getPrivate(), null);
      provider.getSelfManagement().deleteSolutionUser();
      assertEquals(null, adminProvider().getPrincipalDiscovery().findSolutionUser("library-solution"));
   }

   @Test
   public void anonymousProviderReadsTheServerVersion() {
      RegistrationServiceProvider provider = RegistrationProviderFactory.getRegistrationProvider(URI.create(_ls),
            null);
      assertEquals("5.5", provider.getAdminService().getAboutInfo().getVersion());
      assertNotNull(provider.getLookupService().getViSite());
   }
}
