/*
 * A travel task linking an origin and a destination stay and task, with its MotType and the reason
 * for it, route state and data, a TravelType, and timing parts such as door, car and parking
 * times. It also gives total time, travel and aerial distances, flags for definite, short,
 * from-start, from-here and end-of-day travel, and the tasks tied to its MotType.
 */
package com.intel.wearable.platform.timeiq.api.timeline;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.route.IRouteData;
import com.intel.wearable.platform.timeiq.sinc.api.TravelTimeType;

import java.util.Set;

public interface ITravelTask extends ITask {
    MotType getMot();

    String getMotReason();

    IStay getOriginStay();

    IStay getDestinationStay();

    ITask getOriginTask();

    ITask getDestinationTask();

    boolean hasRouteError();

    boolean isWaitingForRoute();

    boolean hasValidRoute();

    IRouteData getRoute();

    TravelType getTravelType();

    long getTravelStartTime();

    long getTravelTime();

    long getTimeToDoorOrigin();

    long getTimeToDoorDestination();

    long getTimeToCar();

    long getParkTime();

    long getTotalTime();

    TravelTimeType getTimeType();

    int getTravelDistance();

    long getAerialDistance();

    boolean isDefinite();

    boolean isShortTravel();

    boolean isFromStartTask();

    boolean isFromHere();

    boolean isEndOfDayTravel();

    Set<ITask> getMotTasks();
}
