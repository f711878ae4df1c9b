/*
 * Signals that getting a token failed because of time synchronization, as an unchecked
 * RegistrationException subtype.
 */
package com.vmware.vim.install.exception;

public class ClockSynchronizationException extends RegistrationException {

    private static final long serialVersionUID = 2277048909001298476L;

    public ClockSynchronizationException(String message, Throwable cause) {
        super(message, cause);
    }

}
