package com.vmware.vim.install;

import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;

import java.net.URI;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.apache.commons.lang.Validate;

/**
 * Immutable object holding all properties to create a remote service instance.
 */
public final class RegistrationProviderConfig {

   /**
    * Only _lsAddress is checked for null, by the Builder. Every credential field not used by
    * _authnType is null, because each Builder authn method clears the others.
    */
   private final URI _lsAddress;
   private final ThumbprintVerifier _verifier;
   private final KeyStore _trustStore;

   private final AuthnType _authnType;
   private final String _username;
   /**
    * The array reference is kept as given, so later changes the caller makes to it show through
    * getPassword.
    */
   private final char[] _password;
   private final PrivateKey _solutionPrivateKey;
   private final X509Certificate _solutionCertificate;

   /**
    * Lists the possible authentication types supported by the client.
    */
   public enum AuthnType {

      /**
       * Anonymous is the Builder's default until another authn method is called.
       */
      Password,
      Certificate,
      Anonymous
   };

   /**
    * Only Builder.create calls this, and nothing is validated here. All checks live in the Builder
    * methods.
    */
   private RegistrationProviderConfig(URI lsAddress,
                                      ThumbprintVerifier verifier,
                                      KeyStore trustStore,
                                      AuthnType authnType,
                                      String username,
                                      char[] password,
                                      PrivateKey solutionPrivateKey,
                                      X509Certificate solutionCert)
   {
      _lsAddress = lsAddress;
      _verifier = verifier;
      _trustStore = trustStore;
      _authnType = authnType;
      _username = username;
      _password = password;
      _solutionPrivateKey = solutionPrivateKey;
      _solutionCertificate = solutionCert;
   }

   /**
    * Returns the address of the LookupService to connect to.
    * This URI should be of the following format
    * https://<fqdn-or-IP-address>:7444/lookupservice/sdk
    */
   public URI getLsAddress() {
      return _lsAddress;
   }

   /**
    * Returns the certificate verifier. May be null.
    * @see {@link ThumbprintVerifier} for more information.
    */
   public ThumbprintVerifier getVerifier() {
      return _verifier;
   }

   /**
    * Returns the KeyStore containing the CA certificates used by TLS handshake.
    * May be null.
    */
   public KeyStore getTrustStore() {
      return _trustStore;
   }

   /**
    * Gets the type of authentication that should be used.
    * @see RegistrationProviderConfig.AuthnType
    */
   public AuthnType getAuthnType() {
      return _authnType;
   }

   /**
    * Gets the username to be used for login with {@link AuthnType#Password}.
    */
   public String getUsername() {
      return _username;
   }

   /**
    * Gets the password corresponding to the username with {@link AuthnType#Password}.
    */
   public char[] getPassword() {
      return _password;
   }

   /**
    * Gets the private key, matching the solution certificate used with {@link AuthnType#Certificate}.
    */
   public PrivateKey getSolutionPrivateKey() {
      return _solutionPrivateKey;
   }

   /**
    * Gets the solution certificate used for authentication when {@link AuthnType#Certificate} is used.
    */
   public X509Certificate getSolutionCertificate() {
      return _solutionCertificate;
   }

   /**
    * Builder class for {@link RegistrationProviderConfig}
    */
   public final static class Builder {

      private final URI _lsAddress;
      private ThumbprintVerifier _verifier;
      private KeyStore _trustStore;
      private AuthnType _authnType;
      private String _username;
      private char[] _password;
      private PrivateKey _solutionPrivateKey;
      private X509Certificate _solutionCertificate;

      /**
       * Default builder constructor. The default {@link AuthnType} chosen in this case
       * is {@link AuthnType#Anonymous}
       * @param lsAddress The address of LookupService. Should be not null.
       */
      public Builder(URI lsAddress) {
         Validate.notNull(lsAddress, "Parameter `lsAddress' cannot be null.");

         _lsAddress = lsAddress;
         _verifier = null;
         _trustStore = null;
         // Starting from anonymous also leaves every credential field null, so either withUserAthn
         // or withSolutionAuthn may follow.
         withAnonymousAuthn();
      }

