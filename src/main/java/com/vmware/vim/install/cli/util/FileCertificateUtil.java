/*
 * Reads PEM-encoded private keys and X.509 certificates from disk with Bouncy Castle, and writes a
 * certificate back out in PEM form. Both loaders first treat the name as a plain file path; if no
 * such file exists, they resolve it through Commons Configuration's URL lookup. They then parse
 * only the first PEM object in the file. Read failures are logged and rethrown as
 * IllegalArgumentException, while path-resolution failures become IllegalStateException.
 */
package com.vmware.vim.install.cli.util;

import com.vmware.vim.sso.admin.util.CertificateUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;

import org.apache.commons.configuration.ConfigurationUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

/**
 * A Utility class for working with certificates from a <code>File</code>
 */
public final class FileCertificateUtil {
   private static final String   LOAD_KEY_ERROR     = "Cannot load private key from file";
   private static final String   LOAD_CERT_ERROR    = "Cannot load certificate from file";

   private static final Log      _log               = LogFactory
                                                          .getLog(FileCertificateUtil.class);

   /**
    * The %n puts the platform line separator after the header; the encoded certificate text fills
    * %s and is followed directly by the footer.
    */
   private static final String   CERTIFICATE_FORMAT = "-----BEGIN CERTIFICATE-----%n%s-----END CERTIFICATE-----";

   /**
    * @throws IllegalArgumentException Cannot import private key from the given
    *            file
    */
   public static PrivateKey loadPrivateKey(final String filename) {
      // Registering the provider on every call does no harm: the JCA ignores a provider that is
      // already installed, so the provider list does not grow.
      Security.addProvider(new BouncyCastleProvider());
      File file = new File(filename);
      if (!file.exists()) {
         // A name that is not an existing file path is turned into a URL by Commons Configuration
         // and then back into a File; a URL that does not convert to a URI throws
         // IllegalStateException.
         try {
            file = new File(ConfigurationUtils.getURL(null, filename).toURI());
         } catch (final URISyntaxException e) {
            _log.error(e);
            throw new IllegalStateException(e);
         } catch (final MalformedURLException e) {
            _log.error(e);
            throw new IllegalStateException(e);
         }
      }
      PEMParser keyStream = null;
      try {
         keyStream = new PEMParser(new FileReader(file));
         final Object keyObj = keyStream.readObject();
         PrivateKey key;
         // The parser returns a PEMKeyPair for a PKCS#1 block, which holds both halves of the
         // pair, and a PrivateKeyInfo for an unencrypted PKCS#8 block. Encrypted keys and
         // certificates fall into the else branch.
         if (keyObj instanceof PEMKeyPair) {
            key = new JcaPEMKeyConverter().getKeyPair((PEMKeyPair) keyObj).getPrivate();
         } else if (keyObj instanceof PrivateKeyInfo) {
            key = new JcaPEMKeyConverter().getPrivateKey((PrivateKeyInfo) keyObj);
         } else {
            throw new IllegalArgumentException(
                  "Key file doesn't contain private key in a supported format. "
                        + "Supported formats are: "
                        + "PKCS#1 unencrypted, PKCS#8 unencrypted");
         }

         return key;
      } catch (final Exception e) {
         _log.debug(LOAD_KEY_ERROR, e);
         throw new IllegalArgumentException(LOAD_KEY_ERROR, e);
      } finally {
         // Closing the parser also closes the FileReader it wraps; a failure on close is only
         // traced.
         if (keyStream != null) {
            try {
               keyStream.close();
            } catch (final IOException e) {
               _log.trace("Error while closing stream: " + e.getMessage(), e);
            }
         }
      }
   }

   /**
    * @throws IllegalArgumentException Could not load an X509Certificate from
    *            the given file
    */
   public static X509Certificate loadCertificate(final String filename) {
      Security.addProvider(new BouncyCastleProvider());
      File file = new File(filename);
      if (!file.exists()) {
         try {
            file = new File(ConfigurationUtils.getURL(null, filename).toURI());
         } catch (final URISyntaxException e) {
            _log.error(e.getMessage());
            throw new IllegalStateException(e);
         } catch (final MalformedURLException e) {
            _log.error(e);
            throw new IllegalStateException(e);
         }
      }
      PEMParser certStream = null;
      try {
         certStream = new PEMParser(new FileReader(file));
         // Only the first PEM object is read. If it is not a certificate the cast fails and, like
         // any parse or I/O error, is reported as IllegalArgumentException.
         return new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) certStream.readObject());
      } catch (final Exception e) {
         _log.error(e.getMessage());
         _log.debug(LOAD_CERT_ERROR, e);
         throw new IllegalArgumentException(LOAD_CERT_ERROR, e);
      } finally {
         if (certStream != null) {
            try {
               certStream.close();
            } catch (final IOException e) {
               _log.trace("Error while closing stream: " + e.getMessage(), e);
            }
         }
      }
   }

   /**
    * Store certificate into a file
    *
    * @param filename where to store the certificate
    * @param certificate the certificate to be stored
    * @param overwrite if the file exits, overwrite it with the certificate.
    */
   public static void storeCertificate(final String filename,
      final X509Certificate certificate, final boolean overwrite) {
      final File file = new File(filename);
      _log.trace(file.getAbsoluteFile());
      // With overwrite false, an existing file is left untouched and the method returns normally
      // with only a warning, so callers cannot tell from the result whether anything was written.
      if (file.exists()) {
         if (!overwrite) {
            _log.warn("The file " + filename
                  + " already exists. Won't store certificate.");
            return;
         } else {
            _log.warn("The file " + filename + " already exists. Overwriting...");
         }
      }
      PrintWriter writer = null;
      try {
         // Append mode is off, so an existing file is truncated before the PEM text is written.
         writer = new PrintWriter(new BufferedOutputStream(new FileOutputStream(file,
               false)));
         writer.write(String.format(CERTIFICATE_FORMAT, CertificateUtil
               .encodeCertificate(certificate)));
         writer.flush();
      } catch (final FileNotFoundException e) {
         _log.debug(e.getMessage(), e);
         throw new IllegalArgumentException("Invalid file location", e);
      } finally {
         if (writer != null) {
            writer.close();
         }
      }
   }

   private FileCertificateUtil() {
      // hide constructor
   }
}
