/*
 * Subtype of RegistrationException that always wraps a cause; catching it first separates it from
 * other registration failures.
 */
package com.vmware.vim.install.exception;

public class InvalidCredentialsException extends RegistrationException {

    private static final long serialVersionUID = 3605983412214560521L;

    public InvalidCredentialsException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidCredentialsException(Throwable cause) {
        super(cause);
    }

}
