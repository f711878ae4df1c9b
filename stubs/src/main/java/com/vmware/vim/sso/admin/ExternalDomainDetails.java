// Stand-in for VMware's SSO admin client: how the SSO server reaches an external identity source.
package com.vmware.vim.sso.admin;

import java.io.Serializable;
import java.net.URI;

public class ExternalDomainDetails implements Serializable {

   private static final long serialVersionUID = 1L;

   private final String _friendlyName;
   private final String _userBaseDn;
   private final String _groupBaseDn;
   private final URI _primaryUrl;
   private final URI _failoverUrl;
   private final int _searchTimeoutSeconds;

   public ExternalDomainDetails(String friendlyName, String userBaseDn, String groupBaseDn,
                                URI primaryUrl, URI failoverUrl, int searchTimeoutSeconds) {
      _friendlyName = friendlyName;
      _userBaseDn = userBaseDn;
      _groupBaseDn = groupBaseDn;
      _primaryUrl = primaryUrl;
      _failoverUrl = failoverUrl;
      _searchTimeoutSeconds = searchTimeoutSeconds;
   }
}
