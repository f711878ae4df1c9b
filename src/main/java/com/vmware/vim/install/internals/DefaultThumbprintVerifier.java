/*
 * Accepts or rejects a server certificate's thumbprint during HTTPS connections by comparing it
 * with one configured value.
 */
package com.vmware.vim.install.internals;

import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;

// Matches the given thumbprint, ignoring case; "insecure" matches any thumbprint.
public final class DefaultThumbprintVerifier implements ThumbprintVerifier {

    private static final String INSECURE = "insecure";

    private final String _thumbprint;

    public DefaultThumbprintVerifier(String thumbprint) {
        _thumbprint = thumbprint;
    }

    @Override
    public Result verify(String thumbprint) {
        // The constant is checked first and case-sensitively, so "insecure" matches even a null
        // thumbprint, "INSECURE" counts as an ordinary thumbprint, and a null configured value
        // throws NullPointerException.
        return (INSECURE.equals(_thumbprint) || _thumbprint.equalsIgnoreCase(thumbprint)) ? Result.MATCH
                : Result.MISMATCH;
    }

    /**
     * Empty, so a successful verification has no side effect.
     */
    @Override
    public void onSuccess(X509Certificate[] chain,
                          String thumbprint,
                          Result verifyResult,
                          boolean trustedChain,
                          boolean verifiedAssertions) throws SSLException {
    }

}
