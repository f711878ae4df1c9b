/*
 * Builds an SSO admin client that is authenticated with a SAML token, using PropertiesConfig
 * settings. The constructor runs initializeClient, which creates an unauthenticated client first.
 * That client serves only to read the issuer certificates SSO knows, inside acquireAdminToken.
 * There the STS is asked for a token with the configured admin user name and password. The first
 * client is then disposed and a second one, carrying the token as authentication data, is kept in
 * _client until disposeInstance. The static createSslKeyStore builds the single-certificate trust
 * store used both here and by RetriveClusterNodeConfig.
 */
package com.vmware.vim.lookup.install;

import com.vmware.vim.sso.admin.ServerConfigurator;
import com.vmware.vim.sso.admin.client.AdminClient;
import com.vmware.vim.sso.admin.client.AdminClientFactory;
import com.vmware.vim.sso.admin.client.ClientConfiguration;
import com.vmware.vim.sso.admin.client.vmomi.VmomiClientConfiguration;
import com.vmware.vim.sso.admin.client.vmomi.VmomiClientFactory;
import com.vmware.vim.sso.admin.exception.ServiceException;
import com.vmware.vim.sso.client.DefaultSecurityTokenServiceFactory;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.SecurityTokenService;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig;
import com.vmware.vim.sso.client.TokenSpec;
import com.vmware.vim.sso.client.exception.CertificateValidationException;
import com.vmware.vim.sso.client.exception.InvalidTokenException;
import com.vmware.vim.sso.client.exception.ServerCommunicationException;
import com.vmware.vim.sso.client.exception.SsoException;
import com.vmware.vim.sso.client.exception.TokenRequestRejectedException;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The class provides access to the SSO Admin Server Service.
 */
public class SsoAdminServerConnector
{
   private static final Log _log = LogFactory.getLog(SsoAdminServerConnector.class);

   /**
    * 10 * 60 gives 600, the lifetime value passed to TokenSpec.Builder for every token this class
    * requests.
    */
   private static final int DEFAULT_TOKEN_LIFETIME = 10 * 60;

   private final AdminClient _client;
   private final PropertiesConfig _config;

   public SsoAdminServerConnector(final PropertiesConfig config)
   {
      _config = config;
      // _config must be assigned first, because initializeClient and acquireAdminToken read it;
      // swapping these lines would make them dereference a null field.
      this._client = initializeClient();
   }

   /**
    * Initializes SSO Admin client internal binding.
    */
   private AdminClient initializeClient()
   {
      // VmomiClientConfiguration.Builder:
      VmomiClientConfiguration.Builder builder =
               new VmomiClientConfiguration.Builder(_config.getSsoAdminServerUri());

      // Create SslConfiguration
      X509Certificate ssoAdminSslCertificate = _config.getSsoAdminSslCertificate();
      // With no SSO keystore configured, getSsoAdminSslCertificate returns null and the builder is
      // given no SslConfiguration at all.
      if (ssoAdminSslCertificate != null) {
         // The configuration pairs the verifier below with a trust store holding only the admin
         // server certificate, so that certificate is the one anchor for trustedChain.
         builder.setSslConfiguration(new VmomiClientConfiguration.SslConfiguration(
                  new ThumbprintVerifier()
                  {
                     @Override
                     public Result verify(String thumbPrint)
                     {
                        // always report that a given thumbPrint is different from the
                        // expected one in order to trigger onSuccess()
                        return Result.MISMATCH;
                     }


                     @Override
                     public void onSuccess(X509Certificate[] chain,
                                           String thumbPrint,
                                           Result verifyResult,
                                           boolean trustedChain,
                                           boolean verifiedAssertions)
                              throws SSLException
                     {
                        // accept only chains trusted by the configured trust store
                        if (!trustedChain) {
                           throw new SSLException("Server certificate chain is not trusted");
                        }
                     }
                  },
                  createSslKeyStore(ssoAdminSslCertificate),
                  null));
      }

      // One factory, built from this single configuration, creates both the temporary and the
      // authenticated client.
      VmomiClientConfiguration vmomiConfig = builder.createConfig();
      AdminClientFactory factory = VmomiClientFactory.createAdminClientFactory(vmomiConfig);

      // Get Admin Client and authentication data:
      try {
         // Acquire Admin Token:
         AdminClient client = factory.createAdminClient();
         // data stays null only when acquireAdminToken throws, and then the exception skips
         // creating the second client.
         ClientConfiguration.AuthenticationData data = null;
         try {
            data = new ClientConfiguration.AuthenticationData(acquireAdminToken(client));
         } finally {
            // The temporary client is disposed whether or not a token was obtained; it is needed
            // only while acquireAdminToken reads issuer certificates through it.
            client.dispose();
         }

         // Create a new instance of AdminClient
         client = factory.createAdminClient(new ClientConfiguration(data));
         _log.trace("Logged into SSO Admin Session Manager");
         return client;
      } catch (SsoException ex) {
         // Both failure kinds, token errors and admin server errors (including the issuer lookup),
         // become unchecked IllegalStateException, so construction fails without a checked
         // exception.
         throw new IllegalStateException("Cannot acquire admin token", ex);
      } catch (ServiceException ex) {
         throw new IllegalStateException("Cannot connect to SSO Admin server", ex);
      }
   }

