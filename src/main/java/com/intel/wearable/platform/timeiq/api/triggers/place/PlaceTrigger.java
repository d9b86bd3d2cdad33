/*
 * Builds and holds a trigger tied to a place and an ARRIVE or LEAVE type, optionally limited to a
 * time range. Callers use PlaceTriggerBuilder or HereTriggerBuilder. Their build hands the builder
 * to a private constructor, which resolves a TSOPlace to a PlaceID, adding the place to the place
 * repository when it has no ID yet, and then calls init, which rejects a missing type or place.
 * HereTriggerBuilder fills the place from the current location and sets the static
 * isHereDateInFuture flag that the constructor reads, both under a lock on
 * PlaceTriggerBuilder.class. objectToMap and initObjectFromMap use the same keys, so a trigger
 * written to a map can be rebuilt from it.
 */
package com.intel.wearable.platform.timeiq.api.triggers.place;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.triggers.BaseTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildExceptionType;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.recurrence.IRecurrableInstance;
import com.intel.wearable.platform.timeiq.triggers.TriggerStatus;
import com.intel.wearable.platform.timeiq.triggers.place.PlaceResolutionResult;
import com.intel.wearable.platform.timeiq.triggers.place.PlaceTriggerUtils;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A non-null timeRange makes this a combined place-and-time trigger; the recurrence methods report
 * its start and end, and return null when there is no range.
 */
public class PlaceTrigger extends BaseTrigger implements IRecurrableInstance{
    private PlaceID m_placeId;
    private PlaceTriggerType m_placeTriggerType;
    /**
     * Null when the trigger is not limited in time; init stores it as given.
     */
    private TimeRange timeRange;

    public PlaceTrigger(){}

    /**
     * Passes the builder's TSOPlace field directly, since the builder has no getter for it; the
     * builder's due date becomes the base trigger's expiry time.
     */
    private PlaceTrigger(PlaceTriggerBuilder builder) throws TriggerBuildException {
        this(builder.getId(),
                builder.getTag(),
                builder.tsoPlace,
                builder.getPlaceTriggerType(),
                builder.getStatus(),
                builder.getTriggeredTime(),
                builder.getTimeRange(),
                builder.getDueDate());
    }

    /**
     * Same as the full TSOPlace constructor, but with no time range.
     */
    protected PlaceTrigger(String id, String tag, TSOPlace tsoPlace, PlaceTriggerType placeTriggerType, TriggerStatus status, long triggeredTime, long expiredTime) throws TriggerBuildException {
        this(id, tag, tsoPlace, placeTriggerType, status, triggeredTime, null, expiredTime);
    }

    /**
     * The place ID comes from the TSOPlace: taken as is when it already has one, otherwise
     * obtained by adding the place to IPlaceRepoModule. A null TSOPlace, or a failed add other
     * than "already exists", leaves the ID null, and init then throws PlaceTriggerMustHavePlace.
     */
    protected PlaceTrigger(String id, String tag, TSOPlace tsoPlace, PlaceTriggerType placeTriggerType, TriggerStatus status, long triggeredTime, TimeRange timeRange, long expiredTime) throws TriggerBuildException {
        super (id, TriggerType.PLACE, tag, status, triggeredTime, expiredTime);

        PlaceID placeId = null;
        if (tsoPlace != null) {
            if (tsoPlace.getPlaceId() == null) {
                IPlaceRepoModule placeRepoModule = ClassFactory.getInstance().resolve(IPlaceRepoModule.class);
                ResultData<PlaceID> addPlaceResult;
                // A place marked HERE keeps that source only while the static isHereDateInFuture
                // flag is false (HereTriggerBuilder sets it just before building); otherwise, like
                // every other place, it is stored with source TRIGGER.
                if (tsoPlace.getManualPlaceSource() != null && ManualPlaceSource.HERE == tsoPlace.getManualPlaceSource() &&
                        !PlaceTriggerBuilder.isHereDateInFuture) {
                    addPlaceResult = placeRepoModule.addPlace(tsoPlace, ManualPlaceSource.HERE);
                } else {
                    addPlaceResult = placeRepoModule.addPlace(tsoPlace, ManualPlaceSource.TRIGGER);
                }
                // An existing place counts as success, so its returned ID is used and the trigger
                // attaches to the stored place instead of failing.
                if (addPlaceResult.isSuccess() || addPlaceResult.getResultCode().equals(ResultCode.ERROR_PLACE_ALREADY_EXISTS)) {
                    placeId = addPlaceResult.getData();
                }
            } else {
                placeId = tsoPlace.getPlaceId();
            }
        }

        init(placeId, placeTriggerType, timeRange);
    }

