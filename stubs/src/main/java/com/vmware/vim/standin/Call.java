// Stand-in wire format: one method call, as the client stand-ins send it to the stand-in server.
package com.vmware.vim.standin;

import com.vmware.vim.sso.client.SamlToken;

import java.io.Serializable;

final class Call implements Serializable {

   private static final long serialVersionUID = 1L;

   /** The managed object's type, or the admin or STS service's name. */
   final String _target;
   final String _method;
   final Class<?>[] _parameterTypes;
   final Object[] _arguments;
   /** The caller's token, or null for an anonymous call. */
   final SamlToken _token;

   Call(String target, String method, Class<?>[] parameterTypes, Object[] arguments, SamlToken token) {
      _target = target;
      _method = method;
      _parameterTypes = parameterTypes;
      _arguments = arguments;
      _token = token;
   }
}
