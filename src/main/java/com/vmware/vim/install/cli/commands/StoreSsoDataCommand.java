/*
 * Looks up the SSO endpoints through the lookup service and saves them into a folder. It writes a
 * ssoLocations.txt file listing each endpoint's key and URL, plus one .crt file per endpoint
 * holding its decoded SSL trust anchor. execute drives the steps and maps each failure to a
 * ReturnCode, while storeLocations prepares the folder and writes the text file. Locations are
 * written before any certificate, so a certificate failure leaves the locations file in place.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.binding.lookup.LookupService;
import com.vmware.vim.binding.lookup.SearchCriteria;
import com.vmware.vim.binding.lookup.Service;
import com.vmware.vim.binding.lookup.ServiceEndpoint;
import com.vmware.vim.binding.lookup.fault.ServiceFault;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.install.RegistrationServiceProvider;
import com.vmware.vim.install.cli.ReturnCode;
import com.vmware.vim.install.cli.util.EndpointFinderUtil;
import com.vmware.vim.install.cli.util.FileCertificateUtil;
import com.vmware.vim.install.exception.RegistrationException;
import com.vmware.vim.sso.admin.util.CertificateUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.net.URI;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StoreSsoDataCommand implements Command {

   private static final Log _log = LogFactory.getLog(StoreSsoDataCommand.class);
   private final String _folder;
   private final RegistrationServiceProvider _serviceProvider;

   public StoreSsoDataCommand(RegistrationServiceProvider serviceProvider, String folder) {
      _folder = folder;
      _serviceProvider = serviceProvider;
   }

   @Override
   public ReturnCode execute() {
      ReturnCode code;
      try {
         Map<String, ServiceEndpoint> ssoEndpoints =
            new EndpointFinderUtil(_serviceProvider.getLookupService()).findSsoEndpoints();
         // storeLocations runs first because it also creates the folder that the certificate files
         // are written into.
         storeLocations(ssoEndpoints);
         for (Map.Entry<String, ServiceEndpoint> endpoint : ssoEndpoints.entrySet()) {
            // Each endpoint key names its certificate file: key K becomes folder/K.crt.
            FileCertificateUtil.storeCertificate(_folder + File.separator + endpoint.getKey() + ".crt",
               CertificateUtil.decodeCertificate(endpoint.getValue().getSslTrustAnchor()), true);
         }
         _log.info("Successfully saved SSO locations and certificates");
         code = ReturnCode.Success;
      } catch (InvalidArgument e) {
         // Each failure logs only its message at error level; the stack trace goes to debug level.
         _log.error("This error indicates a problem in tool implementation. Original message: " + e.getMessage());
         _log.debug("", e);
         code = ReturnCode.OperationFailed;
      } catch (SecurityError e) {
         _log.error(e.getMessage());
         _log.debug("", e);
         code = ReturnCode.NotPrivileged;
      } catch (ServiceFault e) {
         _log.error("Service is not responding: " + e.getMessage());
         _log.debug("", e);
         code = ReturnCode.ServiceNotResponding;
      } catch (IllegalArgumentException e) {
         // This includes the file-open failure rethrown by storeLocations, so an unwritable
         // locations file is reported as InvalidInput.
         _log.error(e.getMessage());
         _log.debug("", e);
         code = ReturnCode.InvalidInput;
      } catch (SecurityException e) {
         _log.error(e.getMessage());
         _log.debug("", e);
         code = ReturnCode.CertificateStoringFailed;
      }
      return code;
   }

   private void storeLocations(Map<String, ServiceEndpoint> ssoEndpoints) {
      File file = new File(_folder);
      // mkdirs creates any missing parents. Its result is not checked, but the isDirectory test
      // below catches both a failed creation and a path that is a regular file.
      if (!file.exists()) {
         file.mkdirs();
      }
      if (!file.isDirectory()) {
         throw new RegistrationException("This should be a folder");
      }
      final File locFile = new File(file.getAbsolutePath() + File.separator + "ssoLocations.txt");
      PrintWriter writer = null;
      try {
         // PrintWriter(File) truncates an existing file, so each run replaces the previous
         // locations instead of appending to them.
         writer = new PrintWriter(locFile);
         for (Map.Entry<String, ServiceEndpoint> endpoint : ssoEndpoints.entrySet()) {
            // Each entry becomes one key=URL line; for example, key K with URL U gives K=U. Lines
            // follow the map's iteration order.
            writer.println(String.format("%s=%s", endpoint.getKey(), endpoint.getValue().getUrl().toString()));
         }
      } catch (FileNotFoundException e) {
         _log.debug("Cannot write to file: " + e.getMessage(), e);
         throw new IllegalArgumentException(e.getMessage(), e);
      } finally {
         if (writer != null) {
            writer.close();
         }
      }
   }

   private ServiceEndpoint findSingleServiceEndpoint(URI serviceType, ServiceEndpoint.EndpointProtocol protocol)
      throws InvalidArgument,
      SecurityError,
      ServiceFault {
      LookupService ls = _serviceProvider.getLookupService();
      Service[] services = ls.find(new SearchCriteria(serviceType, ls.getViSite(), protocol.name()));
      ServiceEndpoint serviceEndpoint = null;
      if (services != null && services.length > 0) {
         Service service = services[0];
         if (service.getEndpoints() != null && service.getEndpoints().length > 0) {
            serviceEndpoint = service.getEndpoints()[0];
         }
      }
      return serviceEndpoint;
   }
}