    protected PlaceTrigger(String id, String tag, PlaceID placeId, PlaceTriggerType placeTriggerType, TriggerStatus status, long triggeredTime, long expiredTime) throws TriggerBuildException {
        this(id, tag, placeId, placeTriggerType, status, triggeredTime, null, expiredTime);
    }

    protected PlaceTrigger(String id, String tag, PlaceID placeId, PlaceTriggerType placeTriggerType, TriggerStatus status, long triggeredTime, TimeRange timeRange, long expiredTime) throws TriggerBuildException {
        super(id, TriggerType.PLACE, tag, status, triggeredTime, expiredTime);

        init(placeId, placeTriggerType, timeRange);
    }

    /**
     * Type is checked before place, so a trigger lacking both reports PlaceTriggerMustHaveType.
     * The time range is not validated and may be null.
     */
    private void init(PlaceID placeId, PlaceTriggerType placeTriggerType, TimeRange timeRange) throws TriggerBuildException {
        m_placeId = placeId;
        m_placeTriggerType = placeTriggerType;

        if (m_placeTriggerType == null) {
            throw new TriggerBuildException(TriggerBuildExceptionType.PlaceTriggerMustHaveType);
        }

        if (m_placeId == null) {
            throw new TriggerBuildException(TriggerBuildExceptionType.PlaceTriggerMustHavePlace);
        }

        this.timeRange = timeRange;
    }

    /**
     * Moves the range start forward to the next 5-minute mark at least five minutes after now,
     * when that mark lies inside the range. Example: now 10:02:30 and range 10:00–11:00 give
     * laterTime 10:07:30, aligned to 10:10:00, so the range becomes 10:10–11:00. With range
     * 10:00–10:05 the mark is past the end, so the range becomes 10:02:30–10:05. With a range
     * starting at 12:00 nothing changes. Requires a non-null timeRange.
     */
    private void calculateTimeRangeNow(long now){
        int minutesToAdd = 5;
        long laterTime = now + TimeUnit.MINUTES.toMillis(minutesToAdd);
        laterTime = minutesAlignment(laterTime, minutesToAdd);

        // Aligning drops seconds, so this clamps the mark to never fall earlier than now.
        if (laterTime < now)
            laterTime = now;

        if (laterTime >= timeRange.getStart()) {
            long start;

            long end = timeRange.getEnd();
            if (laterTime < end) {
                start = laterTime;
            } else {
                start = now;
            }

            timeRange = new TimeRange(start, end);
        }
    }

