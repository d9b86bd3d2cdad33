/*
 * Holds a list of notifications as display data tagged with the NOTIFICATIONS interest type. It
 * overrides the data time to report the newest notification creation time, which
 * SortData.getSortTime weighs against the moment's active start time. The list reference is stored
 * as passed and exposed through a read-only view.
 */
package com.intel.wearable.platform.timeiq.momentos.realizer.displaydata;

import com.intel.wearable.platform.timeiq.momentos.interests.InterestType;
import com.intel.wearable.platform.timeiq.notifications.NotificationData;

import java.util.Collections;
import java.util.List;

/**
 * data containing info about notifications
 *
 */
public class NotificationsDisplayData extends DisplayData{
    private final List<NotificationData> notifications;

    public NotificationsDisplayData(List<NotificationData> notifications) {
        this.notifications = notifications;
    }

    @Override
    public InterestType getInterestType() {
        return InterestType.NOTIFICATIONS;
    }

    public List<NotificationData> getNotifications() {
        // The view rejects changes, but it still shows later changes made through the list passed
        // to the constructor. A null list makes this call throw.
        return Collections.unmodifiableList(notifications);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NotificationsDisplayData that = (NotificationsDisplayData) o;

        return notifications != null ? notifications.equals(that.notifications) : that.notifications == null;

    }

    @Override
    public int hashCode() {
        return notifications != null ? notifications.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "NotificationsDisplayData{" +
                "notifications=" + notifications +
                "} " + super.toString();
    }

    @Override
    public long getDataTime() {
        // Starting at -1 makes a null or empty list yield -1, the base default. Example: creation
        // times 100 and 250 give 250.
        long dataTime = -1;
        if(notifications != null){
            for(NotificationData notification : notifications){
                dataTime = notification.getCreationTime() > dataTime ? notification.getCreationTime() : dataTime;
            }
        }
        return dataTime;
    }
}
