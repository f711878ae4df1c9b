package com.vmware.vim.install.cli;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vmware.vim.install.StandInTestBase;
import com.vmware.vim.install.cli.commands.CommandFactory;
import com.vmware.vim.install.cli.util.FileCertificateUtil;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The errors that every parsed command shares, and the PEM files that authentication rests on.
 */
public class CommonRulesTest extends StandInTestBase {

   private static ReturnCode validateLs(String... args) {
      return CommandFactory.createValidateLsCommand(args).execute();
   }

   @Test
   public void badInputIsInvalidInput() {
      assertEquals(ReturnCode.InvalidInput, validateLs("-u", "admin", "-p", ADMIN_PASSWORD));
      assertEquals(ReturnCode.InvalidInput, validateLs("-d", _ls, "-u", "admin"));
      assertEquals(ReturnCode.InvalidInput, validateLs("-d", _ls.replace("https:", "http:"), "-u", "admin",
            "-p", ADMIN_PASSWORD));
      assertEquals(ReturnCode.InvalidInput, validateLs("-d", _ls.replace("https:", ""), "-u", "admin",
            "-p", ADMIN_PASSWORD));
   }

   @Test
   public void wrongPasswordIsInvalidCredentials() {
      assertEquals(ReturnCode.InvalidCredentials, validateLs(args("admin", "wrong")));
      assertEquals(ReturnCode.InvalidCredentials, validateLs(args("nobody@System-Domain", ADMIN_PASSWORD)));
   }

   @Test
   public void missingServerIsServiceNotResponding() throws Exception {
      ServerSocket socket = new ServerSocket(0);
      int port = socket.getLocalPort();
      socket.close();
      assertEquals(ReturnCode.ServiceNotResponding, validateLs("-d", "https://localhost:" + port
            + "/lookupservice/sdk", "-u", "admin", "-p", ADMIN_PASSWORD));
   }

   @Test
   public void thumbprintDecidesTheTlsHandshake() {
      assertEquals(ReturnCode.SslHandshakeFailed, validateLs(admin("-t", "00:11:22")));
      assertEquals(ReturnCode.Success, validateLs(admin("-t", _server.getThumbprint().toLowerCase())));
      assertEquals(ReturnCode.Success, validateLs(admin("--insecure")));
   }

   @Test
   public void pemCertificateAndPkcs1AndPkcs8KeysLoad() throws Exception {
      Credentials credentials = new Credentials("pem");
      File pkcs1 = pem("pkcs1.key", credentials._keys.getPrivate());
      assertTrue(new String(Files.readAllBytes(pkcs1.toPath()), "US-ASCII").startsWith("-----BEGIN RSA PRIVATE KEY"));
      assertTrue(new String(Files.readAllBytes(credentials._keyFile.toPath()), "US-ASCII")
            .startsWith("-----BEGIN PRIVATE KEY"));

      assertEquals(credentials._certificate,
            FileCertificateUtil.loadCertificate(credentials._certFile.getAbsolutePath()));
      assertArrayEquals(credentials._keys.getPrivate().getEncoded(),
            FileCertificateUtil.loadPrivateKey(credentials._keyFile.getAbsolutePath()).getEncoded());
      assertArrayEquals(credentials._keys.getPrivate().getEncoded(),
            FileCertificateUtil.loadPrivateKey(pkcs1.getAbsolutePath()).getEncoded());
      try {
         FileCertificateUtil.loadPrivateKey(credentials._certFile.getAbsolutePath());
         fail("a certificate is not a private key");
      } catch (IllegalArgumentException e) {
         assertEquals("Cannot load private key from file", e.getMessage());
      }
   }

   @Test
   public void solutionLoginNeedsARegisteredCertificate() throws Exception {
      Credentials credentials = new Credentials("unregistered");
      assertEquals(ReturnCode.InvalidCredentials, validateLs("-d", _ls, "-sc",
            credentials._certFile.getAbsolutePath(), "-sk", credentials._keyFile.getAbsolutePath()));
   }
}
