/*
 * Handles Play services' notice that the InstanceID token must be refreshed: it resolves
 * IPushRegistration from the ClassFactory when the notice arrives and asks it to register again
 * silently with the user ID.
 */
package com.intel.wearable.platform.timeiq.platform.android.pushengine.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.network.push.IPushRegistration;

public class TokenRefreshListenerService extends InstanceIDListenerService {
    private IPushRegistration pushRegistration;

    @Override
    public void onTokenRefresh() {
        pushRegistration = ClassFactory.getInstance().resolve(IPushRegistration.class);
        pushRegistration.silentRegisterWithUserId();
    }
}
