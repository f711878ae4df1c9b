package com.vmware.vim.install.impl;

import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;

// Never matches a thumbprint, so trust is decided by the configured trust store.
final class NullThumbprintVerifier implements ThumbprintVerifier {

    @Override
    public Result verify(String thumbprint) {
        return Result.MISMATCH;
    }

    /**
     * Does nothing after verification and never throws, so the handshake outcome is left to the
     * trust store.
     */
    @Override
    public void onSuccess(X509Certificate[] chain,
                          String thumbprint,
                          Result verifyResult,
                          boolean trustedChain,
                          boolean verifiedAssertions) throws SSLException {
    }

}
