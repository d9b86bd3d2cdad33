/*
 * A do-nothing IPushNotification: it sends and checks nothing, and each Result-returning method
 * gives back null, so callers holding it must handle a null result.
 */
package com.intel.wearable.platform.timeiq.common.network.push;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.push.IPushMessage;

public class PushNotificationMock implements IPushNotification {


    @Override
    public Result send(ContactInfo sender, IPushMessage request, String messageId, boolean queueOnFailure) {
        //nothing to do
        return null;
    }

    @Override
    public Result IsPushEnabledForUser(ContactInfo contactInfo) {
        //nothing to do
        return null;
    }

    @Override
    public Result schedulePushAlarm(String alarmTitle, String alarmMessage, String alarmId) {
        return null;
    }

    @Override
    public void pushAllPendingRequests() {
        //nothing to do
    }


}
