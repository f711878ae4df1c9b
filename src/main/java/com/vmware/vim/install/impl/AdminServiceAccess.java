/*
 * Builds an authenticated SSO admin client, starting either from lookup-service endpoints
 * (createDiscover) or from given addresses (createDirect). Both go through one constructor. It
 * puts the trust certificates into a key store and uses a short-lived anonymous admin client to
 * read the STS issuer certificates. Unless access is anonymous, it then gets a SAML token from the
 * STS, configured with those issuers as roots. The final admin client is built with that token, or
 * without one for anonymous use. Client library faults are logged and rethrown as the install
 * exceptions, and the admin server's SSL chain is fetched lazily on request.
 */
package com.vmware.vim.install.impl;

import com.vmware.vim.binding.lookup.LookupService;
import com.vmware.vim.binding.lookup.ServiceEndpoint;
import com.vmware.vim.binding.lookup.fault.ServiceFault;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.install.RegistrationProviderConfig;
import com.vmware.vim.install.cli.util.EndpointFinderUtil;
import com.vmware.vim.install.exception.ClockSynchronizationException;
import com.vmware.vim.install.exception.ConnectionException;
import com.vmware.vim.install.exception.InvalidCredentialsException;
import com.vmware.vim.install.exception.RegistrationException;
import com.vmware.vim.install.exception.SSLException;
import com.vmware.vim.sso.admin.ServerConfigurator;
import com.vmware.vim.sso.admin.client.AdminClient;
import com.vmware.vim.sso.admin.client.AdminClientFactory;
import com.vmware.vim.sso.admin.client.ClientConfiguration;
import com.vmware.vim.sso.admin.client.vmomi.VmomiClientConfiguration;
import com.vmware.vim.sso.admin.client.vmomi.VmomiClientFactory;
import com.vmware.vim.sso.admin.exception.CertificateValidationException;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.sso.admin.util.CertificateUtil;
import com.vmware.vim.sso.client.DefaultSecurityTokenServiceFactory;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.SecurityTokenService;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig;
import com.vmware.vim.sso.client.TokenSpec;
import com.vmware.vim.sso.client.exception.RequestExpiredException;
import com.vmware.vim.sso.client.exception.SsoException;
import com.vmware.vim.sso.client.exception.SsoRuntimeException;
import com.vmware.vim.sso.client.exception.TimeSynchronizationException;
import com.vmware.vim.vmomi.client.common.UnexpectedStatusCodeException;
import com.vmware.vim.vmomi.client.exception.ClientException;
import com.vmware.vim.vmomi.core.exception.InternalException;

