package com.intel.wearable.platform.timeiq.api.beforeLeave;

import com.intel.wearable.platform.timeiq.beforeLeave.BeforeLeaveData;

import java.util.ArrayList;

/**
 *
 * IBeforeLeaveManager is in charge of checking if there are any upcoming 'before leave' actions that need to be
 * triggered, according to a given time.<p>
 * e.g. 'order ubers when leaving to meeting 5 minutes before'.
 *
 *
 */
public interface IBeforeLeaveManager {

    /**
     * Checks if there's a need to trigger any 'before leave' actions, according to time.
     *
     * @param time Given time to check
     * @return ArrayList of activated data that needs to be triggered for a given time. Can be null or empty in case
     * there isn't a need to notify of any events.
     */
    ArrayList<BeforeLeaveData> getBeforeLeaveData(long time);
}