      /**
       * Sets the type of authentication to be used as Anonymous.
       * @return this builder for method-chaining.
       */
      public Builder withAnonymousAuthn() {
         // This resets _authnType and clears both credential sets. Calling it between the other
         // two methods is the only way to switch from password to certificate authn, or back,
         // without an IllegalStateException.
         _authnType = AuthnType.Anonymous;
         _username = null;
         _password = null;
         _solutionPrivateKey = null;
         _solutionCertificate = null;

         return this;
      }

      /**
       * Sets the certificate verifier.
       * @param verifier verifier to be used for certificate pinning. May be null.
       * @return this builder for method-chaining.
       */
      public Builder withThumbprintVerifier(ThumbprintVerifier verifier) {
         _verifier = verifier;
         return this;
      }

      /**
       * Sets the KeyStore containing the trusted CA certificates.
       * @param trustStore keystore with CA certificate to use in TLS HandShake. May be null.
       * @return this builder for method-chaining.
       */
      public Builder withTrustStore(KeyStore trustStore) {
         _trustStore = trustStore;
         return this;
      }

      /**
       * Sets the type of authentication to be used as Password-based.
       * @param username non empty username.
       * @param password corresponding password.
       * @throws IllegalStateException if certificate authentication is already selected
       * @return this builder for method-chaining.
       */
      public Builder withUserAthn(String username, char[] password) {
         Validate.notEmpty(username, "Parameter `username` cannot be empty or null.");
         Validate.notNull(password, "Parameter `password` cannot be null.");

         // Only a switch from Certificate is refused. Calling this again while Password is
         // selected replaces the username and password.
         if(_authnType == AuthnType.Certificate) {
            throw new IllegalStateException("Certificate authentication already selected.");
         }

         _authnType = AuthnType.Password;
         _username = username;
         _password = password;

         //Reset the cert-based authn creds
         _solutionPrivateKey = null;
         _solutionCertificate = null;

         return this;
      }

      /**
       * Sets the type of authentication to be used as solution certificate.
       * @param solutionPrivateKey Mandatory. Private key of the solution as registered in STS.
       * @param solutionCert Mandatory. Public part of the solution certificate that is
       *                     registered as solution user in STS.
       * @throws IllegalStateException if password-based authentication is already selected
       * @return this builder for method-chaining.
       */
      public Builder withSolutionAuthn(PrivateKey solutionPrivateKey, X509Certificate solutionCert) {
         Validate.notNull(solutionPrivateKey, "Parameter `solutionPrivateKey' cannot be null.");
         Validate.notNull(solutionCert, "Parameter `solutionCert' cannot be null.");

         // Mirrors the guard in withUserAthn. Calling this again while Certificate is selected
         // replaces the key and certificate.
         if (_authnType == AuthnType.Password) {
            throw new IllegalStateException("Password authentication already selected.");
         }

         _authnType = AuthnType.Certificate;
         // These fields are already null on every path that reaches here. Clearing them keeps the
         // single-credential-set rule explicit.
         _username = null;
         _password = null;

         _solutionPrivateKey = solutionPrivateKey;
         _solutionCertificate = solutionCert;

         return this;
      }

      /**
       * Creates an immutable RegistrationProviderConfig with configured values.
       * @return a configured config object.
       */
      public RegistrationProviderConfig create() {
         // No cross-field check is made here. The Builder stays usable, and each call returns a
         // new config holding the same object references, including the same password array.
         return new RegistrationProviderConfig(
                 _lsAddress,
                 _verifier,
                 _trustStore,
                 _authnType,
                 _username,
                 _password,
                 _solutionPrivateKey,
                 _solutionCertificate);
      }
   }
}
