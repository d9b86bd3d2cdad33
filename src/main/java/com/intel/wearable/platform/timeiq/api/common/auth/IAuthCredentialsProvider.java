/*
 * Interface reporting login state, user info, a credentials object and the login type.
 */
package com.intel.wearable.platform.timeiq.api.common.auth;

public interface IAuthCredentialsProvider {

    boolean isUserLoggedIn();
    TSOUserInfo getUserInfo();
    Object getCredentials();
    String getLoginType();
}