    /**
     * Rounds the minute up to a multiple of minutesToAdd in the default time zone and zeroes
     * seconds and milliseconds. Example with 5: 10:07:42 has minute 7, and ceil(7/5)*5 = 10, so 3
     * minutes are added, giving 10:10:00. For 10:57:10 the target is 60, so Calendar.add rolls to
     * 11:00:00. 10:05:30 stays at minute 5 and becomes 10:05:00, slightly earlier than the input.
     */
    private long minutesAlignment(long timeStamp, long minutesToAdd){
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(timeStamp);

        int minute = calendar.get(Calendar.MINUTE);
        double actualMinutes = Math.ceil((double)minute / minutesToAdd) * minutesToAdd;
        calendar.add(Calendar.MINUTE, (int)(actualMinutes-minute));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    public PlaceID getPlaceId() {
        return m_placeId;
    }

    public PlaceTriggerType getPlaceTriggerType() {
        return m_placeTriggerType;
    }

    public TimeRange getTimeRange() {
        return timeRange;
    }

    /**
     * Compares against the system clock rather than ITSOTimeUtil; a trigger without a time range
     * is never overdue.
     */
    public boolean isTriggerOverdue() {
        long now = System.currentTimeMillis();
        return timeRange != null && timeRange.endsBeforeTime(now);
    }

    /**
     * Requires the exact same runtime class and equal base-trigger state, then compares place ID,
     * type and time range, treating two nulls as equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if (this == o) {
            equals = true;
        } else if (o != null && getClass() == o.getClass() && super.equals(o)) {
            PlaceTrigger that = (PlaceTrigger) o;

            equals = m_placeId != null ? m_placeId.equals(that.m_placeId) : that.m_placeId == null;
            equals = equals && m_placeTriggerType == that.m_placeTriggerType;
            if (timeRange != null) {
                equals = equals && timeRange.equals(that.timeRange);
            } else {
                equals = equals && that.timeRange == null;
            }
        }

        return equals;
    }

    /**
     * Combines the same fields that equals compares, so equal triggers hash alike.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (m_placeId != null ? m_placeId.hashCode() : 0);
        result = 31 * result + (m_placeTriggerType != null ? m_placeTriggerType.hashCode() : 0);
        result = 31 * result + (timeRange != null ? timeRange.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("PlaceTrigger{");
        sb.append(super.toString());
        sb.append("m_placeId=").append(m_placeId);
        sb.append(", m_placeTriggerType=").append(m_placeTriggerType);
        sb.append(", timeRange=").append(timeRange);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Reads the keys that objectToMap writes. A missing key leaves its field unchanged, and an
     * unknown trigger-type name makes valueOf throw IllegalArgumentException.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        super.initObjectFromMap(map);

        final Map<String, Object> placeIdMap = (Map<String, Object>)map.get("m_placeId");
        if (placeIdMap != null) {
            m_placeId = new PlaceID();
            m_placeId.initObjectFromMap(placeIdMap);
        }
        final String placeTriggerTypeString = (String)map.get("m_placeTriggerType");
        if (placeTriggerTypeString != null) {
            m_placeTriggerType = PlaceTriggerType.valueOf(placeTriggerTypeString);
        }
        final Map<String, Object> timeRangeMap = (Map<String, Object>)map.get("timeRange");
        if (timeRangeMap != null) {
            timeRange = new TimeRange();
            timeRange.initObjectFromMap(timeRangeMap);
        }
    }

    /**
     * Null fields are left out of the map rather than stored as null, matching the null checks in
     * initObjectFromMap.
     */
    @Override
    public Map<String, Object> objectToMap() {
        final Map<String, Object> oMap = super.objectToMap();
        if (m_placeId != null) {
            oMap.put("m_placeId", m_placeId.objectToMap());
        }
        if (m_placeTriggerType != null) {
            oMap.put("m_placeTriggerType", m_placeTriggerType.name());
        }
        if (timeRange != null) {
            oMap.put("timeRange", timeRange.objectToMap());
        }

        return oMap;
    }

    @Override
    public Long getRecurrenceInstanceEndTime() {
        if (timeRange!=null)
            return timeRange.getEnd();
        else
            return null;
    }

    @Override
    public Long getRecurrenceInstanceTime() {
        if (timeRange!=null)
            return timeRange.getStart();
        else
            return null;
    }

    /**
     * Having a time range is what makes a place trigger combined with time.
     */
    public boolean isCombinedPlaceTrigger(){
        return (timeRange!=null);
    }

    /**
     * True only for combined triggers whose range, per timeUtil.isAllDay, does not cover a whole
     * day.
     */
    public boolean isCombinedWithPartOfDayPlaceTrigger(ITSOTimeUtil timeUtil){
        return (isCombinedPlaceTrigger() && ! timeUtil.isAllDay(timeRange.getStart(),timeRange.getEnd()));
    }

    /**
     * Builds a LEAVE trigger for wherever the device is at build time; the place passed to the
     * superclass is null and is filled in by build.
     */
    public static class HereTriggerBuilder extends PlaceTriggerBuilder {

        public HereTriggerBuilder(){
            super(PlaceTriggerType.LEAVE, (TSOPlace) null );
        }

        @Override
        public PlaceTrigger build() throws TriggerBuildException {

            ILocationProvider locationProvider = ClassFactory.getInstance().resolve(ILocationProvider.class);
            ITSOTimeUtil timeUtil = ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
            PlaceTrigger placeTrigger;
            // The lock spans setting the shared static flag and constructing the trigger, so
            // another HereTriggerBuilder build cannot change the flag between the two.
            synchronized (PlaceTriggerBuilder.class) {
                // True only when a time range is set and its end lies in the future. It is passed
                // both to the location lookup and, through the static field, to the constructor's
                // choice of place source.
                if (super.getTimeRange() != null && timeUtil.timeIsInTheFuture(super.getTimeRange().getEnd())) {
                    isHereDateInFuture = true;
                } else {
                    isHereDateInFuture = false;
                }
                ResultData<PlaceResolutionResult> place = locationProvider.getCurrentPlace(isHereDateInFuture);
                // When the lookup fails, tsoPlace stays null and the constructor throws
                // PlaceTriggerMustHavePlace.
                if (place.isSuccess()) {
                    super.tsoPlace = place.getData().getCurrentPlace();
                    super.isInVip = place.getData().isInVIP();
                }

                placeTrigger =  new PlaceTrigger(this);
            }
            // Audit runs outside the lock, only after a trigger was built, with the VIP status
            // from the lookup, which stays false unless a lookup set it.
            PlaceTriggerUtils.audit(placeTrigger, super.isInVip);

            return placeTrigger;
        }
    }
    /**
     * Collects the type, place and optional time range. The place is resolved inside
     * PlaceTrigger's constructor, so build may write to the place repository.
     */
    public static class PlaceTriggerBuilder extends BaseTriggerBuilder<PlaceTriggerBuilder>{

        private PlaceTriggerType placeTriggerType;
        private TSOPlace tsoPlace;
        private TimeRange timeRange;
        private boolean isInVip;
        /**
         * Shared by every builder and read by the PlaceTrigger constructor; being static, its
         * value carries over between builds until HereTriggerBuilder sets it again.
         */
        public static boolean isHereDateInFuture = false;

        public PlaceTriggerBuilder(PlaceTriggerType placeTriggerType, TSOPlace tsoPlace) {
            super(TriggerType.PLACE);
            this.placeTriggerType = placeTriggerType;
            this.tsoPlace = tsoPlace;
            this.timeRange = null;
        }

        /**
         * Wraps a PlaceID in a TSOPlace that holds only that ID, so the constructor takes the ID
         * directly and never adds a place to the repository; a null ID leaves no place, and build
         * throws.
         */
        public PlaceTriggerBuilder(PlaceTriggerType placeTriggerType, PlaceID placeId) {
            super(TriggerType.PLACE);
            this.placeTriggerType = placeTriggerType;
            if (placeId != null) {
                this.tsoPlace = new TSOPlace(null, null, null, null, placeId, null, null, null, null, null, null, null, null, null, null, null, null);
            } else {
                this.tsoPlace = null;
            }
            this.timeRange = null;
        }

        public PlaceTriggerBuilder setTimeRange(TimeRange timeRange) {
            this.timeRange = timeRange;
            return this;
        }

        public PlaceTrigger build() throws TriggerBuildException {
            return new PlaceTrigger(this);
        }

        public PlaceTriggerType getPlaceTriggerType() {
            return placeTriggerType;
        }

        /**
         * Null when no place is set or the place has no ID yet.
         */
        public PlaceID getPlaceId() {
            return tsoPlace != null ? tsoPlace.getPlaceId() : null;
        }

        public TimeRange getTimeRange() {
            return timeRange;
        }
    }
}
