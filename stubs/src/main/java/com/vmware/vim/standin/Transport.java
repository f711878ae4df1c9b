// Stand-in for the wire of VMware's clients: each call is an HTTPS POST of a serialized Call to one URL.
package com.vmware.vim.standin;

import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.client.common.UnexpectedStatusCodeException;
import com.vmware.vim.vmomi.client.exception.ClientException;
import com.vmware.vim.vmomi.client.exception.SslException;
import com.vmware.vim.vmomi.client.exception.VmomiProtocolException;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;
import com.vmware.vim.vmomi.core.Stub;
import com.vmware.vim.vmomi.core.impl.RequestContextImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Sends each stub call as a Java-serialized Call in one HTTPS POST and reads back one serialized
 * reply, rethrowing that reply when it is a RuntimeException. Proxies made by proxy route
 * interface calls through RemoteHandler into invoke, while the Stub method only replaces the SAML
 * token sent with later calls, with null when the context has no sign info. The TLS socket factory
 * is built lazily, once per Transport. Its trust manager accepts a server whose thumbprint the
 * verifier reports as a MATCH or whose chain the trust store trusts.
 */
public final class Transport {

   private static final int TIMEOUT_MS = 60000;

   private static final HostnameVerifier ANY_HOST = new HostnameVerifier() {
      @Override
      public boolean verify(String hostname, SSLSession session) {
         return true;
      }
   };

   private final URI _uri;
   private final ThumbprintVerifier _verifier;
   private final KeyStore _trustStore;
   private final HostnameVerifier _hostnameVerifier;
   private volatile boolean _closed;
   private SSLSocketFactory _socketFactory;

   /**
    * @param verifier null counts as a thumbprint mismatch
    * @param trustStore null trusts only the JDK's CA certificates
    * @param hostnameVerifier null checks no host name
    */
   public Transport(URI uri, ThumbprintVerifier verifier, KeyStore trustStore, HostnameVerifier hostnameVerifier) {
      _uri = uri;
      _verifier = verifier;
      _trustStore = trustStore;
      _hostnameVerifier = hostnameVerifier == null ? ANY_HOST : hostnameVerifier;
   }

   public void close() {
      _closed = true;
   }

   /**
    * Sends one call and returns its result, or throws the fault that the server threw.
    */
   public Object invoke(String target, String method, Class<?>[] types, Object[] args, SamlToken token) {
      if (_closed) {
         throw new ClientException("The client has been shut down", null);
      }
      Object reply;
      try {
         URLConnection connection = toUrl().openConnection();
         if (!(connection instanceof HttpsURLConnection)) {
            throw new ClientException("Not an https:// address: " + _uri, null);
         }
         HttpsURLConnection https = (HttpsURLConnection) connection;
         https.setSSLSocketFactory(socketFactory());
         https.setHostnameVerifier(_hostnameVerifier);
         https.setConnectTimeout(TIMEOUT_MS);
         https.setReadTimeout(TIMEOUT_MS);
         https.setRequestMethod("POST");
         https.setDoOutput(true);
         OutputStream out = https.getOutputStream();
         try {
            out.write(serialize(new Call(target, method, types, args, token)));
         } finally {
            out.close();
         }
         int status = https.getResponseCode();
         if (status != HttpsURLConnection.HTTP_OK) {
            throw new UnexpectedStatusCodeException(status);
         }
         InputStream in = https.getInputStream();
         try {
            reply = new ObjectInputStream(in).readObject();
         } finally {
            in.close();
         }
      } catch (GeneralSecurityException e) {
         throw new SslException(e.getMessage(), e);
      } catch (SSLException e) {
         throw new SslException(e.getMessage(), e);
      } catch (ObjectStreamException e) {
         throw new VmomiProtocolException(e.getMessage(), e);
      } catch (ClassNotFoundException e) {
         throw new VmomiProtocolException(e.getMessage(), e);
      } catch (IOException e) {
         throw new ClientException(e.getMessage(), e);
      }
      if (reply instanceof RuntimeException) {
         throw (RuntimeException) reply;
      }
      return reply;
   }

