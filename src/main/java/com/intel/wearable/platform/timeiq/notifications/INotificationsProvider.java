/*
 * Contract for sources that supply NotificationData lists, with a separate init hook.
 */
package com.intel.wearable.platform.timeiq.notifications;

import java.util.List;

public interface INotificationsProvider {
    void init();

    List<NotificationData> getNotifications();
}
