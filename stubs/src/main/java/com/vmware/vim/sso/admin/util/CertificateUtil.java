// Stand-in for VMware's SSO admin client: certificates as base64 of their DER form, in lines.
package com.vmware.vim.sso.admin.util;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

public final class CertificateUtil {

   private static final String LINE_BREAK = System.getProperty("line.separator");

   /**
    * @return base64 lines of 64 characters, each ended by a line break
    */
   public static String encodeCertificate(X509Certificate certificate) {
      try {
         return Base64.getMimeEncoder(64, LINE_BREAK.getBytes(StandardCharsets.US_ASCII))
               .encodeToString(certificate.getEncoded()) + LINE_BREAK;
      } catch (CertificateEncodingException e) {
         throw new IllegalArgumentException("Cannot encode certificate", e);
      }
   }

   /**
    * Decodes what encodeCertificate made, with or without its line breaks.
    */
   public static X509Certificate decodeCertificate(String encoded) {
      try {
         byte[] der = Base64.getMimeDecoder().decode(encoded);
         return (X509Certificate) CertificateFactory.getInstance("X.509")
               .generateCertificate(new ByteArrayInputStream(der));
      } catch (CertificateException e) {
         throw new IllegalArgumentException("Cannot decode certificate", e);
      }
   }

   private CertificateUtil() {
   }
}