   /**
    * Returns a proxy of the interface whose calls go to the target; it also implements {@link Stub}.
    */
   public <T> T proxy(Class<T> type, String target, SamlToken token) {
      return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type, Stub.class },
            new RemoteHandler(target, token)));
   }

   /**
    * @return the SHA-1 thumbprint of the certificate, upper-case hex pairs joined by ':'
    */
   public static String thumbprint(X509Certificate certificate) {
      try {
         byte[] digest = MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded());
         StringBuilder thumbprint = new StringBuilder();
         for (byte b : digest) {
            if (thumbprint.length() > 0) {
               thumbprint.append(':');
            }
            thumbprint.append(String.format("%02X", b & 0xff));
         }
         return thumbprint.toString();
      } catch (GeneralSecurityException e) {
         throw new IllegalStateException("Cannot compute thumbprint", e);
      }
   }

   /**
    * @return a key store trusting the certificates, or null for none
    */
   public static KeyStore trustStore(X509Certificate[] certificates) {
      if (certificates == null) {
         return null;
      }
      try {
         KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
         trustStore.load(null, null);
         for (int i = 0; i < certificates.length; i++) {
            trustStore.setCertificateEntry("trusted" + i, certificates[i]);
         }
         return trustStore;
      } catch (GeneralSecurityException e) {
         throw new IllegalStateException("Cannot create trust store", e);
      } catch (IOException e) {
         throw new IllegalStateException("Cannot create trust store", e);
      }
   }

   static byte[] serialize(Object value) throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(bytes);
      out.writeObject(value);
      out.close();
      return bytes.toByteArray();
   }

   private synchronized SSLSocketFactory socketFactory() throws GeneralSecurityException {
      if (_socketFactory == null) {
         SSLContext context = SSLContext.getInstance("TLS");
         context.init(null, new TrustManager[] { new VerifyingTrustManager() }, null);
         _socketFactory = context.getSocketFactory();
      }
      return _socketFactory;
   }

   private URL toUrl() throws MalformedURLException {
      return _uri.toURL();
   }

   private boolean isTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      try {
         TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
         factory.init(_trustStore);
         for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
               ((X509TrustManager) manager).checkServerTrusted(chain, authType);
               return true;
            }
         }
         return false;
      } catch (CertificateException e) {
         return false;
      } catch (GeneralSecurityException e) {
         throw new CertificateException("Cannot check the trust store", e);
      }
   }

   // The thumbprint and the trust store decide; the verifier sees both and may refuse.
   private final class VerifyingTrustManager implements X509TrustManager {

      @Override
      public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
         String thumbprint = thumbprint(chain[0]);
         ThumbprintVerifier.Result result =
            _verifier == null ? ThumbprintVerifier.Result.MISMATCH : _verifier.verify(thumbprint);
         boolean trustedChain = isTrusted(chain, authType);
         if (_verifier != null) {
            try {
               _verifier.onSuccess(chain, thumbprint, result, trustedChain, false);
            } catch (SSLException e) {
               throw new CertificateException(e.getMessage(), e);
            }
         }
         if (result != ThumbprintVerifier.Result.MATCH && !trustedChain) {
            throw new CertificateException("Server certificate " + thumbprint + " is not trusted");
         }
      }

      @Override
      public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
         throw new CertificateException("No client certificates are accepted");
      }

      @Override
      public X509Certificate[] getAcceptedIssuers() {
         return new X509Certificate[0];
      }
   }

   private final class RemoteHandler implements InvocationHandler {

      private final String _target;
      private SamlToken _token;

      RemoteHandler(String target, SamlToken token) {
         _target = target;
         _token = token;
      }

      @Override
      public Object invoke(Object proxy, Method method, Object[] args) {
         if (method.getDeclaringClass() == Stub.class) {
            RequestContextImpl context = (RequestContextImpl) args[0];
            _token = context.getSignInfo() == null ? null : context.getSignInfo().getSamlToken();
            return null;
         }
         if (method.getDeclaringClass() == Object.class) {
            if ("equals".equals(method.getName())) {
               return proxy == args[0];
            }
            return "hashCode".equals(method.getName()) ? (Object) System.identityHashCode(proxy)
                  : _target + "@" + _uri;
         }
         return Transport.this.invoke(_target, method.getName(), method.getParameterTypes(), args, _token);
      }
   }
}
