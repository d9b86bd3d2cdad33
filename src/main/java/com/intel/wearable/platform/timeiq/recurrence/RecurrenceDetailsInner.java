/*
 * Holds one recurrence rule (type, interval, days of week, day of month, month of year, and either
 * an end time, an occurrence count or no end) together with a base time and a map of
 * per-occurrence time changes. It can be filled from a public RecurrenceDetails, from the nested
 * builder, or from a string-keyed map through initObjectFromMap, and objectToMap writes that map
 * back, splitting the change map into two parallel lists. createRecurrenceDetails goes the other
 * way, copying the rule fields into a RecurrenceDetails builder. updateInstance records that the
 * occurrence at one time moves to another time, or is deleted when the new time is
 * REMOVED_INSTANCE, which RecurrenceInstancesCollection applies when it expands the rule.
 */
package com.intel.wearable.platform.timeiq.recurrence;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.common.recurrence.IRecurrenceDetails;
import com.intel.wearable.platform.timeiq.api.common.recurrence.RecurrenceDetails;
import com.intel.wearable.platform.timeiq.api.common.recurrence.RecurrenceType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RecurrenceDetailsInner implements IMappable, IRecurrenceDetailsInner, Serializable {

    /**
     * Upper bound enforced by the builder's numberOfOccurrences: 365 is accepted, 366 throws.
     */
    public static final int MAX_NUMBER_OF_OCCURRENCES = 365;
    /**
     * Value stored in instanceChangesMap to mark an occurrence as deleted;
     * RecurrenceInstancesCollection.addTimeException removes the instance when it sees it.
     */
    public static final Long REMOVED_INSTANCE = 0L;
    private long endTime;
    private int numberOfOccurrences;
    private boolean noEndDate;
    private RecurrenceType recurrenceType;
    private int recurInterval;
    private List<Integer> daysOfWeek;
    private int dayOfMonth;
    private int monthOfYear;
    /**
     * Stays 0 when built from a RecurrenceDetails, because that constructor does not set it; the
     * builder starts it at -1.
     */
    private long baseTime;
    private String id;
    /**
     * Key is the original occurrence time and value is its new time or REMOVED_INSTANCE; stays
     * null until updateInstance, the builder or a map with exceptions supplies one.
     */
    private Map<Long, Long> instanceChangesMap;

    public RecurrenceDetailsInner() {
    }

    /**
     * Only the public rule fields are copied, so baseTime stays 0 and instanceChangesMap stays
     * null.
     */
    public RecurrenceDetailsInner(RecurrenceDetails recurrenceDetails) {
        this.id = recurrenceDetails.getId();
        this.endTime = recurrenceDetails.getEndTime();
        this.numberOfOccurrences = recurrenceDetails.getNumberOfOccurrences();
        this.noEndDate = recurrenceDetails.isNoEndDate();
        this.recurrenceType = recurrenceDetails.getRecurrenceType();
        this.recurInterval = recurrenceDetails.getRecurInterval();
        this.daysOfWeek = recurrenceDetails.getDaysOfWeek();
        this.dayOfMonth = recurrenceDetails.getDayOfMonth();
        this.monthOfYear = recurrenceDetails.getMonthOfYear();
    }

    /**
     * Unset builder fields come through as the builder's defaults, for example -1 for dayOfMonth
     * or baseTime.
     */
    public RecurrenceDetailsInner(RecurrenceDetailsInnerBuilder recurrenceDetailsBuilder) {
        this.endTime = recurrenceDetailsBuilder.endTime;
        this.numberOfOccurrences = recurrenceDetailsBuilder.numberOfOccurrences;
        this.noEndDate = recurrenceDetailsBuilder.noEndDate;
        this.recurrenceType = recurrenceDetailsBuilder.recurrenceType;
        this.recurInterval = recurrenceDetailsBuilder.recurInterval;
        this.daysOfWeek = recurrenceDetailsBuilder.daysOfWeek;
        this.dayOfMonth = recurrenceDetailsBuilder.dayOfMonth;
        this.monthOfYear = recurrenceDetailsBuilder.monthOfYear;
        this.baseTime = recurrenceDetailsBuilder.baseTime;
        this.id = recurrenceDetailsBuilder.id;
        this.instanceChangesMap = recurrenceDetailsBuilder.instanceChangesMap;
    }


    /**
     * setBaseData copies id, end time, count, interval and calendar fields; noEndDate, baseTime
     * and the change map are not passed to the public object.
     */
    @Override
    public IRecurrenceDetails createRecurrenceDetails() {
        RecurrenceDetails.RecurrenceDetailsBuilder builder = new RecurrenceDetails.RecurrenceDetailsBuilder(getRecurrenceType());
        setBaseData(builder);
        return builder.build();
    }

    public long getEndTime() {
        return endTime;
    }

    public int getNumberOfOccurrences() {
        return numberOfOccurrences;
    }

    public boolean isNoEndDate() {
        return noEndDate;
    }

    public RecurrenceType getRecurrenceType() {
        return recurrenceType;
    }

    public int getRecurInterval() {
        return recurInterval;
    }

    public List<Integer> getDaysOfWeek() {
        return daysOfWeek;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public int getMonthOfYear() {
        return monthOfYear;
    }


    @Override
    public String getId() {
        return id;
    }

    /**
     * The change map is created lazily as a ConcurrentHashMap, which rejects null keys and values;
     * a map supplied by the builder is used as given. A later call for the same original time
     * replaces the earlier target, so updateInstance(100L, 150L) then updateInstance(100L, 0L)
     * leaves 100 marked as removed.
     */
    public void updateInstance(Long timeToUpdate, Long timeToUpdateTo) {
        if (this.instanceChangesMap == null) {
            this.instanceChangesMap = new ConcurrentHashMap<>();
        }
        this.instanceChangesMap.remove(timeToUpdate);
        this.instanceChangesMap.put(timeToUpdate, timeToUpdateTo);
    }

    public Map<Long, Long> getInstanceChangesMap() {
        return instanceChangesMap;
    }

    public long getBaseTime() {
        return baseTime;
    }

    /**
     * Compares every field that equals compares except instanceChangesMap, so two rules differing
     * only in per-occurrence edits count as the same rule.
     */
    public boolean isSameRule(RecurrenceDetailsInner otherRecurrenceDetails) {
        return otherRecurrenceDetails != null &&
                endTime == otherRecurrenceDetails.endTime &&
                numberOfOccurrences == otherRecurrenceDetails.numberOfOccurrences &&
                noEndDate == otherRecurrenceDetails.noEndDate &&
                recurInterval == otherRecurrenceDetails.recurInterval &&
                dayOfMonth == otherRecurrenceDetails.dayOfMonth &&
                monthOfYear == otherRecurrenceDetails.monthOfYear &&
                recurrenceType == otherRecurrenceDetails.recurrenceType &&
                baseTime == otherRecurrenceDetails.baseTime &&
                (daysOfWeek != null ? daysOfWeek.equals(otherRecurrenceDetails.daysOfWeek) : otherRecurrenceDetails.daysOfWeek == null) &&
                (id != null ? id.equals(otherRecurrenceDetails.id) : otherRecurrenceDetails.id == null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RecurrenceDetailsInner)) return false;

        RecurrenceDetailsInner that = (RecurrenceDetailsInner) o;

        return endTime == that.endTime &&
                numberOfOccurrences == that.numberOfOccurrences &&
                noEndDate == that.noEndDate &&
                recurInterval == that.recurInterval &&
                dayOfMonth == that.dayOfMonth &&
                monthOfYear == that.monthOfYear &&
                recurrenceType == that.recurrenceType &&
                baseTime == that.baseTime &&
                (daysOfWeek != null ? daysOfWeek.equals(that.daysOfWeek) : that.daysOfWeek == null) &&
                (id != null ? id.equals(that.id) : that.id == null) &&
                (instanceChangesMap != null ? instanceChangesMap.equals(that.instanceChangesMap) : that.instanceChangesMap == null);

    }

    /**
     * Uses the same fields as equals, including the change map, so equal objects get equal hashes.
     */
    @Override
    public int hashCode() {
        // Folds the 64-bit time into an int by XOR-ing its high and low halves.
        int result = (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + numberOfOccurrences;
        result = 31 * result + (noEndDate ? 1 : 0);
        result = 31 * result + (recurrenceType != null ? recurrenceType.hashCode() : 0);
        result = 31 * result + recurInterval;
        result = 31 * result + (daysOfWeek != null ? daysOfWeek.hashCode() : 0);
        result = 31 * result + dayOfMonth;
        result = 31 * result + monthOfYear;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (instanceChangesMap != null ? instanceChangesMap.hashCode() : 0);
        result = 31 * result + (int) (baseTime ^ (baseTime >>> 32));

        return result;
    }

    /**
     * Numbers are read as any Number and narrowed, so Integer, Long or Double values all work; a
     * missing numeric key leaves the current field value. noEndDate and recurrenceType must be
     * present: unboxing a missing Boolean, or Enum.valueOf with a null name, throws
     * NullPointerException.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> details) {
        if (details != null) {
            this.id = (String) details.get("id");
            Number number = (Number) details.get("endTime");
            if (number != null) {
                this.endTime = number.longValue();
            }
            number = (Number) details.get("numberOfOccurrences");
            if (number != null) {
                this.numberOfOccurrences = number.intValue();
            }
            this.noEndDate = (Boolean) details.get("noEndDate");
            this.recurrenceType = RecurrenceType.valueOf((String) details.get("recurrenceType"));

            number = (Number) details.get("recurInterval");
            if (number != null) {
                this.recurInterval = number.intValue();
            }
            // daysOfWeek is always replaced by a new list, left empty when the key is missing.
            this.daysOfWeek = new ArrayList<>();
            List<Number> days = (List<Number>) details.get("daysOfWeek");
            if (days != null) {
                for (Number day : days) {
                    this.daysOfWeek.add(day.intValue());
                }
            }

            number = (Number) details.get("dayOfMonth");
            if (number != null) {
                this.dayOfMonth = number.intValue();
            }
            number = (Number) details.get("monthOfYear");
            if (number != null) {
                this.monthOfYear = number.intValue();
            }
            number = (Number) details.get("baseTime");
            if (number != null) {
                this.baseTime = number.longValue();
            }
            //create map from two arrays (keys & values)
            ArrayList<Number> exceptionsMapKeys = (ArrayList<Number>) details.get("exceptionsMapKeys");
            ArrayList<Number> exceptionsMapVals = (ArrayList<Number>) details.get("exceptionsMapVals");
            // The change map is rebuilt only when both lists exist, have the same length and are
            // not empty; otherwise the current field is left as it was. Keys [100, 200] with
            // values [150, 0] give {100=150, 200=0}, the second entry marking a removal.
            if (exceptionsMapKeys != null && exceptionsMapVals != null && exceptionsMapKeys.size() == exceptionsMapVals.size() &&
                    !exceptionsMapKeys.isEmpty()) {
                this.instanceChangesMap = new ConcurrentHashMap<>();
                // Locks on the map object, the same lock objectToMap takes while splitting it.
                synchronized (this.instanceChangesMap) {
                    for (int i = 0; i < exceptionsMapKeys.size(); i++) {
                        this.instanceChangesMap.put(exceptionsMapKeys.get(i).longValue(), exceptionsMapVals.get(i).longValue());
                    }
                }
            }

        }
    }

    /**
     * Times and counts are stored boxed as Long and Integer; the change map is written only when
     * it is not null, and daysOfWeek must not be null because it is iterated.
     */
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> mappedRecurrence = new HashMap<String, Object>();

        mappedRecurrence.put("endTime", this.endTime);
        mappedRecurrence.put("numberOfOccurrences", this.numberOfOccurrences);
        mappedRecurrence.put("noEndDate", this.noEndDate);
        if (this.recurrenceType != null) {
            mappedRecurrence.put("recurrenceType", this.recurrenceType.toString());
        }
        mappedRecurrence.put("recurInterval", this.recurInterval);
        //convert daysOfWeek to List<Object> so that it could be serialized correctly.
        List<Object> daysOfWeekAsObject = new ArrayList<Object>();
        for (Integer dayOfWeek : this.daysOfWeek) {
            daysOfWeekAsObject.add(dayOfWeek);
        }

        mappedRecurrence.put("daysOfWeek", daysOfWeekAsObject);
        mappedRecurrence.put("dayOfMonth", this.dayOfMonth);
        mappedRecurrence.put("monthOfYear", this.monthOfYear);
        mappedRecurrence.put("id", this.id);
        mappedRecurrence.put("baseTime", this.baseTime);
        if (this.instanceChangesMap != null) {
            // Holding the lock while splitting keeps the two lists paired, so index i of the keys
            // and values lists describes one entry, as initObjectFromMap expects.
            synchronized (this.instanceChangesMap) {
                //split map into two arrays (keys & values)
                ArrayList<Long> keysArray = new ArrayList<>();
                ArrayList<Long> valsArray = new ArrayList<>();
                for (Long mapKey : this.instanceChangesMap.keySet()) {
                    Long mapVal = this.instanceChangesMap.get(mapKey);
                    keysArray.add(mapKey);
                    valsArray.add(mapVal);
                }
                mappedRecurrence.put("exceptionsMapKeys", keysArray);
                mappedRecurrence.put("exceptionsMapVals", valsArray);
            }
        }
        return mappedRecurrence;
    }

    /**
     * Turns daysOfWeek into an Integer array for the builder's varargs method, so daysOfWeek must
     * not be null here.
     */
    protected void setBaseData(RecurrenceDetails.RecurrenceDetailsBuilder b) {
        b.id(this.getId());
        b.endTime(this.getEndTime());
        b.numberOfOccurrences(this.getNumberOfOccurrences());
        b.recurInterval(this.getRecurInterval());
        b.daysOfWeek(this.getDaysOfWeek().toArray(new Integer[this.getDaysOfWeek().size()]));
        b.dayOfMonth(this.getDayOfMonth());
        b.monthOfYear(this.getMonthOfYear());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RecurrenceDetails{");
        sb.append("endTime=").append(endTime);
        sb.append(", numberOfOccurrences=").append(numberOfOccurrences);
        sb.append(", noEndDate=").append(noEndDate);
        sb.append(", recurrenceType=").append(recurrenceType);
        sb.append(", recurInterval=").append(recurInterval);
        sb.append(", daysOfWeek=").append(daysOfWeek);
        sb.append(", dayOfMonth=").append(dayOfMonth);
        sb.append(", monthOfYear=").append(monthOfYear);
        sb.append(", baseTime=").append(baseTime);
        sb.append(", id='").append(id).append('\'');
        sb.append(", instanceChangesMap=").append(instanceChangesMap);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Numeric fields start at -1 and daysOfWeek starts empty unless a constructor or setter
     * changes them.
     */
    public static class RecurrenceDetailsInnerBuilder {
        private long endTime = -1;
        private int numberOfOccurrences = -1;
        private boolean noEndDate;
        private RecurrenceType recurrenceType;
        private int recurInterval = -1;
        private List<Integer> daysOfWeek = new ArrayList<>();
        private int dayOfMonth = -1;
        private int monthOfYear = -1;
        private String id;
        private long baseTime = -1;
        private Map<Long, Long> instanceChangesMap;

        /**
         * Copies only the public rule fields, so baseTime stays -1 and no change map is set.
         */
        public RecurrenceDetailsInnerBuilder(RecurrenceDetails recurrenceDetails) {
            this.endTime = recurrenceDetails.getEndTime();
            this.numberOfOccurrences = recurrenceDetails.getNumberOfOccurrences();
            this.noEndDate = recurrenceDetails.isNoEndDate();
            this.recurrenceType = recurrenceDetails.getRecurrenceType();
            this.recurInterval = recurrenceDetails.getRecurInterval();
            this.daysOfWeek = recurrenceDetails.getDaysOfWeek();
            this.dayOfMonth = recurrenceDetails.getDayOfMonth();
            this.monthOfYear = recurrenceDetails.getMonthOfYear();
            this.id = recurrenceDetails.getId();
        }

        /**
         * Starts a new open-ended rule with interval 1 and a random UUID id; other numeric fields
         * stay -1.
         */
        public RecurrenceDetailsInnerBuilder(RecurrenceType recurrenceType) {
            this.recurrenceType = recurrenceType;
            this.recurInterval = 1; //Default recurrence interval is 1 (every 1 month, every 1 week).
            this.noEndDate = true;
            this.id = UUID.randomUUID().toString();
        }

        /**
         * The change map is taken by reference, so updateInstance on the built copy also changes
         * the source object's map.
         */
        public RecurrenceDetailsInnerBuilder(RecurrenceDetailsInner recurrenceDetails) {
            this.endTime = recurrenceDetails.getEndTime();
            this.numberOfOccurrences = recurrenceDetails.getNumberOfOccurrences();
            this.noEndDate = recurrenceDetails.isNoEndDate();
            this.recurrenceType = recurrenceDetails.getRecurrenceType();
            this.recurInterval = recurrenceDetails.getRecurInterval();
            this.daysOfWeek = recurrenceDetails.getDaysOfWeek();
            this.dayOfMonth = recurrenceDetails.getDayOfMonth();
            this.monthOfYear = recurrenceDetails.getMonthOfYear();
            this.id = recurrenceDetails.getId();
            this.baseTime = recurrenceDetails.getBaseTime();
            this.instanceChangesMap = recurrenceDetails.getInstanceChangesMap();
        }

        public RecurrenceDetailsInnerBuilder noEndDate(boolean noEndDate) {
            this.noEndDate = noEndDate;
            return this;
        }

        public RecurrenceDetailsInnerBuilder recurInterval(int recurInterval) {
            this.recurInterval = recurInterval;
            return this;
        }

        public RecurrenceDetailsInnerBuilder daysOfWeek(Integer... daysOfWeek) {
            // Arrays.asList gives a fixed-size list backed by the argument array.
            this.daysOfWeek = Arrays.asList(daysOfWeek);
            return this;
        }

        public RecurrenceDetailsInnerBuilder dayOfMonth(int dayOfMonth) {
            this.dayOfMonth = dayOfMonth;
            return this;
        }

        public RecurrenceDetailsInnerBuilder monthOfYear(int monthOfYear) {
            this.monthOfYear = monthOfYear;
            return this;
        }

        /**
         * Setting an end time clears noEndDate; calling noEndDate(true) afterwards sets it again,
         * so call order matters.
         */
        public RecurrenceDetailsInnerBuilder endTime(long endTime) {
            this.endTime = endTime;
            this.noEndDate = false;
            return this;
        }

        public RecurrenceDetailsInnerBuilder numberOfOccurrences(int numberOfOccurrences) {
            // Only the upper bound is checked; zero or negative counts are stored as given.
            if (numberOfOccurrences > MAX_NUMBER_OF_OCCURRENCES) {
                throw new RuntimeException("max number of occurrences is : " + MAX_NUMBER_OF_OCCURRENCES);
            }
            this.numberOfOccurrences = numberOfOccurrences;
            this.noEndDate = false;
            return this;
        }

        public RecurrenceDetailsInnerBuilder id(String id) {
            this.id = id;
            return this;
        }

        public RecurrenceDetailsInnerBuilder instanceChangesMap(Map<Long, Long> instanceChangesMap) {
            // Wraps the given map in a synchronized view; a null map makes
            // Collections.synchronizedMap throw NullPointerException.
            this.instanceChangesMap = Collections.synchronizedMap(instanceChangesMap);
            return this;
        }

        public RecurrenceDetailsInnerBuilder baseTime(long baseTime) {
            this.baseTime = baseTime;
            return this;
        }

        public RecurrenceDetailsInner build() {
            return new RecurrenceDetailsInner(this);
        }


    }

}
