/*
 * Loads one key store file into memory when constructed, then looks certificates up by alias in
 * that loaded store.
 */
package com.vmware.vim.lookup.install;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads certificates from a JKS key store.
 */
public final class KeyStoreHelper {
   private static final Log _log = LogFactory.getLog(KeyStoreHelper.class);

   private final KeyStore _keyStore;

   /**
    * Any I/O or security failure, such as a missing file or wrong password, becomes
    * IllegalStateException naming the path.
    */
   public KeyStoreHelper(String path, char[] password) {
      FileInputStream stream = null;
      try {
         stream = new FileInputStream(path);
         _keyStore = KeyStore.getInstance("JKS");
         _keyStore.load(stream, password);
      } catch (IOException e) {
         throw new IllegalStateException("Cannot load key store " + path, e);
      } catch (GeneralSecurityException e) {
         throw new IllegalStateException("Cannot load key store " + path, e);
      } finally {
         // The stream stays null when opening failed; a failed close is only logged, so it cannot
         // hide the load result.
         if (stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
               _log.warn("Ignoring exception when closing " + path + " Ex: " + e.getMessage());
            }
         }
      }
   }

   public X509Certificate getCertificate(String alias) {
      try {
         // Returns null for an unknown alias; a non-X.509 entry fails the cast with
         // ClassCastException.
         return (X509Certificate) _keyStore.getCertificate(alias);
      } catch (GeneralSecurityException e) {
         throw new IllegalStateException("Cannot read certificate " + alias, e);
      }
   }
}
