/*
 * Searches the timeline's linear task path for a gap between two consecutive tasks where a visit
 * of a given duration to a destination fits, counting travel time. For each edge, the gap runs
 * from the later of the source task's end and now, up to the target task's start. Each gap is
 * filtered by the requested slot and the duration. The segmented route provider then gives an ETA
 * from the source place to the destination. Unless the target is the END task, it also gives the
 * departure time needed to reach the target's place. The first gap that fits yields a range;
 * otherwise the result is null.
 */
package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.EtaRouteData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.internalApi.route.ISegmentedRouteProvider;
import com.intel.wearable.platform.timeiq.sinc.tasks.ATask;

import java.util.ArrayList;
import java.util.List;

import org.jgrapht.GraphPath;

public class TimeLineQuery {

    /**
     * Passed as the last argument of every getETA and getTTL call.
     */
    private static final String TAG = "TimeLineQuery";
    private final TimeLine timeline;
    private final ISegmentedRouteProvider segmentedRouteProvider;
    private final ITSOTimeUtil timeUtil;

    /**
     * Resolves the route provider and the time utility through the ClassFactory singleton.
     */
    public TimeLineQuery(final ITimeLine timeline) {
        this(timeline, ClassFactory.getInstance());
    }

    private TimeLineQuery(final ITimeLine timeline, final ClassFactory classFactory) {
        this(timeline, classFactory.resolve(ISegmentedRouteProvider.class), classFactory.resolve(ITSOTimeUtil.class) );
    }

    /**
     * Only a TimeLine is accepted because findTimeSlot reads its graphData field directly; a null
     * or other ITimeLine fails here at construction, while the provider and time utility are not
     * checked.
     */
    public TimeLineQuery(ITimeLine timeline, ISegmentedRouteProvider segmentedRouteProvider, ITSOTimeUtil timeUtil) {
        if (timeline == null)
            throw new IllegalArgumentException("timeline cannot be null");
        if (!(timeline instanceof TimeLine))
            throw new IllegalArgumentException("timeline must be of type TimeLine");
        this.timeline = (TimeLine) timeline;
        this.segmentedRouteProvider = segmentedRouteProvider;
        this.timeUtil = timeUtil;
    }

    /**
     * Returns a range that starts at the later of the travel arrival and the requested start, or
     * null when there is no graph data, no linear path, or no gap fits.
     */
    public TimeRange findTimeSlot(TSOCoordinate destinationCoord, TimeRange timeSlot, long duration) {
        final TaskGraphData taskGraphData = timeline.graphData;
        final GraphPath linearPath = taskGraphData != null ? taskGraphData.getLinearPath() : null;
        if (linearPath != null) {
            final List<TravelEdge> edges = new ArrayList<TravelEdge>(linearPath.getEdgeList());
            // Read once, so every gap in this call is clipped to the same now; a gap whose source
            // task already ended starts at now instead.
            long now = timeUtil.getCurrentTimeMillis();
            for (TravelEdge edge : edges) {
                final ATask igtWayPointA = taskGraphData.graph.getEdgeSource(edge);
                final ATask igtWayPointB = taskGraphData.graph.getEdgeTarget(edge);

                TimeRange timeIntervalBetweenTasks = igtWayPointA.getTimeInterval();
                TimeRange timeIntervalBTask = igtWayPointB.getTimeInterval();
                // For example, if A ends at 9:00, now is 8:30 and B starts at 12:00, the gap is
                // 9:00 to 12:00.
                long startOfTimeSlot = Math.max(timeIntervalBetweenTasks.getEnd(), now);
                long endOfTimeSlot = timeIntervalBTask.getStart();
                TimeRange timeSlotTaskAB = new TimeRange(startOfTimeSlot, endOfTimeSlot);
                // Stops scanning at the first gap that starts after the requested slot ends; later
                // edges are not examined.
                if (timeSlotTaskAB.getStart() > timeSlot.getEnd())
                    break;
                // Skips gaps shorter than the duration, or ending before the requested start plus
                // the duration; with a 10:00 to 14:00 slot and 30 minutes, the 9:00 to 12:00 gap
                // passes because 12:00 is after 10:30.
                if (timeSlotTaskAB.getRange() < duration || timeSlotTaskAB.getEnd() < timeSlot.getStart() + duration)
                    continue;
                // A source task without a stay or place gives no starting point, so its gap is
                // skipped.
                TSOCoordinate startCoord = igtWayPointA.getStay() != null && igtWayPointA.getStay().getPlace() != null ? igtWayPointA.getStay().getPlace().getCoordinate() : null;
                if (startCoord == null)
                    continue;
                TSOCoordinate finalCoord = null;
                // The END task needs no onward place, so finalCoord stays null and no onward trip
                // is checked.
                if (igtWayPointB.getType() != TaskType.END) {
                    finalCoord = igtWayPointB.getStay() != null && igtWayPointB.getStay().getPlace() != null ? igtWayPointB.getStay().getPlace().getCoordinate() : null;
                    if (finalCoord == null)
                        continue;
                }
                // CAR when the source stay is a driving stay, otherwise STATIONARY; both this and
                // the edge's own travel mode are passed to the route provider.
                MotType preferredMot = igtWayPointA.getStay().isDrivingStay() ? MotType.CAR : MotType.STATIONARY;
                MotType originalMot = edge.travelTask.getMot();
                // The ETA is asked for from the source place, leaving at the gap start.
                ResultData<EtaRouteData> etaRouteDataResult = segmentedRouteProvider.getETA(startCoord, destinationCoord, timeSlotTaskAB.getStart(), preferredMot, originalMot, null, TAG);
                if (etaRouteDataResult.isSuccess()) {
                    // For example, an arrival at 9:20 with a 10:00 requested start gives a
                    // startTime of 10:00, and 10:30 is before 12:00, so the visit fits.
                    long startTime = Math.max(etaRouteDataResult.getData().getArrivalTime(), timeSlot.getStart());
                    // The comparison is strict, so a visit ending exactly at the gap end is
                    // rejected.
                    if (startTime + duration < timeSlotTaskAB.getEnd()) {
                        // When the target is the END task, the range runs to the requested slot
                        // end.
                        long endTime = timeSlot.getEnd();
                        if (igtWayPointB.getType() != TaskType.END) {
                            // Asks for travel from the destination to the target's place against
                            // the gap end; a failed result skips this gap.
                            ResultData<TtlRouteData> ttlResult = segmentedRouteProvider.getTTL(destinationCoord, finalCoord, timeSlotTaskAB.getEnd(), preferredMot, originalMot, null, TAG);
                            if (!ttlResult.isSuccess())
                                continue;
                            // Example: startTime 10:00, duration 30 min and departure 11:00 give
                            // slack 30 min, so endTime is the earlier of 11:00 and the slot end.
                            long slack = ttlResult.getData().getDepartureTime() - (startTime + duration);
                            // A negative slack means the visit ends after the latest departure
                            // toward the target task, so the gap is skipped.
                            if (slack < 0)
                                continue;
                            endTime = Math.min(startTime + duration + slack, timeSlot.getEnd());
                        }
                        return new TimeRange(startTime, endTime);
                    }
                }

            }
        }

        return null;
    }
}
