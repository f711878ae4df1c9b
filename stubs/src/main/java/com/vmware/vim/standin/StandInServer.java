// Stand-in server: plays the Lookup Service, the STS and the SSO admin server over HTTPS on this machine.
package com.vmware.vim.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.vmware.vim.binding.lookup.ServiceEndpoint;
import com.vmware.vim.binding.lookup.ServiceRegistrationForm;
import com.vmware.vim.sso.admin.util.CertificateUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public final class StandInServer {

   public static final String LS_PATH = "/lookupservice/sdk";
   public static final String ADMIN_PATH = "/sso-adminserver/sdk";
   public static final String STS_PATH = "/sts/STSService/VMware";

   private static final long VALIDITY_MS = 365L * 24 * 60 * 60 * 1000;

   private final Properties _settings;
   private HttpsServer _server;
   private X509Certificate _certificate;

   /**
    * @param settings port, site, version, systemDomain, localOsDomain, passwordMinLength, users
    *                 (each with user.NAME.password and user.NAME.role), groups, localOsUsers
    */
   public StandInServer(Properties settings) {
      _settings = settings;
   }

   public void start() throws Exception {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(2048);
      KeyPair keys = generator.generateKeyPair();
      Date now = new Date();
      X500Name name = new X500Name("CN=localhost");
      _certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
            BigInteger.valueOf(now.getTime()), now, new Date(now.getTime() + VALIDITY_MS), name,
            keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));

      char[] password = "standin".toCharArray();
      KeyStore keyStore = KeyStore.getInstance("JKS");
      keyStore.load(null, null);
      keyStore.setKeyEntry("server", keys.getPrivate(), password, new X509Certificate[] { _certificate });
      KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      keyManagers.init(keyStore, password);
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(keyManagers.getKeyManagers(), null, null);

      // Replies go out in two writes; without TCP_NODELAY each call waits for a delayed ACK.
      System.setProperty("sun.net.httpserver.nodelay", "true");
      _server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"),
            Integer.parseInt(_settings.getProperty("port", "7444"))), 0);
      _server.setHttpsConfigurator(new HttpsConfigurator(context));

      StandInSso sso = new StandInSso(_settings, _certificate);
      StandInLookupService lookup = new StandInLookupService(_settings.getProperty("site"), sso);
      _server.createContext(LS_PATH, new Dispatcher(sso, lookup,
            "ServiceInstance", "LookupService", "DeploymentInformationService"));
      _server.createContext(ADMIN_PATH, new Dispatcher(sso, sso, "AdminClient", "PrincipalManagement",
            "PrincipalSelfManagement", "PrincipalDiscovery", "DomainManagement", "RoleManagement",
            "ServerConfigurator"));
      _server.createContext(STS_PATH, new Dispatcher(sso, sso, "SecurityTokenService"));
      _server.start();

      String anchor = CertificateUtil.encodeCertificate(_certificate);
      register(lookup, "urn:sso:sts", STS_PATH, ServiceEndpoint.EndpointProtocol.wsTrust, anchor);
      register(lookup, "urn:sso:admin", ADMIN_PATH, ServiceEndpoint.EndpointProtocol.vmomi, anchor);
      register(lookup, "urn:sso:groupcheck", ADMIN_PATH, ServiceEndpoint.EndpointProtocol.vmomi, anchor);
   }

   public int getPort() {
      return _server.getAddress().getPort();
   }

   public String getThumbprint() {
      return Transport.thumbprint(_certificate);
   }

   public void stop() {
      _server.stop(0);
   }

   public static void main(String[] args) throws Exception {
      if (args.length != 1) {
         System.err.println("Usage: StandInServer SETTINGS_FILE");
         System.exit(2);
      }
      Properties settings = new Properties();
      InputStream in = new FileInputStream(args[0]);
      try {
         settings.load(in);
      } finally {
         in.close();
      }
      StandInServer server = new StandInServer(settings);
      server.start();
      System.out.println("Thumbprint: " + server.getThumbprint());
      System.out.println("Stand-in Lookup Service and SSO server ready at https://localhost:"
            + server.getPort() + LS_PATH);
   }

   private void register(StandInLookupService lookup, String type, String path,
                         ServiceEndpoint.EndpointProtocol protocol, String anchor) {
      URI url = URI.create("https://localhost:" + getPort() + path);
      lookup.store(new ServiceRegistrationForm("1.0", URI.create(type), "standin", type, null,
            new ServiceEndpoint[] { new ServiceEndpoint(anchor, url, protocol.name()) }, null, null));
   }

   // Reads a Call, runs it as the token's subject on the target and replies with its result or fault.
   private static final class Dispatcher implements HttpHandler {

      private final StandInSso _sso;
      private final Map<String, Object> _targets = new HashMap<String, Object>();

      Dispatcher(StandInSso sso, Object target, String... names) {
         _sso = sso;
         for (String name : names) {
            _targets.put(name, target);
         }
      }

      @Override
      public void handle(HttpExchange exchange) throws IOException {
         try {
            Call call = (Call) new ObjectInputStream(exchange.getRequestBody()).readObject();
            Object target = _targets.get(call._target);
            if (target == null) {
               exchange.sendResponseHeaders(404, -1);
               return;
            }
            Method method = target.getClass().getMethod(call._method, call._parameterTypes);
            Object reply;
            StandInSso.setCaller(_sso.check(call._token));
            try {
               reply = method.invoke(target, call._arguments);
            } catch (InvocationTargetException e) {
               reply = e.getCause();
            } finally {
               StandInSso.setCaller(null);
            }
            byte[] body = Transport.serialize(reply);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
         } catch (Exception e) {
            // A failure to read, find or run a call, or to write the reply, answers with a bare
            // 500 and no body rather than a SOAP fault; faults thrown by the called method itself
            // go back in a 200 reply.
            exchange.sendResponseHeaders(500, -1);
         } finally {
            exchange.close();
         }
      }
   }
}
