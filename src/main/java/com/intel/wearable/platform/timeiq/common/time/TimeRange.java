/*
 * Holds a span between two epoch-millisecond timestamps, with both ends inclusive, and offers
 * tests against points and other spans, merging, intersection, and conversion to and from a map
 * keyed "start" and "end". Nothing checks that start is at or before end. Only initObjectFromMap
 * changes an existing instance. Merge and intersect return new objects and leave both inputs
 * untouched.
 */
package com.intel.wearable.platform.timeiq.common.time;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TimeRange implements IMappable, Serializable {
    private long start;
    private long end;

    /**
     * Leaves both ends at 0 until initObjectFromMap fills them from a map.
     */
    public TimeRange()
    {

    }

    /**
     * Builds a zero-length range at a single instant, so getRange is 0 and contains is true only
     * for pStart.
     */
    public TimeRange(long pStart) {
        this.start = pStart;
        this.end = pStart;
    }

    public TimeRange(long pStart, long pEnd) {
        this.start = pStart;
        this.end = pEnd;
    }

    public TimeRange(TimeRange pOriginal) {
        this.start = pOriginal.start;
        this.end = pOriginal.end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    /**
     * Gives the length in milliseconds, which is negative if end comes before start.
     */
    public long getRange() {
        return end - start;
    }

    /**
     * Returns the smallest span that covers both ranges and fills any gap between them: [10,20]
     * merged with [30,40] gives [10,40]. A null argument throws NullPointerException when its
     * fields are read.
     */
    public TimeRange merge(TimeRange pOtherRange) {
        long start = Math.min(this.start, pOtherRange.start);
        long end = Math.max(this.end, pOtherRange.end);
        return new TimeRange(start, end);
    }

    public boolean isWithIn(long pTimestamp) {
        return (pTimestamp >= start) && (pTimestamp <= end);
    }

    public boolean overlaps(TimeRange pOtherRange) {

        if (pOtherRange == null)
            return false;

        // Uses strict comparisons, so ranges that only touch, like [10,20] and [20,30], do not
        // overlap. The second clause makes identical ranges overlap even when they have zero
        // length, like [5,5] with [5,5].
        return ((start < pOtherRange.end && end > pOtherRange.start) || (start == pOtherRange.start && end == pOtherRange.end));
    }

    /**
     * Requires no minimum length, so touching ranges yield a zero-length range. Only disjoint
     * ranges or a null argument give null.
     */
    public TimeRange intersect(TimeRange pOtherRange) {
        return intersect(pOtherRange, 0);
    }

    public boolean endsBeforeOtherStart(TimeRange pOtherRange) {
        if (pOtherRange == null)
            return false;

        return end < pOtherRange.start;
    }

    /**
     * Takes the later start and the earlier end. For [10,30] and [20,50] that is [20,30], length
     * 10. With pRequiredIntersectedTime 15 the result is null. Disjoint ranges give a negative
     * length and so also return null.
     */
    public TimeRange intersect(TimeRange pOtherRange, long pRequiredIntersectedTime) {
        TimeRange overlap = null;
        if (pOtherRange != null) {
            long overlapStart = Math.max(start, pOtherRange.start);
            long overlapEnd = Math.min(end, pOtherRange.end);
            if (overlapEnd - overlapStart >= pRequiredIntersectedTime) {
                overlap = new TimeRange(overlapStart, overlapEnd);
            }
        }
        return overlap;

    }

    public boolean endsBeforeTime(long pEnd) {
        return end < pEnd;
    }

    public boolean endsAtTime(long pEnd) {
        return end == pEnd;
    }

    public boolean contains(long pTimePoint) {
        return (start <= pTimePoint) && (pTimePoint <= end);
    }

    /**
     * Both endpoints must fall inside this range, with the ends inclusive. A null argument gives
     * false instead of throwing.
     */
    public boolean contains(TimeRange OtherRangeToCheck) {
        if (OtherRangeToCheck != null)
            return contains(OtherRangeToCheck.getStart()) && contains(OtherRangeToCheck.getEnd());
        else
            return false;
    }

    @Override
    public String toString() {
        return toString(new SimpleDateFormat("HH:mm"));
    }

    public String toStringEx() {
        return toString(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
    }

    /**
     * Renders both ends in the formatter's own time zone, followed by the raw millisecond values.
     */
    public String toString(SimpleDateFormat pFormatter) {
        return String.format("%s - %s (%d - %d",
                pFormatter.format(new Date(start)).toString(),
                pFormatter.format(new Date(end)).toString(),
                start,
                end);
    }

    @Override
    public boolean equals(Object o) {
        boolean retVal = true;
        if (this == o) retVal = true;
        else if ((o == null) || (getClass() != o.getClass())) retVal = false;
        else {
            TimeRange timeRange = (TimeRange)o;

            if (start != timeRange.start) retVal = false;
            else if (end != timeRange.end) retVal = false;
        }

        return retVal;
    }

    @Override
    public int hashCode() {
        // Folds each 64-bit value into an int the same way Long.hashCode does. It uses the same
        // two fields as equals, so equal ranges hash alike.
        int result = (int)(start ^ (start >>> 32));
        result = 31 * result + (int)(end ^ (end >>> 32));
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> pDBMap) {

        // A missing key leaves that end unchanged. Any Number is accepted and narrowed with
        // longValue, and a non-Number value throws ClassCastException.
        Number timer = (Number)pDBMap.get("start");
        if (timer != null) {
            this.start = timer.longValue();
        }
        timer = (Number)pDBMap.get("end");
        if (timer != null) {
            this.end = timer.longValue();
        }

    }

    @Override
    public Map<String, Object> objectToMap() {

        Map<String, Object> retVal = new HashMap<>();
        retVal.put("start", start);
        retVal.put("end", end);
        return retVal;
    }
}
