package com.vmware.vim.lookup.install;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads the property file with the necessary configuration.
 */
public final class PropertiesConfig {
   private static final Log _log = LogFactory.getLog(PropertiesConfig.class);
   private static final String CONFIG_NOT_FOUND_MSG = "Configuration cannot be loaded";

   /**
    * The file name is relative, so it is resolved against the process working directory; if the
    * file is absent the constructor throws IllegalStateException.
    */
   private static final String CONFIG_FILENAME = "install.properties";

   // LS site keys
   private static final String LS_VISITE_KEY = "ls.server.site";

   // Base SSO credentials
   private static final String SSO_ADMIN_USER_NAME_KEY = "sso.admin.user.name";
   private static final String SSO_ADMIN_USER_PASS_KEY = "sso.admin.user.pass";

   // LS admin group
   private static final String LS_ADMIN_GROUP_DEF_NAME = "LSAdministrators";
   private static final String LS_GROUP_NAME_KEY = "ls.admin.group.name";

   // LS admin user
   private static final String LS_ADMIN_NAME_KEY = "ls.admin.user.name";
   private static final String LS_ADMIN_DESC_KEY = "ls.admin.user.description";
   private static final String LS_ADMIN_EMAIL_KEY = "ls.admin.user.email";
   private static final String LS_ADMIN_FNAME_KEY = "ls.admin.user.firstname";
   private static final String LS_ADMIN_LNAME_KEY = "ls.admin.user.lastname";
   private static final String LS_ADMIN_PASS_KEY = "ls.admin.user.password";

   // LDAP configuration
   private static final String LDAP_HOST_KEY = "ldap.host";
   private static final String LDAP_PORT_KEY = "ldap.port";
   private static final String LDAP_BASE_DN_KEY = "ldap.base.dn";
   private static final String LDAP_PASS_KEY = "ldap.pass";

   // LS Cluster config
   private static final String LS_CLUSTER_NODE_ADDR_KEY = "lsClusterNodeAddress";

   // Public key material keys
   private static final String KEYSTORE_PATH_KEY = "keystore.path";
   private static final String KEYSTORE_PASS_KEY = "keystore.pass";
   private static final String LS_KEYSTORE_PATH_KEY = "ls.keystore.path";
   private static final String LS_KEYSTORE_PASS_KEY = "ls.keystore.pass";

   private static final String SSO_ADMIN_ALIAS_KEY = "sso.admin.ssl.alias";

   private static final String SSO_STS_ALIAS_KEY = "sso.sts.ssl.alias";

   private static final String LS_SSL_ALIAS_KEY = "ls.ssl.alias";

   // SSO URLs
   private static final String SSO_ADMIN_URL_KEY = "sso.admin.location";
   private static final String SSO_STS_URL_KEY = "sso.sts.location";
   private static final String SSO_ADMIN_SUFFIX = "/sso-adminserver/sdk";
   private static final String STS_SUFFIX = "/sts/STSService/VMware?wsdl";

   // Admin server SSL key-store
   private static final String SSO_ADMIN_KS_KEY = "sso.admin.sslCert.keystore";
   private static final String SSO_ADMIN_KS_PASS_KEY = "sso.admin.sslCert.keystore.pass";

   private final Properties _configuration = new Properties();
   private KeyStoreHelper _ssoSslKeyStore;
   private KeyStoreHelper _lsSslKeyStore;

   public PropertiesConfig() {
      FileInputStream fileStream;
      try {
         fileStream = new FileInputStream(CONFIG_FILENAME);
      } catch (FileNotFoundException e) {
         throw new IllegalStateException(CONFIG_NOT_FOUND_MSG, e);
      }

      try {
         // The keystores are built inside the same try, so an IOException from opening either
         // keystore is reported with the same "Configuration cannot be loaded" message.
         _configuration.load(fileStream);
         // A keystore helper is created only when its path key is present. Otherwise the field
         // stays null and the certificate getters return null. A missing password key is passed on
         // as a null password.
         if (_configuration.getProperty(KEYSTORE_PATH_KEY) != null) {
             String keystorePass = _configuration.getProperty(KEYSTORE_PASS_KEY);
             _ssoSslKeyStore = new KeyStoreHelper(_configuration.getProperty(KEYSTORE_PATH_KEY), keystorePass != null ? keystorePass.toCharArray() : null);
         }
         if (_configuration.getProperty(LS_KEYSTORE_PATH_KEY) != null) {
            String keystorePass = _configuration.getProperty(LS_KEYSTORE_PASS_KEY);
            _lsSslKeyStore = new KeyStoreHelper(_configuration.getProperty(LS_KEYSTORE_PATH_KEY), keystorePass != null ? keystorePass.toCharArray() : null);
        }
      } catch (IOException e) {
         throw new IllegalStateException(CONFIG_NOT_FOUND_MSG, e);
      } finally {
         // The stream is closed in finally so it is released even when loading throws. A close
         // failure is only logged so it cannot replace the real exception.
         try {
            fileStream.close();
         } catch (IOException e) {
            _log.warn("Ignoring exception when closing " + CONFIG_FILENAME + " Ex: " + e.getMessage());
         }
      }
   }

