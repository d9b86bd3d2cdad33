/*
 * Response body whose public list the server-based provider reads directly.
 */
package com.intel.wearable.platform.timeiq.notifications;

import java.util.List;

public class NotificationsResponse {
    public List<NotificationData> notifications;
}
