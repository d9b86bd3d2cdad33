/*
 * Null-object notifications provider: init does nothing, and every call returns the immutable,
 * shared empty list from Collections.
 */
package com.intel.wearable.platform.timeiq.notifications;

import java.util.Collections;
import java.util.List;

public class EmptyNotificationsProvider implements INotificationsProvider {

    @Override
    public void init() {
        //do nothing
    }

    @Override
    public List<NotificationData> getNotifications() {
        return Collections.emptyList();
    }
}
