/*
 * Guesses the Lookup Service URL when none is given, trying three sources in turn: a system-wide
 * location file, the machine's own canonical hostname, and the first usable address on any network
 * interface. Each source returns null on failure instead of throwing, so autoFindLsUrl returns
 * null when none of them works. Addresses become a URL with a fixed https scheme, port and path. A
 * URL read from the file must pass checkHttps.
 */
package com.vmware.vim.install.cli.util;

import com.vmware.vim.install.internals.CommonPaths;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Enumeration;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A class to help find Lookup Service address when the user doesn't provide it
 */
public final class LsFinderUtil {

   /**
    * LS on current machine
    */
   private static final String MSG_LS_ON_LOCAL_MACHINE = "Using Lookup Service: %s "
                                                             + "(on "
                                                             + "the current machine).";

   private static final Log    _log                     = LogFactory
                                                              .getLog(LsFinderUtil.class);

   public static URI autoFindLsUrl() {
      _log.debug("Trying to automatically find Lookup Service address.");

      // The order sets precedence: an address in the location file wins over anything derived from
      // the network setup.
      URI lsUrl = findLsFromViAccess();
      if (lsUrl == null) {
         lsUrl = findLsFromHostname();
      }
      if (lsUrl == null) {
         lsUrl = findLsFromPublicIP();
      }

      return lsUrl;
   }

   /**
    * Ensure URI is https
    *
    * @throws URISyntaxException if the scheme is not https
    */
   public static URI checkHttps(final URI uri) throws URISyntaxException {
      // The comparison ignores case. A URI with no scheme, such as a bare host name, also fails
      // here because its scheme is null.
      if (!"https".equalsIgnoreCase(uri.getScheme())) {
         throw new URISyntaxException(uri.toString(), "Not a `https://' address");
      }

      return uri;
   }

   /**
    * Read the LS URL from the system-wide lookup service location file.
    */
   private static URI findLsFromViAccess() {
      final File lsUrlFile = CommonPaths.getLsUrlFile();
      URI lsUrl;
      if (lsUrlFile.exists()) {
         _log
               .debug("System-wide lookup service address file exists, will read LS address from there.");

         try {
            final Reader lsUrlReader = new FileReader(lsUrlFile);
            try {
               // The whole file is read and trimmed, so a trailing newline is allowed but any
               // other extra content makes the URI invalid; a non-https address raises
               // URISyntaxException, which the second catch below handles.
               lsUrl = checkHttps(new URI(IOUtils.toString(lsUrlReader).trim()));
            } finally {
               lsUrlReader.close();
            }
            _log
                  .info(String
                        .format(
                              "Using Lookup Service: %s "
                                    + " (from system-wide lookup service location file %s)",
                              lsUrl.toString(), lsUrlFile.getAbsolutePath()));

         } catch (final IOException e) {
            lsUrl = null;
            _log.warn(String.format(
                  "Warning: I/O error reading system-wide LS location file (%s)",
                  lsUrlFile.getAbsolutePath()));
            _log.debug(e.getMessage(), e);

         } catch (final URISyntaxException e) {
            lsUrl = null;
            _log
                  .warn(String
                        .format(
                              "Warning: system-wide LS location file (%s) contains invalid URI (%s)",
                              lsUrlFile.getAbsolutePath(), e.getReason()));
            _log.debug(e.getMessage(), e);
         }
      } else {
         lsUrl = null;
      }

      return lsUrl;
   }

   private static URI findLsFromHostname() {
      URI lsUrl;
      try {
         // The local host name is canonicalized and resolved again, so the result is whatever
         // address that name maps to; if that address is loopback, link-local or multicast it is
         // skipped.
         final InetAddress localhost = InetAddress.getByName(InetAddress.getLocalHost()
               .getCanonicalHostName());
         lsUrl = isPublicAddress(localhost) ? defaultLsAtAddress(localhost) : null;
         if (lsUrl != null) {
            _log.info(String.format(MSG_LS_ON_LOCAL_MACHINE, lsUrl.toString()));
         }
      } catch (final UnknownHostException e) {
         lsUrl = null;
         _log.debug("Cannot get machine hostname or name is not resolvable. "
               + "Not using it as LS address.", e);
      }

      return lsUrl;
   }

   private static URI findLsFromPublicIP() {
      final InetAddress publicAddr = getFirstPublicAddress();
      final URI lsUrl = publicAddr == null ? null : defaultLsAtAddress(publicAddr);
      if (lsUrl != null) {
         _log.info(String.format(MSG_LS_ON_LOCAL_MACHINE, lsUrl.toString()));
      }

      return lsUrl;
   }

   private static InetAddress getFirstPublicAddress() {
      InetAddress foundAddr = null;

      try {
         final Enumeration<NetworkInterface> interfaces = NetworkInterface
               .getNetworkInterfaces();

         // Interfaces are scanned in the order the platform reports them, and the loop stops at
         // the first interface that holds a usable address.
         for (; interfaces.hasMoreElements() && foundAddr == null;) {
            foundAddr = getFirstPublicAddressForIface(interfaces.nextElement());
         }
      } catch (final SocketException e) {
         foundAddr = null;
         _log.debug("Cannot retrieve list of machine's addresses. "
               + "Not using them to find the LS address.", e);
      }

      return foundAddr;
   }

   private static InetAddress getFirstPublicAddressForIface(
      final NetworkInterface iface) {
      InetAddress foundAddr = null;
      final Enumeration<InetAddress> addresses = iface.getInetAddresses();

      // Within an interface the first address that passes isPublicAddress wins, whether it is IPv4
      // or IPv6.
      for (; addresses.hasMoreElements() && foundAddr == null;) {
         final InetAddress addr = addresses.nextElement();
         if (isPublicAddress(addr)) {
            foundAddr = addr;
         }
      }

      return foundAddr;
   }

   private static URI defaultLsAtAddress(final InetAddress addr) {
      URI uri;

      try {
         uri = new URI("https", null, addr.getHostAddress(), 7444,
               "/lookupservice/sdk", null, null);
      } catch (final URISyntaxException e) {
         uri = null;
         _log
               .debug(String
                     .format(
                           "Unexpected failure constructing LS address from inet address %s: %s",
                           addr.getHostAddress(), e.getReason()), e);
      }

      return uri;
   }

   private static boolean isPublicAddress(final InetAddress addr) {
      return !addr.isLinkLocalAddress() && !addr.isMulticastAddress()
            && !addr.isLoopbackAddress();
   }
}
