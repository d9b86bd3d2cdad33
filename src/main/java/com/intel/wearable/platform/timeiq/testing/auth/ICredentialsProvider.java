/*
 * Test-side credentials provider that adds setting user info, saving and loading data, and logging
 * in to the auth interface.
 */
package com.intel.wearable.platform.timeiq.testing.auth;

import com.intel.wearable.platform.timeiq.api.common.auth.IAuthCredentialsProvider;
import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;

public interface ICredentialsProvider  extends IAuthCredentialsProvider {

    boolean setUserInfo(TSOUserInfo userInfo);

    boolean saveData();

    void loadData();

    boolean login();

}
