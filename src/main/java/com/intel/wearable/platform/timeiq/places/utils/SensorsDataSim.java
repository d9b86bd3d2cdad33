/*
 * Replays recorded streams (visits, geofences, activity, fused position, Wi-Fi, policy changes,
 * MotInfo and crash times) as one timeline in timestamp order, and acts as a clock that reports
 * the time of the last item handed out. A sorted buffer holds at most one pending item per stream.
 * next takes the earliest item, refills that stream's slot from its iterator and moves currentTime
 * forward. Each visit record is split into a start event and an end event. While filtering is on
 * and the latest policy item is STATIC, fused position and Wi-Fi items are dropped. Clock methods
 * other than the current time and the future check throw UnsupportedOperationException.
 */
package com.intel.wearable.platform.timeiq.places.utils;

import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IPolicyHistoryInfo;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ITimedObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;
import com.intel.wearable.platform.timeiq.places.datatypes.GeofenceAuditObj;
import com.intel.wearable.platform.timeiq.places.datatypes.visit.TSOVisitAuditObj;
import com.intel.wearable.platform.timeiq.places.datatypes.visit.TSOVisitEvent;
import com.intel.wearable.platform.timeiq.places.modules.datatypes.SensorsData;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.State;
import com.intel.wearable.platform.timeiq.sensors.datatypes.activity.ActivitySensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiBaseSensorData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class SensorsDataSim implements ITSOTimeUtil{

    /**
     * When true, FUSE and WIFI items are skipped for as long as the policy is STATIC.
     */
    private boolean filterOnStatic = false;

    /**
     * Set from the new policy of each POLICY item returned by next; it starts false, so nothing is
     * filtered before the first policy item.
     */
    private boolean isStaticPolicy;
    private final String userId;

    private final Iterator<GeofenceAuditObj> geofenceIterator;
    private final Iterator<ActivitySensorData> activityIterator;
    private final Iterator<FuseSensorData> fuseIterator;
    private final Iterator<WifiBaseSensorData> wifiIterator;
    private final Iterator<? extends IPolicyHistoryInfo> policyIterator;
    private final Iterator<MotInfo> motIterator;
    private final Iterator<ITimedObject> crashTimestampIterator;
    /**
     * Yields two events per visit record and is built from the visit iterator by
     * wrapEventIterator; it is null when there are no visits.
     */
    private final Iterator<TSOVisitEvent> tsoVisitEventIterator;

    /**
     * Sorted by ascending timestamp, with at most one pending item per stream; its head is the
     * item next() returns.
     */
    private final ArrayList<SimulatedSensorData> nextSensors;

    /**
     * Timestamp of the last item handed out by next; it stays 0 until the first call.
     */
    protected long currentTime;

    public SensorsDataSim(Iterator<TSOVisitAuditObj> visitIterator, Iterator<GeofenceAuditObj> geofenceIterator,
                          Iterator<ActivitySensorData> activityIterator, Iterator<FuseSensorData> fuseIterator,
                          Iterator<WifiBaseSensorData> wifiIterator, Iterator<MotInfo> motIterator,
                          Iterator<? extends IPolicyHistoryInfo> policyIterator, Iterator<ITimedObject> crashTimestampIterator,
                          boolean filterOnStatic, String userId){
        this.userId = userId;
        this.filterOnStatic = filterOnStatic;
        this.geofenceIterator = geofenceIterator;
        this.activityIterator = activityIterator;
        this.fuseIterator = fuseIterator;
        this.wifiIterator = wifiIterator;
        this.policyIterator = policyIterator;
        this.motIterator = motIterator;
        this.crashTimestampIterator = crashTimestampIterator;

        // Visits are replaced by their start and end events, so each event is ordered in time
        // alongside the other streams.
        this.tsoVisitEventIterator = wrapEventIterator(visitIterator);

        // The capacity equals the number of streams, since the buffer never holds more than one
        // item per stream.
        nextSensors = new ArrayList<>(SimulatedDataType.values().length);
        // Primes the buffer with the first item of each stream; null or empty streams contribute
        // nothing and are never read again.
        safeAddSensors(constructSimulatedSensorData(safeNext(tsoVisitEventIterator),                SimulatedDataType.TSO_VISIT_EVENT),
                       constructSimulatedSensorData(safeNext(this.geofenceIterator),                SimulatedDataType.GEO_FENCE),
                       constructSimulatedSensorData(safeNext(this.activityIterator),                SimulatedDataType.ACTIVITY),
                       constructSimulatedSensorData(safeNext(this.fuseIterator),                    SimulatedDataType.FUSE),
                       constructSimulatedSensorData(safeNext(this.wifiIterator),                    SimulatedDataType.WIFI),
                       constructSimulatedSensorData(safeNext(this.policyIterator),                  SimulatedDataType.POLICY),
                       constructSimulatedSensorData(safeNext(this.motIterator),                     SimulatedDataType.MOT),
                       constructSimulatedSensorData(safeNext(this.crashTimestampIterator),          SimulatedDataType.CRASH));

        Collections.sort(nextSensors);
        isStaticPolicy = false;

        currentTime = 0;
    }

    /**
     * Returns null for a null or empty source, which hasNext and safeNext treat as an exhausted
     * stream.
     */
    private Iterator<TSOVisitEvent> wrapEventIterator(final Iterator<TSOVisitAuditObj> tsoVisitsIterator){
        if (tsoVisitsIterator == null || !tsoVisitsIterator.hasNext())
            return null;

        return new Iterator<TSOVisitEvent>() {

            private State currState = State.START;
            // Reads the first visit eagerly; the check above guarantees one exists.
            private TSOVisitAuditObj currTSOVisit = tsoVisitsIterator.next();

            @Override
            public boolean hasNext() {
                // After the last visit's end event, currState is START and currTSOVisit is null,
                // so this still reports true. The following next throws NoSuchElementException,
                // and safeNext turns that into null, which ends the stream.
                return currState == State.START || currTSOVisit != null;
            }

            @Override
            public TSOVisitEvent next() {
                if (currTSOVisit == null)
                    throw new NoSuchElementException();

                TSOVisitEvent ret;
                // Alternates START then END for each visit. For example, a visit from 100 to 500
                // yields an event at 100 and then one at 500, and only then moves on to the next
                // visit.
                switch (currState){
                    case START:
                        ret = new TSOVisitEvent(currTSOVisit.getVisitStart(), State.START, currTSOVisit.getCenter(), currTSOVisit.getAccuracyRadiusInMeters());
                        currState = State.END;
                        break;
                    case END:
                        ret = new TSOVisitEvent(currTSOVisit.getVisitEnd(), State.END, currTSOVisit.getCenter(), currTSOVisit.getAccuracyRadiusInMeters());
                        currState = State.START;
                        // Advancing only after the end event keeps each visit's two events
                        // adjacent in this stream.
                        currTSOVisit = tsoVisitsIterator.hasNext() ? tsoVisitsIterator.next() : null;
                        break;
                    default:
                        ret = null;
                }

                return ret;
            }

            @Override
            public void remove() {
                //do nothing
            }
        };
    }

    /**
     * Converts each list to an iterator, passing null for a null list so that stream is treated as
     * empty.
     */
    public SensorsDataSim(List<TSOVisitAuditObj> tsoVisitList,List<GeofenceAuditObj> geofenceList,List<ActivitySensorData> activityList ,
                          List<FuseSensorData> fuseList ,List<WifiBaseSensorData> wifiList ,List<MotInfo> motList,
                          List<IPolicyHistoryInfo> listPolicyChanges,List<ITimedObject> crashTimestamps, boolean filterOnStatic, String userId){
        this(tsoVisitList != null ? tsoVisitList.iterator() : null,
             geofenceList != null ? geofenceList.iterator() : null,
             activityList != null ? activityList.iterator() : null,
             fuseList != null ? fuseList.iterator() : null,
             wifiList != null ? wifiList.iterator() : null,
             motList != null ? motList.iterator() : null,
             listPolicyChanges != null ? listPolicyChanges.iterator() : null,
             crashTimestamps != null ? crashTimestamps.iterator() : null,
             filterOnStatic, userId);
    }

    /**
     * Takes every stream and the user id from sensorsData, which must not be null.
     */
    public SensorsDataSim(SensorsData sensorsData, boolean filterOnStatic){
        this(sensorsData.getTsoVisitData(), sensorsData.getGeofenceData(), sensorsData.getActivityData(),
             sensorsData.getFuseData(), sensorsData.getWifiData(), sensorsData.getMotData(),
             sensorsData.getPolicyHistory(), sensorsData.getCrashTimestamps(), filterOnStatic, sensorsData.getUserId());
    }

    public String getUserId() {
        return userId;
    }

    /**
     * A null item means the stream is exhausted or its element could not be read, and it produces
     * no buffer entry.
     */
    private SimulatedSensorData constructSimulatedSensorData(ITimedObject data, SimulatedDataType type){
        return data != null ? new SimulatedSensorData(type, data) : null;
    }

    private void safeAddSensors(SimulatedSensorData... sensorsToAdd){
        if (sensorsToAdd == null)
            return;

        for (SimulatedSensorData sensor : sensorsToAdd){
            if (sensor != null)
                insert(sensor);
        }
    }

    /**
     * Binary search places the item by timestamp. A miss returns minus the insertion point minus
     * one, so -3 becomes index 2. On a tie, the item goes at the matched index, ahead of that
     * equal entry.
     */
    private void insert(SimulatedSensorData sensor){
        if (sensor == null)
            return;

        int index = Collections.binarySearch(nextSensors, sensor);
        if (index < 0){
            index = -index-1;
        }

        nextSensors.add(index, sensor);
    }

    /**
     * Returns null for a null or exhausted iterator and also when next throws. A null leaves this
     * stream with no entry in the buffer.
     */
    private <T extends ITimedObject> T safeNext(Iterator<T> iterator){
        T ret = null;

        if (hasNext(iterator)) {
            try {
                ret = iterator.next();
            } catch (RuntimeException e) {
                // an element that fails to load is skipped, so the remaining data still flows
            }
        }

        return ret;
    }

    private boolean hasNext(Iterator<?> iterator){
        return iterator != null && iterator.hasNext();
    }

    /**
     * True while any stream has a buffered item. A stream whose slot comes back empty is not read
     * again, since refills happen only after one of its own items leaves the buffer.
     */
    public boolean hasNext(){
        return !nextSensors.isEmpty();
    }

    /**
     * Returns null only if the buffer was already empty or empties while filtered items are being
     * dropped.
     */
    public SimulatedSensorData next(){
        SimulatedSensorData returnObj = null;

        while (hasNext()) {
            // Index 0 holds the smallest timestamp, so removing it keeps the output in time order.
            returnObj = nextSensors.remove(0);

            // The dropped item's stream is refilled before looping, so each pass moves
            // forward through the data.
            if (isStaticPolicy && this.filterOnStatic && (returnObj.sensorType == SimulatedDataType.FUSE || returnObj.sensorType == SimulatedDataType.WIFI)) {
                readAndInsertNext(returnObj.sensorType);
                returnObj = null;
            }
            else {
                // A policy item is never filtered, and it updates the filter state before being
                // returned. For example, a STATIC policy at 200 causes a FUSE item at 250 to be
                // dropped, while a non-STATIC policy at 300 lets a FUSE item at 350 through.
                if (returnObj.sensorType == SimulatedDataType.POLICY)
                    isStaticPolicy = ((IPolicyHistoryInfo)returnObj.data).getNewPolicy()  == PolicyMode.STATIC;
                break;
            }
        }

        // Refilling this stream only now keeps one pending item per stream, and the clock then
        // moves to the returned item's timestamp.
        if (returnObj != null) {
            readAndInsertNext(returnObj.sensorType);
            currentTime = returnObj.getTimestamp();
        }

        return returnObj;
    }

    /**
     * Pulls the next element of the given stream into the buffer; an exhausted stream adds
     * nothing.
     */
    private void readAndInsertNext(SimulatedDataType dataType){
        switch (dataType){
            case TSO_VISIT_EVENT:
                insert(constructSimulatedSensorData(safeNext(tsoVisitEventIterator), dataType));
                break;
            case GEO_FENCE:
                insert(constructSimulatedSensorData(safeNext(geofenceIterator), dataType));
                break;
            case ACTIVITY:
                insert(constructSimulatedSensorData(safeNext(activityIterator), dataType));
                break;
            case CRASH:
                insert(constructSimulatedSensorData(safeNext(crashTimestampIterator), dataType));
                break;
            case MOT:
                insert(constructSimulatedSensorData(safeNext(motIterator), dataType));
                break;
            case POLICY:
                insert(constructSimulatedSensorData(safeNext(policyIterator), dataType));
                break;
            case WIFI:
                insert(constructSimulatedSensorData(safeNext(wifiIterator), dataType));
                break;
            case FUSE:
                insert(constructSimulatedSensorData(safeNext(fuseIterator), dataType));
                break;
            default:
                // Every current SimulatedDataType constant has a case, so this is reached only if
                // a constant is added without one.
                throw new RuntimeException("unknown sensor: " + dataType);
        }
    }

    /**
     * Pairs a recorded item with the stream it came from, so next can refill the right iterator
     * and callers can cast data according to sensorType.
     */
    public static class SimulatedSensorData implements ITimedObject {

        public final SimulatedDataType sensorType;
        public final ITimedObject data;

        private SimulatedSensorData(SimulatedDataType type, ITimedObject data){
            this.sensorType = type;
            this.data       = data;
        }

        @Override
        public long getTimestamp() {
            return data.getTimestamp();
        }

        @Override
        public int compareTo(ITimedObject another) {
            // Orders by timestamp only, so items from different streams with the same time compare
            // as equal.
            return Long.compare(getTimestamp(), another.getTimestamp());
        }
    }

    /****** simulated clock: the current time follows the last returned sensor data ******/

    @Override
    public long getCurrentTimeMillis() {
        // Returns the timestamp of the last item returned by next, or 0 before any.
        return currentTime;
    }

    @Override
    public boolean timeIsInTheFuture(long time) {
        // Compares against the simulated time, not the wall clock: with currentTime 1000, time
        // 1001 is in the future and 1000 is not.
        return currentTime < time;
    }

    /**
     * This and every calendar or time-zone query below throw; only the current time and the future
     * check work on the simulated clock.
     */
    @Override
    public String getTimeZoneId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isSameTimeZone(String timeZoneId, String timeZoneId2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isToday(long time) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isTomorrow(long time) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isYesterday(long time) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isThisWeek(long time) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long updateTimeAccordingToTimeZone(long timeInMillis, String originalTimeZoneId, String newTimeZoneId) {
        // Time-zone conversion is unsupported as well, so code that shifts times between zones
        // cannot run against this clock.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isNowTimeAfterOrEqualHour(int hour) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isTimeAfterOrEqualHour(long time, int hour) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isInLastNumberOfDays(long currentTimeInMillis, int numberOfDays) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getNumberOfDaysFromNow(long timeInMillis) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int dayOfWeek(long time){
        throw new UnsupportedOperationException();
    }

    @Override
    public long startOfDayTime(long timeInMillis) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long endOfDayTime(long endTimeInEpoch) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getDayOfWeek(long timeInMillis) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getDayOfYear(long timeInMillis) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getTodayTimeInMillis(int hourOfDay, int minute, int second, int millisecond) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Calendar getTodayCalendar(int hourOfDay, int minute, int second, int millisecond, int offsetInDays) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getDayStartTimeInMillis(int numberOfDays) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isAllDay(long startTimeInMillis, long endTimeInMillis) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isInSameDay(long timeInMillis, long fromWhenInMillis) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isHourOfDay(int hour) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isMinuteOfHour(int minute) {
        throw new UnsupportedOperationException();
    }
}
