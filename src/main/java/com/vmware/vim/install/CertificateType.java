package com.vmware.vim.install;

/**
 * Lists all certificates which can be queried from the SSO server.
 */
public enum CertificateType {
   /** Default certificate for Lookup Service TLS connections */
   LS_SSL_CHAIN,
   /** Default certificate for Security Token Service TLS connections */
   STS_SSL_CHAIN,
   /** Signer certificates which are trusted by Security Token Service */
   STS_ROOT_CERTIFICATES,
   /** Default certificate for Admin Service TLS connections */
   ADMIN_SSL_CHAIN,
   /** Default certificate for Group Service TLS connections */
   GC_SSL_CHAIN
}
