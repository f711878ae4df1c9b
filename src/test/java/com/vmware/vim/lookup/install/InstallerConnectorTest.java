/*
 * Runs this class's main in a child JVM whose working folder holds a generated install.properties
 * and a JKS trust store. main acquires an admin token from SsoAdminServerConnector and uses it to
 * run RetriveClusterNodeConfig. It disposes of the connector whether or not these steps succeed.
 * runWith writes both files and starts the child. Each test then checks the exit code: 0 with the
 * admin password, and 1 with a TokenRequestRejectedException in the output for a wrong password.
 */
package com.vmware.vim.lookup.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vmware.vim.install.ChildJvm;
import com.vmware.vim.install.StandInTestBase;
import com.vmware.vim.install.impl.CertificateGetter;
import com.vmware.vim.sso.client.SamlToken;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.security.KeyStore;

import org.junit.Test;

/**
 * Job 20: the installer's connector classes, in a child JVM whose working folder holds install.properties.
 */
public class InstallerConnectorTest extends StandInTestBase {

   /**
    * Any exception thrown here escapes main, which makes the child JVM exit with code 1. The
    * wrong-password test relies on that.
    */
   public static void main(String[] args) throws Exception {
      PropertiesConfig config = new PropertiesConfig();
      SsoAdminServerConnector connector = new SsoAdminServerConnector(config);
      try {
         SamlToken token = connector.acquireAdminToken(connector.getClient());
         new RetriveClusterNodeConfig(config, token).execute();
      } finally {
         // This runs in finally so the connector is disposed even when token acquisition or the
         // retrieval throws.
         connector.disposeInstance();
      }
   }

   private ChildJvm runWith(String password) throws Exception {
      KeyStore keyStore = KeyStore.getInstance("JKS");
      // Loading with a null stream creates an empty key store, and setCertificateEntry would fail
      // on a store that was never loaded.
      keyStore.load(null, null);
      // Only the first certificate of the chain served at _ls is stored, under the alias "server"
      // that every ssl.alias property below names.
      keyStore.setCertificateEntry("server", CertificateGetter.getSslCertificates(URI.create(_ls))[0]);
      FileOutputStream out = new FileOutputStream(new File(_tmp.getRoot(), "trust.jks"));
      // "changeit" must match keystore.pass and ls.keystore.pass below, or the child cannot open
      // trust.jks.
      keyStore.store(out, "changeit".toCharArray());
      out.close();
      String location = "https://localhost:" + _server.getPort();
      // The STS and admin locations both point at the same port of _server. trust.jks is named
      // without a folder, and it was written into the folder the child is started in.
      write("install.properties", "sso.sts.location=" + location, "sso.admin.location=" + location,
            "sso.admin.user.name=admin", "sso.admin.user.pass=" + password, "lsClusterNodeAddress=" + _ls,
            "keystore.path=trust.jks", "keystore.pass=changeit", "sso.admin.ssl.alias=server",
            "sso.sts.ssl.alias=server", "ls.keystore.path=trust.jks", "ls.keystore.pass=changeit",
            "ls.ssl.alias=server");
      return new ChildJvm(_tmp.getRoot(), InstallerConnectorTest.class.getName());
   }

   @Test
   public void retrievesTheClusterNodeConfigurationWithAnAdminToken() throws Exception {
      ChildJvm run = runWith(ADMIN_PASSWORD);
      assertEquals(run._output, 0, run._exitCode);
   }

   @Test
   public void wrongAdminPasswordIsRefusedByTheSts() throws Exception {
      ChildJvm run = runWith("wrong");
      assertEquals(1, run._exitCode);
      assertTrue(run._output, run._output.contains("TokenRequestRejectedException"));
   }
}
