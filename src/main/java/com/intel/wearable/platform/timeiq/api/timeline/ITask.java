/*
 * Common contract of each timeline task: its id and type, reachability flags, status, leave-early
 * and arrive-late minutes, an optional time interval, its stay and place, and whether it is or was
 * active.
 */
package com.intel.wearable.platform.timeiq.api.timeline;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.sinc.sxi.TaskStatus;

public interface ITask {

    String getId();

    TaskType getType();

    boolean isUnReachable();

    boolean isTooFar();

    boolean isReachable();

    TaskStatus getStatus();

    long getLeaveEarlyMin();

    long getArriveLateMin();

    boolean hasTimeInterval();

    TimeRange getTimeInterval();

    IStay getStay();

    TSOPlace getPlace();

    boolean isActive();

    boolean wasActive();
}
