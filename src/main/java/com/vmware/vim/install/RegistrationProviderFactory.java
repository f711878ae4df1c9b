package com.vmware.vim.install;

import com.vmware.vim.install.exception.ClockSynchronizationException;
import com.vmware.vim.install.exception.ConnectionException;
import com.vmware.vim.install.exception.InvalidCredentialsException;
import com.vmware.vim.install.exception.RegistrationException;
import com.vmware.vim.install.impl.RegistrationProviderImpl;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;

import java.net.URI;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Factory class for local or remote services.
 */
public class RegistrationProviderFactory {

   /**
    * Get a service instance using username/password based authentication.
    *
    * @param lsAddress      The address of LookupService connect to.
    * @param username       Mandatory. Username in UPN (user@example.com) or DOMAIN\\user format.
    * @param password       Mandatory. Password for user.
    * @param verifier  Optional. {@link ThumbprintVerifier instance} used for SSL certificate validation and pinning.
    * @throws RegistrationException in case of invalid parameters or configuration.
    * @return A configured instance of the RegistrationServiceProvider.
    */
   public static final RegistrationServiceProvider getRegistrationProvider(URI lsAddress,
                                                                           String username, char[] password,
                                                                           ThumbprintVerifier verifier)
           throws ConnectionException, InvalidCredentialsException, ClockSynchronizationException, RegistrationException
   {
      // The Builder uses commons-lang Validate, so an empty username or a null password surfaces
      // as IllegalArgumentException, not RegistrationException. A null verifier is accepted, and
      // the trust store stays null.
      return getRegistrationProvider(
              new RegistrationProviderConfig.Builder(lsAddress).
                      withUserAthn(username, password).
                      withThumbprintVerifier(verifier).
                      create());
   }

   /**
    * Get a service instance using certificate based authentication.
    *
    * @param lsAddress      The address of LookupService connect to.
    * @param solutionCert   Mandatory. Corresponding solution with the bound certificate
    *                       needs to exist in SSO database.
    * @param privateKey     Mandatory. Private key corresponding to the solution certificate.
    * @param verifier  Optional. {@link ThumbprintVerifier instance} used for SSL certificate validation and pinning.
    * @throws RegistrationException in case of invalid parameters or configuration.
    * @return A configured instance of the RegistrationServiceProvider.
    */
   public static final RegistrationServiceProvider getRegistrationProvider(URI lsAddress,
                                                                 X509Certificate solutionCert, PrivateKey privateKey,
                                                                 ThumbprintVerifier verifier)
           throws ConnectionException, InvalidCredentialsException, ClockSynchronizationException, RegistrationException
   {
      // Argument order flips here: withSolutionAuthn takes the key first, then the certificate,
      // while this method's parameters list the certificate first.
      return getRegistrationProvider(
            new RegistrationProviderConfig.Builder(lsAddress).
                    withSolutionAuthn(privateKey,solutionCert).
                    withThumbprintVerifier(verifier).
                    create());
   }

   /**
    * Get a service instance using anonymous authentication.
    *
    * @param lsAddress The address of LookupService connect to.
    * @param verifier  {@link ThumbprintVerifier instance} used for SSL certificate validation and pinning.
    * @throws RegistrationException in case of invalid parameters or configuration.
    * @return A configured instance of the RegistrationServiceProvider.
    */
   public static final RegistrationServiceProvider getRegistrationProvider(URI lsAddress, ThumbprintVerifier verifier)
           throws ConnectionException, RegistrationException
   {
      // The Builder constructor already selects anonymous, so this call leaves the same state. The
      // verifier may still be null.
      return getRegistrationProvider(
              new RegistrationProviderConfig.Builder(lsAddress).
                      withAnonymousAuthn().
                      withThumbprintVerifier(verifier).
                      create());
   }

   /**
    * Get a service instance using provided config data.
    * @param config An instance of a {@link RegistrationProviderConfig} bean used for
    *               setting up the service provider.
    * @throws RegistrationException in case of invalid parameters or configuration.
    * @return A configured instance of the RegistrationServiceProvider.
    */
   public static final RegistrationServiceProvider getRegistrationProvider(RegistrationProviderConfig config)
           throws
           ConnectionException, InvalidCredentialsException, ClockSynchronizationException, RegistrationException
   {
      // Every overload ends here, so a config built directly with the Builder gets exactly the
      // same handling as the convenience overloads.
      return
         new RegistrationProviderImpl(config);
   }
}