   /**
    * Retrieves the site that this LS belongs to
    *
    * @return The site name.
    */
   public String getViSite() {
      return _configuration.getProperty(LS_VISITE_KEY);
   }

   /**
    * Retrieves the configured name for the LS administrator group.
    *
    * @return the configured name of LS administrator group, if none is configured
    * a default value will be returned.
    */
   public String getLsAdminGroupName() {
      String groupName = _configuration.getProperty(LS_GROUP_NAME_KEY);
      // An absent key falls back to LSAdministrators. A key present with an empty value is
      // returned as the empty string.
      return groupName == null ? LS_ADMIN_GROUP_DEF_NAME : groupName;
   }

   /**
    * Retrieves the configured name for LS administrator user.
    *
    * @return the name of the LS administrator
    */
   public String getLsAdminUserName() {
      return _configuration.getProperty(LS_ADMIN_NAME_KEY);
   }

   /**
    * Retrieves the description for LS administrator user.
    *
    * @return the system description for LS administrator
    */
   public String getLsAdminUserDescription() {
      return _configuration.getProperty(LS_ADMIN_DESC_KEY);
   }

   /**
    * Retrieves the configured email address for LS administrator user.
    *
    * @return the email address of LS administrator
    */
   public String getLsAdminUserEmail() {
      return _configuration.getProperty(LS_ADMIN_EMAIL_KEY);
   }

   /**
    * Retrieves the configured firstname for LS administrator user.
    *
    * @return the firstname of the LS administrator
    */
   public String getLsAdminUserFirstname() {
      return _configuration.getProperty(LS_ADMIN_FNAME_KEY);
   }

   /**
    * Retrieves the configured lastname for LS administrator user.
    *
    * @return the lastname of the LS administrator
    */
   public String getLsAdminUserLastname() {
      return _configuration.getProperty(LS_ADMIN_LNAME_KEY);
   }

   /**
    * Retrieves the configured password for LS administrator user.
    *
    * @return the password of the LS administrator
    */
   public char[] getLsAdminUserPassword() {
      // This key is required: when it is absent, toCharArray on null throws NullPointerException.
      return _configuration.getProperty(LS_ADMIN_PASS_KEY).toCharArray();
   }

   /**
    * Retrieves the host where the LDAP server resides.
    *
    * @return the hostname of the LDAP server
    */
   public String getLdapHost() {
      return _configuration.getProperty(LDAP_HOST_KEY);
   }

   /**
    * Retrieves the port that the LDAP server listens on.
    *
    * @return the listening port of the LDAP server
    */
   public int getLdapPort() {
      // A missing or non-numeric value makes Integer.parseInt throw NumberFormatException.
      return Integer.parseInt(_configuration.getProperty(LDAP_PORT_KEY));
   }

   /**
    * Retrieves the base DN of the LDAP tree.
    *
    * @return the base DN
    */
   public String getLdapBaseDN() {
      return _configuration.getProperty(LDAP_BASE_DN_KEY);
   }

   /**
    * Retrieves the password for the DN of the LDAP tree.
    *
    * @return base dn user password
    */
   public String getLdapPass() {
      return _configuration.getProperty(LDAP_PASS_KEY);
   }

   /**
    * Retrieves the address of the cluster node to which the node shall be added to.
    *
    * @return the address of the first node of the cluster
    */
   public String getClusterNodeAddress() {
      return _configuration.getProperty(LS_CLUSTER_NODE_ADDR_KEY);
   }

   /**
    * Retrieves the SSO STS Server Address.
    *
    * @return the URI of the STS
    */
   public URI getStsURI() {
      return parseSsoServiceLocation(SSO_STS_URL_KEY, STS_SUFFIX);
   }

   public String getStsLocation() {
       // This throws the same IllegalStateException as getStsURI when the STS location is unset or
       // malformed.
       return getStsURI().toString();
   }

   /**
    * Retrieves the Sso Admin Server URI.
    *
    * @return the URI of the Admin Server
    */
   public URI getSsoAdminServerUri() {
      return parseSsoServiceLocation(SSO_ADMIN_URL_KEY, SSO_ADMIN_SUFFIX);
   }

