package com.vmware.vim.install;

import com.vmware.vim.binding.lookup.LookupService;
import com.vmware.vim.sso.admin.DomainManagement;
import com.vmware.vim.sso.admin.PrincipalDiscovery;
import com.vmware.vim.sso.admin.PrincipalManagement;
import com.vmware.vim.sso.admin.PrincipalSelfManagement;
import com.vmware.vim.sso.admin.RoleManagement;
import com.vmware.vim.sso.admin.client.AdminClient;

import java.security.cert.X509Certificate;
import java.util.Map;

/**
 * The main interface for all operation available in this library.
 * <p>
 * There are two main categories of operation:
 * <ul>
 * <li>Operations which use vSphere Lookup Service for registration</li>
 * <li>Operations which use vSphere Single Sign On to manage Security Domains and Solution Users</li>
 * </ul>
 */
public interface RegistrationServiceProvider {

   /**
    * Returns a LookupService instance for registration and retrieval of remote services.
    *
    * @return
    *       An instance of LookupService
    */
   LookupService getLookupService();


   /**
    * Returns an AdminClient for managing the SSO server and performing Admin operations.
    *
    * @return
    *       An instance of the AdminClient
    */
   AdminClient getAdminService();

   /**
    * Returns a principal management provider for completing remote calls to.
    *
    * @return
    *       An instance of PrincipalManagement
    */
   @Deprecated
   PrincipalManagement getPrincipalManagement();

   /**
    * Returns a role management provider for completing remote calls to.
    *
    * @return
    *       An instance of RoleManagement
    */
   @Deprecated
   RoleManagement getRoleManagement();

   /**
    * Returns a principal self management provider for completing remote calls to.
    *
    * @return
    *       An instance of PrincipalSelfManagement
    */
   @Deprecated
   PrincipalSelfManagement getSelfManagement();

   /**
    * Returns a principal discovery provider for completing remote calls to.
    *
    * @return
    *       An instance of PrincipalDiscovery
    */
   @Deprecated
   PrincipalDiscovery getPrincipalDiscovery();

   /**
    * Returns a domain management provider for completing remote calls to.
    *
    * @return
    *        An instance of DomainManagement
    */
   @Deprecated
   DomainManagement getDomainManagement();

   /**
    * Returns certificates for the predefined certificate purposes defined by
    * {@link CertificateType}.
    * @return map of {@link CertificateType} to list of certificates = array of {@link X509Certificate}
    */
   Map<CertificateType, X509Certificate[]> downloadCertificates();


}
