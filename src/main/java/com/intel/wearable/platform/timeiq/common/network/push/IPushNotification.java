package com.intel.wearable.platform.timeiq.common.network.push;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.push.IPushMessage;

public interface IPushNotification {

    /**
     * sending IPushMessage data to cloud
     *
     * @param contactInfo send data to this user
     * @param data        push data
     * @param askId       task id
     * @param isChange    change flag
     * @return Result + msg if failed
     */
    Result send(ContactInfo contactInfo, IPushMessage data, String askId, boolean isChange);

    /**
     * Pushes all pending requests that could not be sent earlier
     */
    void pushAllPendingRequests();

    /**
     * Checks whether the contact can receive push messages, answering with a Result instead of a
     * boolean.
     */
    Result IsPushEnabledForUser(ContactInfo contactInfo);

    /**
     * Schedules a push alarm for an ask; reminderTime is passed as a string.
     */
    Result schedulePushAlarm(String askId, String reminderTime, String askContent);
}
