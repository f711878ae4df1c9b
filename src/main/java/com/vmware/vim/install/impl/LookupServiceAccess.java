/*
 * Connects to the lookup service and exposes a stub for it. The constructor picks the SSL trust
 * source: either the given key store, or a key store built from certificates downloaded from the
 * server itself. It then builds a VMODL 1.5 client, reads the ServiceInstance's service content
 * and creates the LookupService stub from the reference that content holds. Client errors are
 * logged and rethrown as install exceptions.
 */
package com.vmware.vim.install.impl;

import com.vmware.vim.binding.lookup.LookupService;
import com.vmware.vim.binding.lookup.ServiceContent;
import com.vmware.vim.binding.lookup.ServiceInstance;
import com.vmware.vim.binding.lookup.version.version1_5;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.install.exception.ConnectionException;
import com.vmware.vim.install.exception.RegistrationException;
import com.vmware.vim.install.exception.SSLException;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.common.UnexpectedStatusCodeException;
import com.vmware.vim.vmomi.client.exception.ClientException;
import com.vmware.vim.vmomi.client.exception.SslException;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;

import java.net.URI;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class LookupServiceAccess {

    private static final String LS_SERVICEINSTANCE_NAME = "ServiceInstance";

    static {
        // Registers the lookup binding package with the VMODL context once per class load, before
        // any client or stub for these types is built.
        VmodlContext.initContext(new String[] {
                "com.vmware.vim.binding.lookup"
        });
    }

    private final Log _log = LogFactory.getLog(getClass());

    private final URI _lsAddress;
    private final LookupService _lookupService;

    public LookupServiceAccess(URI lsAddress,
                               KeyStore trustStore,
                               ThumbprintVerifier verifier) {
        // Assigned first because downloadSslCertificates, called just below when no trust store is
        // given, reads this field.
        this._lsAddress = lsAddress;

        this._log.debug("Creating VMODL client for LookupService");
        // Without a trust store, the server's current chain is downloaded and put into a new key
        // store.
        KeyStore lsKs = (trustStore == null) ? CertificateGetter.createKeyStore(this.downloadSslCertificates())
                : trustStore;
        Client lsClient = this.createClient(lsAddress, version1_5.class, verifier, lsKs);
        this._lookupService = this.createLookupService(lsClient);
    }

    /*
     * Getters
     */
    public LookupService getLookupService() {
        return this._lookupService;
    }

    public X509Certificate[] downloadSslCertificates() {
        return CertificateGetter.getSslCertificates(this._lsAddress);
    }

    /**
     * With a verifier, only that verifier is set and the key store is not used. Without one, the
     * key store decides trust, since NullThumbprintVerifier never matches a thumbprint.
     */
    private final Client createClient(URI serverAddress,
                                      Class<?> versionClazz,
                                      ThumbprintVerifier verifier,
                                      KeyStore keystore) {
        HttpConfiguration config = HttpConfiguration.Factory.newInstance();
        if (verifier != null) {
            config.setThumbprintVerifier(verifier);
        } else {
            config.setTrustStore(keystore);
            config.setThumbprintVerifier(new NullThumbprintVerifier());
        }
        HttpClientConfiguration clientConfig = HttpClientConfiguration.Factory.newInstance();
        clientConfig.setHttpConfiguration(config);
        return Client.Factory.createClient(serverAddress, versionClazz, clientConfig);
    }

    /**
     * First creates a stub for the ServiceInstance object, whose retrieveServiceContent gives the
     * reference for the LookupService stub. An unexpected HTTP status becomes ConnectionException,
     * SSL errors become SSLException, and other client errors become RegistrationException.
     */
    private final LookupService createLookupService(Client lsClient) throws RegistrationException {
        try {
            ServiceInstance si =
                lsClient.createStub(ServiceInstance.class,
                        createServiceInstanceMoRef());
            ServiceContent serviceContent = si.retrieveServiceContent();
            return
                lsClient.createStub(LookupService.class, serviceContent
                        .getLookupService());
        } catch (UnexpectedStatusCodeException e) {
            this._log.error(e.getMessage());
            this._log.debug(e);
            throw new ConnectionException(e.getMessage(), e);
        } catch (SslException e) {
            this._log.error(e.getMessage());
            this._log.debug("", e);
            throw new SSLException(e.getMessage(), e);
        } catch (ClientException e) {
            this._log.error("Service unreachable");
            this._log.debug("", e);
            throw new RegistrationException("Service unreachable", e);
        }
    }

    /**
     * Builds the reference from the WSDL type name of ServiceInstance in the VMODL type map, which
     * relies on the context set up in the static block, plus the fixed value "ServiceInstance".
     */
    private static final ManagedObjectReference createServiceInstanceMoRef() {
        VmodlType type = VmodlTypeMap.Factory.getTypeMap().getVmodlType(ServiceInstance.class);
        ManagedObjectReference siMoRef = new ManagedObjectReference();
        siMoRef.setType(type.getWsdlName());
        siMoRef.setValue(LS_SERVICEINSTANCE_NAME);
        return siMoRef;
    }

}