import java.net.MalformedURLException;
import java.net.URI;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class AdminServiceAccess {

    /**
     * Immutable choice of credentials: each factory fills only the fields its authentication type
     * uses and leaves the rest null, so callers must read only the fields that match getAuthnType.
     */
    public static final class AuthnConfig {
        private final RegistrationProviderConfig.AuthnType _authnType;
        private final String _username;
        private final char[] _password;
        private final PrivateKey _solutionPrivateKey;
        private final X509Certificate _solutionCertificate;

        private AuthnConfig(RegistrationProviderConfig.AuthnType authnType,
                            String user,
                            char[] password,
                            PrivateKey solnKey,
                            X509Certificate solnCertificate) {
            this._authnType = authnType;
            this._username = user;
            // The caller's array is stored by reference, so later changes to it by the caller,
            // such as clearing it, are seen here too.
            this._password = password;
            this._solutionPrivateKey = solnKey;
            this._solutionCertificate = solnCertificate;
        }

        public static AuthnConfig anonymous() {
            return new AuthnConfig(RegistrationProviderConfig.AuthnType.Anonymous, null, null,
                    null,
                    null);
        }

        public static AuthnConfig passwordAuthn(String user, char[] password) {
            return new AuthnConfig(RegistrationProviderConfig.AuthnType.Password, user, password,
                    null,
                    null);
        }

        public static AuthnConfig solutionAuthn(PrivateKey solnKey,
                                                X509Certificate solnCertificate) {
            return
                new AuthnConfig(RegistrationProviderConfig.AuthnType.Certificate, null, null,
                        solnKey, solnCertificate);
        }

        /**
         * Maps a provider configuration to the matching factory; a null authentication type makes
         * the enum switch throw NullPointerException.
         */
        public static AuthnConfig fromProviderConfig(RegistrationProviderConfig providerConfig) {
            switch (providerConfig.getAuthnType()) {
            case Anonymous:
                return anonymous();
            case Password:
                return
                    passwordAuthn(providerConfig.getUsername(), providerConfig.getPassword());
            case Certificate:
                return
                    solutionAuthn(providerConfig.getSolutionPrivateKey(),
                            providerConfig.getSolutionCertificate());
            default:
                // Should never get here!
                throw new IllegalStateException();
            }
        }

        public RegistrationProviderConfig.AuthnType getAuthnType() {
            return this._authnType;
        }

        public String getUsername() {
            return this._username;
        }

        public char[] getPassword() {
            return this._password;
        }

        public PrivateKey getSolutionPrivateKey() {
            return this._solutionPrivateKey;
        }

        public X509Certificate getSolutionCertificate() {
            return this._solutionCertificate;
        }

    }

    private static final String INVALID_CREDENTIALS = "Provided credentials are not valid";
    private static final String UNEXPECTED_SERVER_ERROR = "An unexpected server error has occurred";
    private static final Log _log = LogFactory.getLog(AdminServiceAccess.class);

    private final URI _adminAddress;
    /**
     * Verifies the SSL connections to both the STS and the admin service; from createDiscover it
     * holds the STS anchor at index 0 and the admin anchor at index 1.
     */
    private final X509Certificate[] _trustStore;
    private final AuthnConfig _authnConfig;
    /**
     * Issuer certificates read from the server, later given to the STS client configuration as its
     * root certificates.
     */
    private final X509Certificate[] _stsTrustedRootCertificates;
    // This can be null
    private final SamlToken _token;
    private final AdminClient _adminClient;
    /**
     * Set on the first successful call to getSslCertificates; volatile so the unsynchronized first
     * check sees an array fully published by another thread.
     */
    private volatile X509Certificate[] _sslCertificates = null;

    /**
     * The order of steps matters: the issuer certificates must be known before a token can be
     * requested, and the token before the final client is built. Any failure propagates out of the
     * constructor, so no partly built instance is returned.
     */
    private AdminServiceAccess(URI stsAddress,
                               URI adminAddress,
                               X509Certificate[] trustStore,
                               AuthnConfig authnConfig) {
        this._adminAddress = adminAddress;
        this._trustStore = trustStore;
        this._authnConfig = authnConfig;

        _log.debug("Creating client for SSO Admin on address: "
                + adminAddress.toString());
        // The same key store serves both the temporary anonymous client and the final client.
        KeyStore ssoKs = CertificateGetter.createKeyStore(this._trustStore);

        // An anonymous client is enough to read the STS trusted root certificates.
        AdminClient anonClient = createSsoClient(adminAddress, ssoKs, null);
        try {
            ServerConfigurator serverConfigurator = anonClient.getServerConfigurator();
            _log.trace("Created configuration management service");

            this._stsTrustedRootCertificates = getRootCertificates(serverConfigurator);

        } finally {
            // Disposed in finally so the temporary client is released even when reading the
            // certificates throws.
            anonClient.dispose();
        }
        _log.trace("Got STS trusted root certificates");

        // Anonymous access skips the STS and leaves the token null, which makes createSsoClient
        // build an unauthenticated client.
        if (this._authnConfig.getAuthnType() != RegistrationProviderConfig.AuthnType.Anonymous) {
            this._token = acquireSamlToken(stsAddress,
                    this._stsTrustedRootCertificates);
            _log.trace(String.format("Got token for user '%s@%s'", this._token.getSubject()
                    .getName(), this._token.getSubject().getDomain()));
            _log.trace("Added authentication context to lookup service");
        } else {
            this._token = null;
            _log.info("Anonymous execution");
        }

        this._adminClient = createSsoClient(adminAddress, ssoKs, this._token);
    }

    /**
     * Finds the STS and admin endpoints through the lookup service and builds the instance with
     * each endpoint's SSL trust anchor. Lookup faults are mapped as follows: SecurityError becomes
     * InvalidCredentialsException, ServiceFault and InternalException become
     * RegistrationException, and an unexpected HTTP status becomes ConnectionException.
     */
    public static AdminServiceAccess createDiscover(LookupService lookupService,
                                                    RegistrationProviderConfig providerConfig) {
        Map<String, ServiceEndpoint> endpoints;
        try {
            endpoints = new EndpointFinderUtil(lookupService).findSsoEndpoints();
        } catch (SecurityError e) {
            _log.error(INVALID_CREDENTIALS, e);
            throw new InvalidCredentialsException(INVALID_CREDENTIALS, e);
        } catch (ServiceFault e) {
            _log.error(UNEXPECTED_SERVER_ERROR, e);
            throw new RegistrationException(UNEXPECTED_SERVER_ERROR, e);
        } catch (UnexpectedStatusCodeException e) {
            _log.error(e.getMessage());
            _log.debug(e);
            throw new ConnectionException(e.getMessage(), e);
        } catch (InternalException e) {
            _log.error("Service unreachable");
            _log.debug("", e);
            throw new RegistrationException("Service unreachable", e);
        }

        // The endpoint map is keyed by the short names "sts" and "admin". A missing key gives
        // null, which the checks below turn into a RegistrationException naming the service type.
        ServiceEndpoint stsPt = endpoints.get("sts");
        ServiceEndpoint adminPt = endpoints.get("admin");

        checkSvcIsPresent(stsPt, Constants.SSO_STS_TYPE);
        checkSvcIsPresent(adminPt, Constants.SSO_ADMIN_TYPE);

        // Both anchors go into one array, and so into one key store, which lets either server's
        // certificate be verified against it.
        X509Certificate[] trustStore = new X509Certificate[2];
        trustStore[0] = CertificateUtil.decodeCertificate(stsPt.sslTrustAnchor);
        trustStore[1] = CertificateUtil.decodeCertificate(adminPt.sslTrustAnchor);

        return
            new AdminServiceAccess(stsPt.getUrl(), adminPt.getUrl(), trustStore,
                    AuthnConfig.fromProviderConfig(providerConfig));
    }

    /**
     * Bypasses the lookup service; the caller supplies both addresses and the trust certificates.
     */
    public static AdminServiceAccess createDirect(URI stsAddress,
                                                  URI adminAddress,
                                                  X509Certificate[] trustStore,
                                                  AuthnConfig authnConfig) {
        return new AdminServiceAccess(stsAddress, adminAddress, trustStore, authnConfig);
    }

    public AdminClient getAdminService() {
        return this._adminClient;
    }

    public SamlToken getAuthnToken() {
        return this._token;
    }

    /**
     * Double-checked lazy fetch: the handshake with the admin address runs until it first
     * succeeds, and the result is reused after that; if it throws, the field stays null and the
     * next call tries again.
     */
    public X509Certificate[] getSslCertificates() {
        if (this._sslCertificates == null) {
            synchronized (this) {
                if (this._sslCertificates == null) {
                    this._sslCertificates =
                        CertificateGetter.getSslCertificates(this._adminAddress);
                }
            }
        }
        return this._sslCertificates;
    }

    public X509Certificate[] getStsTrustedCertificates() {
        return this._stsTrustedRootCertificates;
    }

    /**
     * Requests a token from the STS over SSL that is checked against _trustStore. For certificate
     * authentication, a holder-of-key configuration with the solution key and certificate is built
     * and acquireTokenByCertificate is used. Otherwise hokConf stays null and the username and
     * password are sent. SsoException becomes InvalidCredentialsException, RequestExpiredException
     * and SsoRuntimeException become ConnectionException, and TimeSynchronizationException becomes
     * ClockSynchronizationException.
     */
    private final SamlToken
            acquireSamlToken(URI stsLocation,
                             X509Certificate[] rootCerts) throws InvalidCredentialsException,
                    ConnectionException, ClockSynchronizationException {
        SecurityTokenServiceConfig.HolderOfKeyConfig hokConf =
            (this._authnConfig.getAuthnType() == RegistrationProviderConfig.AuthnType.Certificate)
                    ? new SecurityTokenServiceConfig.HolderOfKeyConfig(
                            this._authnConfig.getSolutionPrivateKey(),
                            this._authnConfig.getSolutionCertificate(), null) : null;
        SecurityTokenServiceConfig config;
        try {
            // A MalformedURLException here means the URI has no usable URL form, for example a
            // scheme with no URL handler.
            config =
                new SecurityTokenServiceConfig(
                        new SecurityTokenServiceConfig.ConnectionConfig(stsLocation.toURL(),
                                this._trustStore, null), rootCerts, null, hokConf);
        } catch (MalformedURLException e) {
            throw new RegistrationException(
                    "The location of the STS stored in LS is not a valid URL", e);
        }
        SecurityTokenService service =
            DefaultSecurityTokenServiceFactory.getSecurityTokenService(config);
        try {

            TokenSpec tokenSpec = new TokenSpec.Builder(50).createTokenSpec();
            // The char[] password is turned into a String because the STS call takes a String.
            return
                (hokConf == null) ? service.acquireToken(this._authnConfig.getUsername(), String
                        .valueOf(this._authnConfig.getPassword()), tokenSpec) : service
                        .acquireTokenByCertificate(tokenSpec);
        } catch (SsoException e) {
            _log.debug(e.getMessage());
            _log.trace("", e);
            throw new InvalidCredentialsException("Cannot authenticate user", e);
        } catch (RequestExpiredException e) {
            _log.debug(e.getMessage());
            _log.trace("", e);
            throw new ConnectionException(e.getMessage(), e);
        } catch (TimeSynchronizationException e) {
            _log.debug(e.getMessage());
            _log.trace("", e);
            throw new ClockSynchronizationException(e.getMessage(), e);
        } catch (SsoRuntimeException e) {
            _log.debug(e.getMessage());
            _log.trace("", e);
            throw new ConnectionException(e.getMessage(), e);
        }
    }

    /**
     * Copies the server's issuer certificate collection into an array, so an empty collection
     * gives an empty array; a SystemException becomes a RegistrationException.
     */
    private final X509Certificate[]
            getRootCertificates(ServerConfigurator sc) throws RegistrationException,
                    InvalidCredentialsException {
        try {
            return
                sc.getIssuersCertificates().toArray(new X509Certificate[0]);
        } catch (SystemException e) {
            _log.error(UNEXPECTED_SERVER_ERROR, e);
            throw new RegistrationException(UNEXPECTED_SERVER_ERROR, e);
        }

    }

    /**
     * Builds a VMODL 1.5 admin client whose SSL checks rely on ssoKs, because
     * NullThumbprintVerifier never matches. A null token gives an anonymous client. With a token,
     * certificate authentication also passes the solution private key, while password
     * authentication passes the token alone.
     */
    private final AdminClient
            createSsoClient(URI ssoAdminLocation,
                            KeyStore ssoKs,
                            SamlToken token) throws ConnectionException,
                    InvalidCredentialsException, RegistrationException {
        VmomiClientConfiguration config =
            new VmomiClientConfiguration.Builder(ssoAdminLocation,
                    VmomiClientConfiguration.Version.Version1_5)
                    .setSslConfiguration(
                            new VmomiClientConfiguration.SslConfiguration(
                                    new NullThumbprintVerifier(), ssoKs, null)).createConfig();
        AdminClientFactory factory = VmomiClientFactory.createAdminClientFactory(config);
        try {
            AdminClient client;
            if (token == null) {
                client = factory.createAdminClient();
            } else {

                ClientConfiguration.AuthenticationData authnData =
                    (this._authnConfig.getAuthnType() == RegistrationProviderConfig.AuthnType.Certificate)
                            ? new ClientConfiguration.AuthenticationData(token, this._authnConfig
                                    .getSolutionPrivateKey()) : new ClientConfiguration.AuthenticationData(
                                    token);
                client = factory.createAdminClient(new ClientConfiguration(authnData));
            }
            return client;
        } catch (CertificateValidationException e) {
            _log.error(e.getMessage());
            _log.debug("", e);
            throw new SSLException(e.getMessage(), e);
        } catch (com.vmware.vim.sso.admin.client.InvalidCredentialsException e) {
            _log.error(e.getMessage());
            _log.debug("", e);
            throw new InvalidCredentialsException(e);
        } catch (SystemException e) {
            _log.error(e.getMessage());
            _log.debug("", e);
            throw new RegistrationException(e);
        } catch (ClientException e) {
            _log.error(e.getMessage());
            _log.debug("", e);
            throw new RegistrationException(e.getMessage(), e);
        }
    }

    /**
     * Throws a RegistrationException naming the expected type when the lookup service returned no
     * endpoint for it; for example, a missing "admin" entry reports urn:sso:admin.
     */
    private static void checkSvcIsPresent(ServiceEndpoint endpoint, URI serviceType) {
        if (endpoint == null) {
            String message =
                "No entries for service of type " + serviceType.toString()
                        + " found in LookupService";
            _log.error(message);
            throw new RegistrationException(message);
        }
    }
}
