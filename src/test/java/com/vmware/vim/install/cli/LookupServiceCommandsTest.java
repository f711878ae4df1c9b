package com.vmware.vim.install.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vmware.vim.binding.lookup.Service;
import com.vmware.vim.install.StandInTestBase;
import com.vmware.vim.install.cli.commands.CommandFactory;
import com.vmware.vim.sso.admin.util.CertificateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

/**
 * Jobs 2 to 7: the Lookup Service commands, as RegTool joins them.
 */
public class LookupServiceCommandsTest extends StandInTestBase {

   private File serviceForm(String name, String type, String description, File certificate) throws Exception {
      return write(name + ".ini", "[service]", "friendlyName=" + name, "version=1.0", "ownerId=owner",
            "type=" + type, "description=" + description, "productId=product", "",
            "[endpoint0]", "uri=https://" + name + ".example/sdk", "protocol=vmomi",
            "ssl=" + certificate.getAbsolutePath());
   }

   private List<String> ids(File siFile) throws Exception {
      return Files.readAllLines(siFile.toPath(), StandardCharsets.UTF_8);
   }

   private ReturnCode register(File form, File siFile) {
      return CommandFactory.createRegisterServiceCommand(admin("-ip", form.getAbsolutePath(), "-si",
            siFile.getAbsolutePath())).execute();
   }

   @Test
   public void validateLsConnectionPassesForAnAdministratorAndStoresTheChain() throws Exception {
      File certs = _tmp.newFolder("certs");
      assertEquals(ReturnCode.Success, CommandFactory.createValidateLsCommand(
            admin("-c", certs.getAbsolutePath())).execute());
      assertTrue(new File(certs, "ROOT_LS_SSL_CHAIN.crt").isFile());
      assertEquals(0, find("urn:test:dummy").length);
   }

   @Test
   public void validateLsConnectionIsNotPrivilegedForARegularUser() {
      assertEquals(ReturnCode.NotPrivileged, CommandFactory.createValidateLsCommand(
            args("reader", READER_PASSWORD)).execute());
   }

   @Test
   public void registerServiceRegistersTheFormAndAppendsItsId() throws Exception {
      Credentials endpoint = new Credentials("endpoint");
      File siFile = new File(_tmp.getRoot(), "ids.txt");
      assertEquals(ReturnCode.Success,
            register(serviceForm("registered", "urn:test:register", "first", endpoint._certFile), siFile));

      Service[] found = find("urn:test:register");
      assertEquals(1, found.length);
      assertEquals(ids(siFile).get(0), found[0].getServiceId());
      assertEquals("registered", found[0].getServiceName());
      assertEquals("test-site", found[0].getViSite());
      assertEquals(endpoint._certificate, CertificateUtil.decodeCertificate(found[0].endpoints[0].sslTrustAnchor));
   }

   @Test
   public void registerServiceWithAFolderRegistersEveryMatchingForm() throws Exception {
      Credentials endpoint = new Credentials("endpoint");
      serviceForm("one", "urn:test:folder", "one", endpoint._certFile);
      serviceForm("two", "urn:test:folder", "two", endpoint._certFile);
      write("other.txt", "not a form");
      File siFile = new File(_tmp.getRoot(), "ids.txt");
      assertEquals(ReturnCode.Success, CommandFactory.createRegisterServiceCommand(admin("-ip", "*.ini",
            "-dir", _tmp.getRoot().getAbsolutePath(), "-si", siFile.getAbsolutePath())).execute());
      assertEquals(2, ids(siFile).size());
      assertEquals(2, find("urn:test:folder").length);
      assertEquals(ReturnCode.InvalidInput, CommandFactory.createRegisterServiceCommand(admin("-ip", "*.none",
            "-dir", _tmp.getRoot().getAbsolutePath(), "-si", siFile.getAbsolutePath())).execute());
   }

   @Test
   public void unregisterServiceRemovesEveryIdAndFailsForAnUnknownOne() throws Exception {
      Credentials endpoint = new Credentials("endpoint");
      File siFile = new File(_tmp.getRoot(), "ids.txt");
      register(serviceForm("gone", "urn:test:unregister", "x", endpoint._certFile), siFile);
      register(serviceForm("gone2", "urn:test:unregister", "x", endpoint._certFile), siFile);
      String[] args = admin("-si", siFile.getAbsolutePath());

      assertEquals(ReturnCode.Success, CommandFactory.createUnregisterServiceCommand(args).execute());
      assertEquals(0, find("urn:test:unregister").length);
      assertEquals(ReturnCode.UnregisterFailed, CommandFactory.createUnregisterServiceCommand(args).execute());
   }

