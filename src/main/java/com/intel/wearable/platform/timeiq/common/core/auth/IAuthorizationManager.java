package com.intel.wearable.platform.timeiq.common.core.auth;

import com.intel.wearable.platform.timeiq.api.common.auth.IAuthCredentialsProvider;
import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;

/**
 * interface for auth manager
 */
public interface IAuthorizationManager {

    /**
     * get user info.
     * @return user info.
     */
    TSOUserInfo getUserInfo();

    /**
     * get credentials.
     * @return credentials.
     */
    Object getCredentials();

    /**
     * init auth manager
     * @param authCredentialsProvider auth provider.
     */
    void init(IAuthCredentialsProvider authCredentialsProvider);

    /**
     * update user info and credentials from authCredentialsProvider.
     */
    void updateCredentialsAndUserInfo();
}
