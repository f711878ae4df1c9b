/*
 * Supplies a File for one fixed absolute path; the private constructor blocks instantiation.
 */
package com.vmware.vim.install.internals;

import java.io.File;

public final class CommonPaths {

    private static final String LS_URL_FILE = "/etc/vmware-sso/ls_url.txt";

    public static File getLsUrlFile() {
        return new File(LS_URL_FILE);
    }

    private CommonPaths() {
    }

}
