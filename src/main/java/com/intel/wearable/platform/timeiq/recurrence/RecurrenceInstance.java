/*
 * Models one occurrence of a recurrence: its start time, its position in the occurrence list, an
 * id and an optional time range. The object converts to and from a string-keyed map, delegating
 * the nested range to TimeRange's own mapping. equals and hashCode include the id, while isSame
 * ignores it, so two occurrences created separately with fresh random ids but the same time, index
 * and range are the same for isSame but not for equals.
 */
package com.intel.wearable.platform.timeiq.recurrence;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Class representing a recurrence instance.
 * Decorated with a timeRange.
 * For example: if the base time of the recurrence is 10.30.00 and every instance is 10 minutes long, then:<br>
 * time=10.30.00, timeRange=[10.30.00, 10.40.00].<br>
 * If timeRange is null, then nothing is expected in the range of the instance.
 */
public class RecurrenceInstance implements IMappable {
    //Each recurrence instance has a time, an id and its index in the instances list.
    // If timeRange == null then no time range is expected for this instance.
    long time;
    /**
     * Position in the list when the collection generated the occurrence; the collection keeps it
     * when occurrences are moved or earlier ones removed, so the values can have gaps.
     */
    int index;
    String id;
    TimeRange timeRange;

    public RecurrenceInstance() {
        // Placeholder with time and index -1 and no id, meant to be filled by initObjectFromMap.
        this(-1, -1, null, null);
    }

    public RecurrenceInstance(long time, int index, TimeRange timeRange) {
        // Each call gets a new random id, so two occurrences built with the same arguments are
        // never equal.
        this(time, index, UUID.randomUUID().toString(), timeRange);
    }

    public RecurrenceInstance(long time, int index, String timeUID, TimeRange timeRange) {
        this.time = time;
        this.index = index;
        this.id = timeUID;
        this.timeRange = timeRange;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RecurrenceInstance{");
        sb.append("id='").append(id).append('\'');
        sb.append(", time=").append(time);
        sb.append(", index=").append(index);
        sb.append(", timeRange=").append(timeRange);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecurrenceInstance that = (RecurrenceInstance) o;

        return time == that.time &&
                index == that.index &&
                (id != null ? id.equals(that.id) : that.id == null) &&
                (timeRange != null ? timeRange.equals(that.timeRange) : that.timeRange == null);

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (int) (time ^ (time >>> 32));
        result = 31 * result + index;
        result = 31 * result + (timeRange != null ? timeRange.hashCode() : 0);
        return result;
    }

    public long getTime() {
        return time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * A missing time or index keeps the current value, the id is always overwritten, even with
     * null, and the range is replaced only when the key is present.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> details) {
        Number number = (Number) details.get("time");
        if (number != null) {
            this.time = number.longValue();
        }
        number = (Number) details.get("index");
        if (number != null) {
            this.index = number.intValue();
        }
        this.id = (String) details.get("id");
        Map<String, Object> timeRangeMap = (Map<String, Object>) details.get("timeRange");
        if (timeRangeMap != null) {
            this.timeRange = new TimeRange();
            this.timeRange.initObjectFromMap(timeRangeMap);
        }
    }

    //  time;index;id;timeRange
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> mappedRecurrence = new HashMap<String, Object>();
        mappedRecurrence.put("time", this.time);
        mappedRecurrence.put("index", this.index);
        mappedRecurrence.put("id", this.id);
        if (this.timeRange != null) {
            mappedRecurrence.put("timeRange", this.timeRange.objectToMap());
        }
        return mappedRecurrence;
    }

    /**
     * Returns false for null; the time range is compared null-safely through Objects.equals.
     */
    public boolean isSame(RecurrenceInstance instance) {
        return instance != null &&
                this.time == instance.time &&
                this.index == instance.index &&
                Objects.equals(this.timeRange, instance.timeRange);
    }

    public TimeRange getTimeRange() {
        return this.timeRange;
    }
}