   @Test
   public void updateServiceReplacesTheDataOfTheOneService() throws Exception {
      Credentials endpoint = new Credentials("endpoint");
      File siFile = new File(_tmp.getRoot(), "ids.txt");
      register(serviceForm("updated", "urn:test:update", "before", endpoint._certFile), siFile);
      File form = serviceForm("updated", "urn:test:update", "after", endpoint._certFile);

      assertEquals(ReturnCode.Success, CommandFactory.createUpdateServiceCommand(admin("-ip",
            form.getAbsolutePath(), "-si", siFile.getAbsolutePath())).execute());
      Service[] found = find("urn:test:update");
      assertEquals(1, found.length);
      assertEquals("after", found[0].getDescription());
      assertEquals(ids(siFile).get(0), found[0].getServiceId());
   }

   @Test
   public void updateServiceRefusesAnIdsFileWithTwoIdsOrAMissingForm() throws Exception {
      Credentials endpoint = new Credentials("endpoint");
      File form = serviceForm("two-ids", "urn:test:two-ids", "x", endpoint._certFile);
      File siFile = write("ids.txt", "id-one", "id-two");
      assertEquals(ReturnCode.InvalidInput, CommandFactory.createUpdateServiceCommand(admin("-ip",
            form.getAbsolutePath(), "-si", siFile.getAbsolutePath())).execute());
      assertEquals(ReturnCode.InvalidInput, CommandFactory.createUpdateServiceCommand(admin("-ip",
            new File(_tmp.getRoot(), "missing.ini").getAbsolutePath(), "-si", write("id.txt", "id-one")
            .getAbsolutePath())).execute());
   }

   @Test
   public void listServicesListsEveryServiceOfTheSiteWithItsEndpoints() throws Exception {
      Credentials endpoint = new Credentials("endpoint");
      register(serviceForm("listed", "urn:test:list", "x", endpoint._certFile), new File(_tmp.getRoot(), "ids"));
      final List<String> messages = new ArrayList<String>();
      Handler handler = new Handler() {
         @Override
         public void publish(LogRecord record) {
            messages.add(record.getMessage());
         }

         @Override
         public void flush() {
         }

         @Override
         public void close() {
         }
      };
      Logger logger = Logger.getLogger("com.vmware.vim.install.cli.commands.ListServicesCommand");
      logger.addHandler(handler);
      try {
         assertEquals(ReturnCode.Success, CommandFactory.createListServicesCommand(new String[] { _ls }).execute());
      } finally {
         logger.removeHandler(handler);
      }
      String listing = messages.toString();
      assertTrue(listing, listing.contains("serviceName=listed"));
      assertTrue(listing, listing.contains("url=https://listed.example/sdk,protocol=vmomi"));
      assertTrue(listing, listing.contains("type=urn:sso:sts"));
   }

   @Test
   public void importServicesRegistersExportedServicesButNotSsoOnes() throws Exception {
      Credentials endpoint = new Credentials("endpoint");
      Properties export = new Properties();
      export.setProperty("ServiceIDs", "old-1,old-2");
      export.setProperty("ServiceRegistration.old-1.type", "urn:test:import");
      export.setProperty("ServiceRegistration.old-1.serviceName", "imported");
      export.setProperty("ServiceRegistration.old-1.Endpoints", "[https://imported.example/sdk]");
      export.setProperty("ServiceRegistration.old-1.Endpoint.https://imported.example/sdk.protocol", "vmomi");
      export.setProperty("ServiceRegistration.old-1.Endpoint.https://imported.example/sdk.sslCertificate",
            CertificateUtil.encodeCertificate(endpoint._certificate));
      export.setProperty("ServiceRegistration.old-2.type", "urn:sso:sts");
      File file = new File(_tmp.getRoot(), "export.properties");
      FileOutputStream out = new FileOutputStream(file);
      export.store(out, null);
      out.close();

      assertEquals(ReturnCode.Success,
            CommandFactory.createImportServicesCommand(admin("-ip", file.getAbsolutePath())).execute());
      Service[] found = find("urn:test:import");
      assertEquals(1, found.length);
      assertEquals("imported", found[0].getServiceName());
      assertEquals("https://imported.example/sdk", found[0].endpoints[0].getUrl().toString());
      assertEquals(1, find("urn:sso:sts").length);
      assertEquals(ReturnCode.InvalidInput, CommandFactory.createImportServicesCommand(admin("-ip",
            new File(_tmp.getRoot(), "missing.properties").getAbsolutePath())).execute());
   }
}
