// Stand-in for VMware's SSO admin client: the configuration of the SSO server.
package com.vmware.vim.sso.admin;

import java.security.cert.X509Certificate;
import java.util.List;

public interface ServerConfigurator {

   /**
    * @return the certificates that sign the tokens of the STS
    */
   List<X509Certificate> getIssuersCertificates();
}