   /**
    * Returns a VMOMI client to the SSO Admin Server.
    *
    * @return VMOMI client
    */
   public AdminClient getClient()
   {
      // Returns the same instance for the connector's lifetime, including after disposeInstance
      // has disposed it.
      return this._client;
   }

   /**
    * Creates SSL trust store
    *
    * @return trust store
    */
   public static KeyStore createSslKeyStore(X509Certificate sslTrustAnchor) {
      try {
         KeyStore trustStore = KeyStore.getInstance("JKS");
         // Loading with null initialises an empty in-memory JKS store; setEntry on an unloaded
         // KeyStore would throw KeyStoreException.
         trustStore.load(null);
         // Trusted certificate entries take no protection parameter, hence null; the alias
         // "SslTrustAnchor" is the only entry.
         trustStore.setEntry("SslTrustAnchor", new KeyStore.TrustedCertificateEntry(sslTrustAnchor), null);
         return trustStore;
      } catch (KeyStoreException ex) {
         // Each checked failure is logged at debug and rethrown wrapped, so callers such as
         // RetriveClusterNodeConfig need not declare them.
         _log.debug("Cannot create trust store", ex);
         throw new IllegalStateException(ex);
      } catch (NoSuchAlgorithmException ex) {
         _log.debug("Cannot create trust store", ex);
         throw new IllegalStateException(ex);
      } catch (CertificateException ex) {
         _log.debug("Cannot create trust store", ex);
         throw new IllegalStateException(ex);
      } catch (IOException ex) {
         _log.debug("Cannot create trust store", ex);
         throw new IllegalStateException(ex);
      }
   }

   /**
    * Public so it can run with any admin client; it uses the client only to fetch issuer
    * certificates, which the STS configuration needs to validate the returned token.
    */
   public SamlToken acquireAdminToken(AdminClient client)
      throws ServiceException
      , InvalidTokenException
      , TokenRequestRejectedException
      , com.vmware.vim.sso.client.exception.InternalError
      , ServerCommunicationException
      , CertificateValidationException
      , SsoException
   {
      SecurityTokenServiceConfig stsConfig;
      try {
         // getSsoStsSslCertificate is called twice, each time looking up the STS alias in the
         // keystore helper; without an SSO keystore the array is null.
         X509Certificate[] sslCertificates = _config.getSsoStsSslCertificate() != null ? new X509Certificate[]{_config.getSsoStsSslCertificate()} : null;
         stsConfig = new SecurityTokenServiceConfig(
                  new SecurityTokenServiceConfig.ConnectionConfig(_config.getStsURI().toURL(),
                                                                  sslCertificates,
                                                                  null),
                  getKnownIssuerCertificates(client.getServerConfigurator()),
                  null);
      } catch (MalformedURLException ex) {
         throw new IllegalStateException("STS URI not correct", ex);
      }

      SecurityTokenService sts =
               DefaultSecurityTokenServiceFactory.getSecurityTokenService(stsConfig);
      _log.trace("Created SecurityTokenService for address: "
                 + this._config.getStsURI().toString());
      // The admin user name and password are read as plain strings from the properties and
      // exchanged for a token with the 600 lifetime.
      SamlToken token = sts.acquireToken(this._config.getSsoAdminUser(),
                                         this._config.getSsoAdminUserPass(),
                                         new TokenSpec.Builder(DEFAULT_TOKEN_LIFETIME)
                                                  .createTokenSpec());
      _log.trace("Acquired token for user "
                 + this._config.getSsoAdminUser());
      return token;
   }

   public void disposeInstance()
   {
      // Only the authenticated client is disposed here; the temporary one was already disposed in
      // initializeClient.
      if (this._client != null) {
         this._client.dispose();
      }
   }

   /**
    * Returns list of all certificates of all issuers known to the SSO.
    *
    * @return the issuer certificates
    * @throws ServiceException
    */
   private static X509Certificate[]
         getKnownIssuerCertificates(ServerConfigurator configService)
            throws ServiceException
   {
      // The collection is copied into a list so it can be turned into a correctly typed array; an
      // empty collection yields an empty array rather than null.
      List<X509Certificate> knownCerts = new ArrayList<X509Certificate>(
               configService.getIssuersCertificates());
      _log.trace("Issuer certificates decoded");

      return knownCerts.toArray(new X509Certificate[0]);
   }
}
