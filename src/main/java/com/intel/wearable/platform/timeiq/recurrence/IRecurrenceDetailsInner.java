/*
 * IRecurrenceManager.updateRecurrenceRule takes this type, and createRecurrenceDetails turns it
 * into the public IRecurrenceDetails; the changes map is keyed by original instance time.
 */
package com.intel.wearable.platform.timeiq.recurrence;

import com.intel.wearable.platform.timeiq.api.common.recurrence.IRecurrenceDetails;

import java.util.Map;

/**
 * The SDK's own form of a recurrence rule: its id, the changes made to single instances (original
 * instance time to new time), and the public recurrence details it stands for.
 */
public interface IRecurrenceDetailsInner {

    IRecurrenceDetails createRecurrenceDetails();

    String getId();

    Map<Long, Long> getInstanceChangesMap();
}
