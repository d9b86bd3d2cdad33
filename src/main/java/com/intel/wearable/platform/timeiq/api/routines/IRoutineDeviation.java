/*
 * Pairs the event that caused a routine deviation with its direction, early or late, in mappable
 * form.
 */
package com.intel.wearable.platform.timeiq.api.routines;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.events.IEvent;

public interface IRoutineDeviation extends IMappable{

    IEvent getCauseEvent();

    TimeDeviation getTimeDeviation();
}
