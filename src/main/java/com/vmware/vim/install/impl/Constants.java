/*
 * Holds the lookup-service type URIs of the SSO services; createURI turns the checked
 * URISyntaxException into Bug so the constants can be built in static field initializers.
 */
package com.vmware.vim.install.impl;

import com.vmware.vim.install.exception.Bug;

import java.net.URI;
import java.net.URISyntaxException;

public final class Constants {

    public final static URI SSO_STS_TYPE = createURI("urn:sso:sts");
    public final static URI SSO_ADMIN_TYPE = createURI("urn:sso:admin");
    public final static URI SSO_GC_TYPE = createURI("urn:sso:groupcheck");

    private static URI createURI(String uriString) {
        try {
            return new URI(uriString);
        } catch (URISyntaxException e) {
            throw new Bug("Unexpected event occured, please log a bug", e);
        }
    }

}
