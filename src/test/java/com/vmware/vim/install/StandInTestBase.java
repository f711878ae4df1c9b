package com.vmware.vim.install;

import com.vmware.vim.binding.lookup.LookupService;
import com.vmware.vim.binding.lookup.SearchCriteria;
import com.vmware.vim.binding.lookup.Service;
import com.vmware.vim.standin.StandInServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts a stand-in Lookup Service / SSO server on a free port for the tests of a class.
 */
public abstract class StandInTestBase {

   protected static final String ADMIN_PASSWORD = "Admin!23";
   protected static final String READER_PASSWORD = "Reader!23";

   protected static StandInServer _server;
   protected static String _ls;

   @Rule
   public TemporaryFolder _tmp = new TemporaryFolder();

   @BeforeClass
   public static void startServer() throws Exception {
      _server = startServer("localos");
      _ls = lsUrl(_server);
   }

   @AfterClass
   public static void stopServer() {
      _server.stop();
   }

   protected static StandInServer startServer(String localOsDomain) throws Exception {
      Properties settings = new Properties();
      settings.setProperty("port", "0");
      settings.setProperty("site", "test-site");
      settings.setProperty("version", "5.5");
      settings.setProperty("systemDomain", "System-Domain");
      if (localOsDomain != null) {
         settings.setProperty("localOsDomain", localOsDomain);
      }
      settings.setProperty("passwordMinLength", "8");
      settings.setProperty("users", "admin,reader");
      settings.setProperty("user.admin.password", ADMIN_PASSWORD);
      settings.setProperty("user.admin.role", "Administrator");
      settings.setProperty("user.reader.password", READER_PASSWORD);
      settings.setProperty("user.reader.role", "RegularUser");
      settings.setProperty("groups", "LSAdministrators");
      settings.setProperty("localOsUsers", "osuser");
      StandInServer server = new StandInServer(settings);
      server.start();
      return server;
   }

   protected static String lsUrl(StandInServer server) {
      return "https://localhost:" + server.getPort() + StandInServer.LS_PATH;
   }

   protected static String[] concat(String[] first, String... second) {
      List<String> all = new ArrayList<String>(Arrays.asList(first));
      all.addAll(Arrays.asList(second));
      return all.toArray(new String[0]);
   }

   /** -d LS with the given credentials, then the extra arguments. */
   protected static String[] args(String user, String password, String... extra) {
      return concat(new String[] { "-d", _ls, "-u", user, "-p", password }, extra);
   }

   protected static String[] admin(String... extra) {
      return args("admin", ADMIN_PASSWORD, extra);
   }

   protected static RegistrationServiceProvider adminProvider() {
      return RegistrationProviderFactory.getRegistrationProvider(URI.create(_ls), "admin",
            ADMIN_PASSWORD.toCharArray(), null);
   }

   protected static Service[] find(String type) {
      LookupService lookup = adminProvider().getLookupService();
      return lookup.find(new SearchCriteria(URI.create(type), null, null));
   }

   /** A key pair and a self-signed certificate, written as PEM files NAME.crt and NAME.key (PKCS#8). */
   protected final class Credentials {
      public final KeyPair _keys;
      public final X509Certificate _certificate;
      public final File _certFile;
      public final File _keyFile;

      public Credentials(String name) throws Exception {
         KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
         generator.initialize(2048);
         _keys = generator.generateKeyPair();
         X500Name subject = new X500Name("CN=" + name + ",O=Test");
         Date now = new Date();
         _certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
               subject, BigInteger.ONE, now, new Date(now.getTime() + 86400000L), subject, _keys.getPublic())
               .build(new JcaContentSignerBuilder("SHA256withRSA").build(_keys.getPrivate())));
         _certFile = pem(name + ".crt", _certificate);
         _keyFile = pem(name + ".key", new JcaPKCS8Generator(_keys.getPrivate(), null));
      }
   }

   protected File pem(String name, Object value) throws IOException {
      File file = new File(_tmp.getRoot(), name);
      JcaPEMWriter writer = new JcaPEMWriter(new FileWriter(file));
      writer.writeObject(value);
      writer.close();
      return file;
   }

   protected File write(String name, String... lines) throws IOException {
      File file = new File(_tmp.getRoot(), name);
      FileWriter writer = new FileWriter(file);
      for (String line : lines) {
         writer.write(line + "\n");
      }
      writer.close();
      return file;
   }
}
