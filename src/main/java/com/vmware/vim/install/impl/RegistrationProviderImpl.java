/*
 * Gives registration code one object for the lookup service, the SSO admin client with its
 * management interfaces, and the certificates needed to trust them. The constructor connects to
 * the lookup service first, discovers admin access through it, and, when a token comes back, signs
 * later lookup calls with it. The management getters all delegate to the one admin client, while
 * downloadCertificates gathers five certificate arrays from both access objects and the SSO
 * endpoints listed in the lookup service.
 */
package com.vmware.vim.install.impl;

import com.vmware.vim.binding.lookup.LookupService;
import com.vmware.vim.binding.lookup.ServiceEndpoint;
import com.vmware.vim.install.CertificateType;
import com.vmware.vim.install.RegistrationProviderConfig;
import com.vmware.vim.install.RegistrationServiceProvider;
import com.vmware.vim.install.cli.util.EndpointFinderUtil;
import com.vmware.vim.sso.admin.DomainManagement;
import com.vmware.vim.sso.admin.PrincipalDiscovery;
import com.vmware.vim.sso.admin.PrincipalManagement;
import com.vmware.vim.sso.admin.PrincipalSelfManagement;
import com.vmware.vim.sso.admin.RoleManagement;
import com.vmware.vim.sso.admin.client.AdminClient;
import com.vmware.vim.sso.admin.util.CertificateUtil;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.core.Stub;
import com.vmware.vim.vmomi.core.impl.RequestContextImpl;
import com.vmware.vim.vmomi.core.security.impl.SignInfoImpl;

import java.security.cert.X509Certificate;
import java.util.EnumMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class RegistrationProviderImpl implements RegistrationServiceProvider {

    private static final Log _log = LogFactory.getLog(RegistrationProviderImpl.class);

    private final LookupServiceAccess _lsAccess;
    private final AdminServiceAccess _adminAccess;

    public RegistrationProviderImpl(RegistrationProviderConfig config) {
        // Built first because the admin discovery below needs the lookup service it wraps.
        this._lsAccess = new LookupServiceAccess(config.getLsAddress(), config.getTrustStore(),
                config.getVerifier());
        // Discovery runs before the signing context below is attached to the lookup stub.
        this._adminAccess = AdminServiceAccess.createDiscover(this._lsAccess.getLookupService(), config);

        SamlToken token = this._adminAccess.getAuthnToken();
        // With no token the lookup stub gets no signing context; with one, later calls are signed
        // with the solution private key and that token. The cast needs the lookup service object
        // to implement Stub, or a ClassCastException ends construction.
        if (token != null) {
            RequestContextImpl context = new RequestContextImpl();
            context.setSignInfo(new SignInfoImpl(config.getSolutionPrivateKey(), token));
            ((Stub) this._lsAccess.getLookupService())._setRequestContext(context);
            _log.debug("Authentication context set on lookup service");
        }
    }

    @Override
    public LookupService getLookupService() {
        return this._lsAccess.getLookupService();
    }

    @Override
    public AdminClient getAdminService() {
        return this._adminAccess.getAdminService();
    }

    @Override
    public PrincipalManagement getPrincipalManagement() {
        return getAdminService().getPrincipalManagement();
    }

    @Override
    public RoleManagement getRoleManagement() {
        return getAdminService().getRoleManagement();
    }

    @Override
    public PrincipalSelfManagement getSelfManagement() {
        return getAdminService().getPrincipalSelfManagement();
    }

    @Override
    public PrincipalDiscovery getPrincipalDiscovery() {
        return getAdminService().getPrincipalDiscovery();
    }

    @Override
    public DomainManagement getDomainManagement() {
        return getAdminService().getDomainManagement();
    }

    @Override
    public Map<CertificateType, X509Certificate[]> downloadCertificates() {
        // Endpoints are keyed by short names; the "sts" and "groupcheck" entries must be present,
        // since a null endpoint makes trustAnchor throw NullPointerException.
        Map<String, ServiceEndpoint> endpoints =
            new EndpointFinderUtil(getLookupService()).findSsoEndpoints();

        // EnumMap keeps the five entries in CertificateType declaration order, whatever order they
        // are put in.
        Map<CertificateType, X509Certificate[]> certificates =
            new EnumMap<CertificateType, X509Certificate[]>(CertificateType.class);
        certificates.put(CertificateType.LS_SSL_CHAIN, this._lsAccess.downloadSslCertificates());
        certificates.put(CertificateType.ADMIN_SSL_CHAIN, this._adminAccess.getSslCertificates());
        certificates.put(CertificateType.STS_ROOT_CERTIFICATES,
                this._adminAccess.getStsTrustedCertificates());
        certificates.put(CertificateType.STS_SSL_CHAIN, trustAnchor(endpoints.get("sts")));
        certificates.put(CertificateType.GC_SSL_CHAIN, trustAnchor(endpoints.get("groupcheck")));
        return certificates;
    }

    /**
     * Decodes the endpoint's trust anchor into a one-element array, so the STS and group-check
     * entries hold just that certificate.
     */
    private static X509Certificate[] trustAnchor(ServiceEndpoint endpoint) {
        return new X509Certificate[] {
            CertificateUtil.decodeCertificate(endpoint.sslTrustAnchor)
        };
    }
}
