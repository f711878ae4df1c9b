// Stand-in for VMware's SSO client: asks the STS for tokens, by password or by holder-of-key certificate.
package com.vmware.vim.sso.client;

import com.vmware.vim.sso.client.exception.CertificateValidationException;
import com.vmware.vim.sso.client.exception.ServerCommunicationException;
import com.vmware.vim.standin.Transport;
import com.vmware.vim.vmomi.client.exception.ClientException;
import com.vmware.vim.vmomi.client.exception.SslException;

import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.cert.X509Certificate;

/**
 * Sends each request as a Java-serialized call through Transport rather than as a WS-Trust SOAP
 * message, and hands back the server's SamlToken object as received, with no assertion to parse or
 * signature to check.
 */
public class SecurityTokenService {

   /** The algorithm of the signature that proves possession of the holder-of-key private key. */
   public static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

   private static final String TARGET = "SecurityTokenService";

   private final SecurityTokenServiceConfig _config;
   private final Transport _transport;

   SecurityTokenService(SecurityTokenServiceConfig config) {
      _config = config;
      SecurityTokenServiceConfig.ConnectionConfig connection = config.getConnectionConfig();
      try {
         _transport = new Transport(connection.getUrl().toURI(), null,
               Transport.trustStore(connection.getTrustedCertificates()), connection.getHostnameVerifier());
      } catch (URISyntaxException e) {
         throw new IllegalArgumentException("Invalid STS address", e);
      }
   }

   public SamlToken acquireToken(String username, String password, TokenSpec spec) {
      return call("acquireToken", new Class<?>[] { String.class, String.class, TokenSpec.class },
            new Object[] { username, password, spec });
   }

   /**
    * Sends the holder-of-key certificate with a signature of the current time made with its private key.
    */
   public SamlToken acquireTokenByCertificate(TokenSpec spec) {
      SecurityTokenServiceConfig.HolderOfKeyConfig hok = _config.getHolderOfKeyConfig();
      String timestamp = String.valueOf(System.currentTimeMillis());
      byte[] signature;
      try {
         Signature signer = hok.getSecurityProvider() == null ? Signature.getInstance(SIGNATURE_ALGORITHM)
               : Signature.getInstance(SIGNATURE_ALGORITHM, hok.getSecurityProvider());
         signer.initSign(hok.getPrivateKey());
         signer.update(timestamp.getBytes(StandardCharsets.UTF_8));
         signature = signer.sign();
      } catch (GeneralSecurityException e) {
         throw new com.vmware.vim.sso.client.exception.InternalError("Cannot sign the token request", e);
      }
      return call("acquireTokenByCertificate",
            new Class<?>[] { X509Certificate.class, String.class, byte[].class, TokenSpec.class },
            new Object[] { hok.getCertificate(), timestamp, signature, spec });
   }

   private SamlToken call(String method, Class<?>[] types, Object[] args) {
      try {
         return (SamlToken) _transport.invoke(TARGET, method, types, args, null);
      } catch (SslException e) {
         throw new CertificateValidationException(e.getMessage(), e);
      } catch (ClientException e) {
         throw new ServerCommunicationException(e.getMessage(), e);
      }
   }
}