   public URI getGroupcheckUri() {
      // This uses the STS location key with the admin server path, so it depends on
      // sso.sts.location rather than sso.admin.location.
      return parseSsoServiceLocation(SSO_STS_URL_KEY, SSO_ADMIN_SUFFIX);
   }

   /**
    * Returns the name of the SSL keystore,
    * containing the SSL certificate of the Admin Server.
    *
    * @return the path to the keystore
    */
   public String getAdminKeystoreFile() {
      return _configuration.getProperty(SSO_ADMIN_KS_KEY);
   }

   /**
    * Returns the password for key–store
    * containing the SSL certificate of the Admin Server.
    *
    * @return the password of the keystore
    */
   public char[] getAdminKeystorePass() {
      // This key is required: when it is absent, toCharArray on null throws NullPointerException.
      return _configuration.getProperty(SSO_ADMIN_KS_PASS_KEY).toCharArray();
   }

   /**
    * Returns SSO admin user.
    *
    * @return admin user
    */
   public String getSsoAdminUser() {
      return _configuration.getProperty(SSO_ADMIN_USER_NAME_KEY);
   }

   /**
    * Returns SSO admin user's password.
    *
    * @return admin user's password
    */
   public String getSsoAdminUserPass() {
      return _configuration.getProperty(SSO_ADMIN_USER_PASS_KEY);
   }

   /**
    * Returns SSO SSL certificate.
    *
    * @return SSL certificate
    */
   public X509Certificate getSsoAdminSslCertificate() {
      // This returns null when keystore.path was not configured, which callers treat as "no custom
      // trust".
      return _ssoSslKeyStore != null? _ssoSslKeyStore.getCertificate(_configuration.getProperty(SSO_ADMIN_ALIAS_KEY)) : null;
   }

   /**
    * Returns STS certificate
    *
    * @return STS certificate
    */
   public X509Certificate getSsoStsSslCertificate() {
       return _ssoSslKeyStore != null? _ssoSslKeyStore.getCertificate(_configuration.getProperty(SSO_STS_ALIAS_KEY)) : null;
   }

   /**
    * Returns LS SSL certificate.
    *
    * @return LS SSL certificate
    */
   public X509Certificate getLsSslCertificate() {
       return _lsSslKeyStore != null? _lsSslKeyStore.getCertificate(_configuration.getProperty(LS_SSL_ALIAS_KEY)) : null;
   }

   /**
    * Parses the SSO (STS/Admin Server) address and constructs its URI.
    *
    * @param urlKey
    *           the configuration key of the partial (host/port) SSO Server address
    * @param suffix
    *           the path appended to the configured address
    * @return the URI of the SSO Server
    */
   private URI parseSsoServiceLocation(final String urlKey, final String suffix) {

      String serviceUri = _configuration.getProperty(urlKey);
      // A missing key and an empty value are both rejected before the suffix is appended.
      if (serviceUri == null || serviceUri.isEmpty()) {
         throw new IllegalStateException("Failed to create SSO service Server URI");
      }

      serviceUri += suffix;

      try {
         return createURI(serviceUri);
      } catch (URISyntaxException ex) {
         String errorMessage = "Failed to create SSO service Server URI";
         throw new IllegalStateException(errorMessage, ex);
      }
   }

   /**
    * Resolves the given raw URL to a valid {@link URI}, performing any
    * IP substitutions.
    *
    * @param urlTemplate the URL as read from the configuration
    * @return a valid {@link URI} instance with any IP substitutions performed
    * @throws URISyntaxException if the resulting URL is not valid
    */
   private static URI createURI(String urlTemplate) throws URISyntaxException {
      URI result = null;
      String IPAddress = "<IPAddress>";
      // Only the first "<IPAddress>" is replaced, by the local host's textual address. Later
      // occurrences stay in the string and may fail URI parsing.
      int ixOfIPAddress = urlTemplate.indexOf(IPAddress);
      String url = urlTemplate;
      if (ixOfIPAddress != -1) {
         String localAddress;
         try {
            localAddress = InetAddress.getLocalHost()
               .getHostAddress();
         } catch (UnknownHostException e) {
            String errorMessage = "Cannot get hostname: ";
            _log.error(errorMessage, e);
            // Failure is both logged and rethrown unchecked, so callers see IllegalStateException
            // and not UnknownHostException.
            throw new IllegalStateException(errorMessage, e);
         }
         url = url.substring(0,
                             ixOfIPAddress) + localAddress
               + url.substring(ixOfIPAddress + IPAddress.length());
      }
      result = new URI(url);
      return result;
   }
}
