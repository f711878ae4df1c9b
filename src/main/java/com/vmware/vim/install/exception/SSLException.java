/*
 * Wraps certificate validation and SSL client errors from the SSO admin and lookup clients as an
 * unchecked RegistrationException subtype, with the usual message and cause constructors.
 */
package com.vmware.vim.install.exception;

public class SSLException extends RegistrationException {

    private static final long serialVersionUID = 1995109147239018386L;

    public SSLException() {
        super();
    }

    public SSLException(String message, Throwable cause) {
        super(message, cause);
    }

    public SSLException(String message) {
        super(message);
    }

    public SSLException(Throwable cause) {
        super(cause);
    }

}
