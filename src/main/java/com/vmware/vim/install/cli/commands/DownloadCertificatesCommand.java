/*
 * Downloads every certificate chain from the registration service provider and writes each chain
 * named in the type-to-location map to disk, one file per certificate. A location that is an
 * existing directory receives files named by chain position, with the last certificate marked
 * ROOT. Any other location, including a path that does not exist yet, is replaced by its parent
 * folder, which is created when missing, and the files there are numbered in array order. An
 * exception while storing ends the loop and yields CertificateStoringFailed, and files already
 * written stay on disk.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.install.CertificateType;
import com.vmware.vim.install.RegistrationServiceProvider;
import com.vmware.vim.install.cli.ReturnCode;
import com.vmware.vim.install.cli.util.FileCertificateUtil;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Downloads the certificates from the registration service provider and stores them to the specified locations.
 */
public class DownloadCertificatesCommand implements Command {

   private static final Log _log = LogFactory.getLog(DownloadCertificatesCommand.class);
   private final Map<CertificateType, String> _certificateFiles;
   private final RegistrationServiceProvider _serviceProvider;

   /**
    * A constructor for the {@link DownloadCertificatesCommand} command.
    * 
    * @param certificates
    *           A mapping between certificate types and output files, which should be used.
    * @param serviceProvider
    *           A {@link RegistrationServiceProvider} object, which allows access to the registration entities.
    */
   public DownloadCertificatesCommand(Map<CertificateType, String> certificates,
      RegistrationServiceProvider serviceProvider) {
      // The map is a read-only view, so entries the caller changes in the original map after
      // construction are still seen by execute.
      _certificateFiles = Collections.unmodifiableMap(certificates);
      _serviceProvider = serviceProvider;
   }

   @Override
   public ReturnCode execute() {
      ReturnCode code = ReturnCode.Success;

      // The download happens before the map is consulted, so it runs on every execution.
      Map<CertificateType, X509Certificate[]> certificates = _serviceProvider.downloadCertificates();
      if (_certificateFiles != null) {
         try {
            for (CertificateType type : _certificateFiles.keySet()) {
               X509Certificate[] certs = certificates.get(type);
               String filename = _certificateFiles.get(type);
               File file = new File(filename);
               if (file.isDirectory()) {
                  _log.trace("Provided location is a folder: " + file.getAbsolutePath());

                  String filenameFormat = file.getAbsolutePath() + File.separator + "%s_" + type.name() + ".crt";

                  // The last certificate of the chain is stored as ROOT, the others are numbered from the leaf
                  for (int i = certs.length - 1; i > -1; i--) {
                     // Example with three certificates, directory d and type name T: i=2 gives
                     // ROOT, i=1 gives 1 and i=0 gives 2, producing d/ROOT_T.crt, d/1_T.crt and
                     // d/2_T.crt.
                     String index = (i == certs.length - 1) ? "ROOT" : String.valueOf(certs.length - i - 1);

                     FileCertificateUtil.storeCertificate(String.format(filenameFormat, index), certs[i], true);
                  }

               } else {
                  _log.warn("Provided location is a file but multiple certificates should be "
                     + "stored. Using the parent folder instead");

                  File parent = file.getParentFile();
                  if (parent == null) {
                     _log.error("Cannot get the parent folder of the provided file. Exiting");
                     code = ReturnCode.CertificateStoringFailed;
                     // A location without a parent marks the run as failed but still moves on to
                     // the next certificate type.
                     continue;
                  }

                  if (!parent.exists()) {
                     _log.trace("The folder doesn't exist. Create...");
                     parent.mkdirs();
                  }

                  // The name of the given file is discarded. For parent p and type T, a
                  // two-certificate chain becomes p/T0.cert and p/T1.cert.
                  String filenameFormat = parent.getAbsolutePath() + File.separator + type.name() + "%s.cert";

                  for (int i = 0; i < certs.length; i++) {
                     FileCertificateUtil.storeCertificate(String.format(filenameFormat, i), certs[i], true);
                  }
               }
            }
            _log.info("Certificates saved successfully");
         } catch (Exception e) {
            // The handler sits outside the loop, so the first failure also skips every type not
            // yet processed.
            _log.warn(e.getMessage());
            _log.debug(e);
            code = ReturnCode.CertificateStoringFailed;
         }
      }
      return code;
   }
}
