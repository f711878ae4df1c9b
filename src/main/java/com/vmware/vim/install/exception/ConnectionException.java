/*
 * Subtype of RegistrationException that always wraps a cause, so handlers catching
 * RegistrationException or RuntimeException also catch it.
 */
package com.vmware.vim.install.exception;

public class ConnectionException extends RegistrationException {

    private static final long serialVersionUID = 7120554931367244872L;

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConnectionException(Throwable cause) {
        super(cause);
    }

}
