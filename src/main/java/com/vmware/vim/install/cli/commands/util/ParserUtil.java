/*
 * Builds registration data from files: a service registration form from a properties file, a
 * solution registration form from a properties source, and a list of service ids from a text file.
 * The service form is built by reading the scalar keys first and then one endpoint per indexed
 * section. Each endpoint's optional certificate file is loaded through FileCertificateUtil.
 * Parsing failures surface as ConfigurationException from the parser, or as
 * IllegalArgumentException from certificate and id loading.
 */
package com.vmware.vim.install.cli.commands.util;

import com.vmware.vim.binding.lookup.ServiceEndpoint;
import com.vmware.vim.binding.lookup.ServiceRegistrationForm;
import com.vmware.vim.install.cli.commands.LsPropertyKeys;
import com.vmware.vim.install.cli.commands.PropertiesParser;
import com.vmware.vim.install.cli.commands.SolutionRegistrationForm;
import com.vmware.vim.install.cli.commands.SsoPropertyKeys;
import com.vmware.vim.install.cli.util.FileCertificateUtil;
import com.vmware.vim.sso.admin.util.CertificateUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utilities for properties file parsing
 */
@Deprecated
public final class ParserUtil {

   private static final Log _log = LogFactory.getLog(ParserUtil.class);

   /**
    * Get a ServiceRegistrationForm from a properties file holding the
    * form key/value pairs
    */
   public static ServiceRegistrationForm extractServiceFormFromFile(final File propFile)
      throws ConfigurationException {
      _log.debug("Parsing properties file " + propFile.getAbsolutePath());
      final PropertiesParser parser = new PropertiesParser(propFile);
      final URI type = parser.getURI(LsPropertyKeys.serviceType.getValue());
      final String version = parser.getString(LsPropertyKeys.serviceVersion
            .getValue());
      final String friendlyName = parser.getString(LsPropertyKeys.serviceName
            .getValue());
      final String ownerId = parser.getString(LsPropertyKeys.serviceOwnerId
            .getValue());
      final String description = parser
            .getString(LsPropertyKeys.serviceDescription.getValue());
      final String productId = parser
            .getString(LsPropertyKeys.serviceProductId.getValue());
      // The length of this array sets how many endpoints are read, and each index i is looked up
      // by building keys for that index; a null section entry leaves a null slot in the endpoint
      // array.
      final String[] sections = parser
            .getSectionsContainingKey(LsPropertyKeys.serviceEndpointSection.getValue());
      final ServiceEndpoint[] endpoints = new ServiceEndpoint[sections.length];

      // Expands to the endpoint section value, the index, a dot and the key suffix; with i = 2 and
      // the URI suffix this gives the section value, then "2.", then the URI suffix value.
      final String endpointKeyFormat = LsPropertyKeys.serviceEndpointSection.getValue()
            + "%d." + "%s";

      for (int i = 0; i < sections.length; i++) {
         if (sections[i] != null) {
            final String certFile = parser.getString(String.format(endpointKeyFormat, i,
                  LsPropertyKeys.endpointSsl.getValue()));

            X509Certificate cert = null;
            // An absent or empty certificate path is allowed and gives an endpoint with a null
            // certificate; a path that cannot be loaded throws IllegalArgumentException and aborts
            // the whole parse.
            if (certFile != null && !certFile.equals("")) {
               cert = FileCertificateUtil.loadCertificate(certFile);
            }

            endpoints[i] = new ServiceEndpoint(cert == null ? null : CertificateUtil
                  .encodeCertificate(cert),
                  parser.getURI(String.format(endpointKeyFormat, i,
                        LsPropertyKeys.endpointUri.getValue())), parser.getString(String
                        .format(endpointKeyFormat, i, LsPropertyKeys.endpointProtocol
                              .getValue())));
         }
      }

      final ServiceRegistrationForm form = new ServiceRegistrationForm(version, type,
            ownerId, friendlyName, description, endpoints, productId, null);
      _log.trace(form.toString() + " successfully parsed");
      return form;
   }

   public static SolutionRegistrationForm extractSolutionRegistrationForm(
      final String props) throws ConfigurationException {
      _log.debug("Parsing properties file: " + props);
      final PropertiesParser parser = new PropertiesParser(props);
      // Whatever path the certificate key holds is loaded at once, so a bad path aborts before the
      // form is built.
      final X509Certificate certificate = FileCertificateUtil.loadCertificate(parser
            .getString(SsoPropertyKeys.solutionCertificate.getValue()));
      final SolutionRegistrationForm form = new SolutionRegistrationForm(parser
            .getString(SsoPropertyKeys.solutionUsername.getValue()), certificate, parser
            .getString(SsoPropertyKeys.solutionDescription.getValue()));
      _log.trace(form.toString() + " parsed succesfully from file");
      return form;
   }

   /**
    * Extract a list of serviceIds from a text file with one serviceId per line
    */
   public static List<String> extractServiceIdsFromFile(final String filename) {
      final List<String> serviceIds = new ArrayList<String>();
      Scanner scanner = null;
      try {
         // Scanner splits on any whitespace, so several ids on one line are each added and blank
         // lines add nothing.
         scanner = new Scanner(new File(filename));
         while (scanner.hasNext()) {
            serviceIds.add(scanner.next());
         }
      } catch (final FileNotFoundException e) {
         // A missing file becomes an IllegalArgumentException carrying the original message and
         // cause.
         throw new IllegalArgumentException(e.getMessage(), e);
      } finally {
         if (scanner != null) {
            scanner.close();
         }

      }

      // A file that is readable but empty or holds only whitespace is rejected instead of
      // returning an empty list.
      if (serviceIds.isEmpty()) {
         throw new IllegalArgumentException("The serviceId file " + filename
               + " has no values");
      }
      return serviceIds;
   }
}
