/*
 * Notification provider that, when switched on, fetches a list from a stub HTTP service, and only
 * in the DEV environment. getNotifications checks the compile-time PROVIDER_ENABLED switch; while
 * it is false it returns a fresh empty list and never reaches the network. Otherwise
 * getNotificationsFromServer resolves build preferences and the HTTP provider from ClassFactory,
 * sends an empty NotificationsRequest, and returns the list held by the response.
 */
package com.intel.wearable.platform.timeiq.notifications;

import com.intel.wearable.platform.timeiq.common.core.config.EnvType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;

import java.util.ArrayList;
import java.util.List;

public class ServerBasedNotificationsProvider implements INotificationsProvider {
    private static final boolean PROVIDER_ENABLED = false;
    private List<NotificationData> notifications = new ArrayList<>();
    private int index = 0;
    private static boolean dataUpToDate = false;
    private static Object lock = new Object();

    @Override
    public void init() {
    }

    @Override
    public List<NotificationData> getNotifications() {
        if (!PROVIDER_ENABLED) {
            return new ArrayList<>();
        }

        return getNotificationsFromServer();
    }

    /**
     * Starts from an empty list, so any non-DEV environment and any caught failure yield an empty
     * result rather than null.
     */
    private List<NotificationData> getNotificationsFromServer() {
        List<NotificationData> notifications = new ArrayList<>();

        try {
            IBuildPrefs buildPrefs = ClassFactory.getInstance().resolve(IBuildPrefs.class);
            String env = buildPrefs.getString("STRING_ENV");

            // valueOf throws for a null or unknown name; the catch below logs the error and the
            // empty list is returned.
            EnvType envType = EnvType.valueOf(env);

            if (EnvType.DEV.equals(envType)) {
                String HOST = "http://203.0.113.10:18280/nc/service/runtime";
                String notificationsUrl = HOST + "/getStubNotifications";

                IHttpProvider httpProvider = ClassFactory.getInstance().resolve(IHttpProvider.class);
                NotificationsResponse response = (NotificationsResponse) httpProvider.sendAndReceive(new NotificationsRequest(),
                        NotificationsResponse.class, notificationsUrl).getData();

                notifications = response.notifications;

            }
        } catch (Exception e) {
            TSOLogger.get().e("ServerBasedNotificationsProvider", "Error:", e);
        }

        return notifications;
    }
}
