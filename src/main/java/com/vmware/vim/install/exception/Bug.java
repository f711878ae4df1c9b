/*
 * Unchecked exception that always carries both a message and a cause.
 */
package com.vmware.vim.install.exception;

public class Bug extends RuntimeException {

    private static final long serialVersionUID = 8790312671050932417L;

    public Bug(String message, Throwable cause) {
        super(message, cause);
    }

}
