/*
 * Implements IAuthCredentialsProvider by returning, for each query, the fixed value given at
 * construction, so dependent code can run with preset answers.
 */
package com.intel.wearable.platform.timeiq.api.common.auth;

public class MockAuthCredentialProvider implements IAuthCredentialsProvider{
    private boolean userLoggedIn;
    private TSOUserInfo userInfo;
    private Object credentials;
    private String loginType;

    /**
     * Values are stored as given, with no checks, so combinations such as userLoggedIn true with a
     * null userInfo are accepted and returned unchanged.
     */
    public MockAuthCredentialProvider(boolean userLoggedIn, TSOUserInfo userInfo, Object credentials, String loginType) {
        this.userLoggedIn = userLoggedIn;
        this.userInfo = userInfo;
        this.credentials = credentials;
        this.loginType = loginType;
    }

    @Override
    public boolean isUserLoggedIn() {
        return userLoggedIn;
    }

    @Override
    public TSOUserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public Object getCredentials() {
        return credentials;
    }

    @Override
    public String getLoginType() {
        return loginType;
    }
}
