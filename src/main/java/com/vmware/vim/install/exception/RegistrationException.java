/*
 * Unchecked base exception for the registration code whose four constructors mirror
 * RuntimeException, so callers pass a message, a cause, both or neither.
 */
package com.vmware.vim.install.exception;

public class RegistrationException extends RuntimeException {

    private static final long serialVersionUID = 4386411357718931545L;

    public RegistrationException() {
        super();
    }

    public RegistrationException(String message, Throwable cause) {
        super(message, cause);
    }

    public RegistrationException(String message) {
        super(message);
    }

    public RegistrationException(Throwable cause) {
        super(cause);
    }

}
