/*
 * Immutable holder that pairs a reminder with a place and a scheduled time, all fixed at
 * construction.
 */
package com.intel.wearable.platform.timeiq.insights.dataObjects;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;

public class BeforeLeaveToInsightDataObject {
    private final IReminder reminder;
    private final TSOPlace place;
    private final long scheduledDate;

    public BeforeLeaveToInsightDataObject(IReminder reminder, TSOPlace place, long scheduledDate) {
        this.reminder = reminder;
        this.place = place;
        this.scheduledDate = scheduledDate;
    }

    public IReminder getReminder() {
        return reminder;
    }

    public TSOPlace getPlace() {
        return place;
    }

    public long getScheduledDate() {
        return scheduledDate;
    }

    /**
     * The id is the reminder's own id, so this throws NullPointerException if the object was built
     * with a null reminder.
     */
    public String getId(){
        return reminder.getId();
    }
}
