// Stand-in for VMware's vmomi client: makes stubs whose calls go to the server over HTTPS.
package com.vmware.vim.vmomi.client;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.standin.Transport;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;

import java.net.URI;

public class Client {

   private final Transport _transport;

   private Client(Transport transport) {
      _transport = transport;
   }

   /**
    * Returns a stub of the managed object; it also implements {@link com.vmware.vim.vmomi.core.Stub}.
    */
   public <T> T createStub(Class<T> type, ManagedObjectReference ref) {
      return _transport.proxy(type, ref.getType(), null);
   }

   public void shutdown() {
      _transport.close();
   }

   public static final class Factory {

      public static Client createClient(URI uri, Class<?> version, HttpClientConfiguration config) {
         HttpConfiguration http = config.getHttpConfiguration();
         return new Client(new Transport(uri, http.getThumbprintVerifier(), http.getTrustStore(), null));
      }
   }
}
