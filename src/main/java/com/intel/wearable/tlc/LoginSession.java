/*
 * Pairs an identity string with a_2 credentials and answers the SDK's credential questions from
 * them. It counts as logged in only when the credentials exist and their i() is true.
 */
package com.intel.wearable.tlc;

import com.intel.wearable.cloudsdk.core.a_2;
import com.intel.wearable.platform.timeiq.api.common.auth.IAuthCredentialsProvider;
import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;

/**
 * The signed-in user (identity name@domain) and the cloud sign-in's credentials, handed to the SDK
 * as its credentials provider.
 */
public class LoginSession implements IAuthCredentialsProvider {

    private final String identity;
    private final a_2 credentials;

    public LoginSession(String identity, a_2 credentials) {
        this.identity = identity;
        this.credentials = credentials;
    }

    public boolean isLoggedOut() {
        return credentials == null || !credentials.i();
    }

    @Override
    public boolean isUserLoggedIn() {
        return !isLoggedOut();
    }

    @Override
    public TSOUserInfo getUserInfo() {
        // The second argument is credentials.f(), or the identity again when there are no
        // credentials.
        return new TSOUserInfo(identity, credentials == null ? identity : credentials.f());
    }

    @Override
    public Object getCredentials() {
        // The a_2 object itself, or null for an empty session.
        return credentials;
    }

    @Override
    public String getLoginType() {
        return "CLOUD_SIGN_IN";
    }
}
