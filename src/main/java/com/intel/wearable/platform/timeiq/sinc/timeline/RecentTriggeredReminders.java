/*
 * Holds the recently triggered reminders and the time the timeline should next refresh for them;
 * zero there means no refresh time.
 */
package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.api.timeline.IReminderTask;

import java.util.List;

class RecentTriggeredReminders {

    long nextUpdateTime;
    List<IReminderTask> reminders;
}
