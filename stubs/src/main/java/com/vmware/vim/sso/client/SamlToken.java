// Stand-in for VMware's SSO client: a token issued by the STS.
package com.vmware.vim.sso.client;

import com.vmware.vim.sso.PrincipalId;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds only an id, a subject and an expiry, with no SAML assertion, signature or confirmation
 * data behind them.
 */
public class SamlToken implements Serializable {

   private static final long serialVersionUID = 1L;

   private final String _id;
   private final PrincipalId _subject;
   private final Date _expirationTime;

   public SamlToken(String id, PrincipalId subject, Date expirationTime) {
      _id = id;
      _subject = subject;
      _expirationTime = expirationTime;
   }

   public String getId() {
      return _id;
   }

   public PrincipalId getSubject() {
      return _subject;
   }

   public Date getExpirationTime() {
      return _expirationTime;
   }
}
