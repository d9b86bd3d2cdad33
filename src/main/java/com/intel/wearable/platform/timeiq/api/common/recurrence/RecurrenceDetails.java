package com.intel.wearable.platform.timeiq.api.common.recurrence;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Recurring event details model
 */
public class RecurrenceDetails implements IMappable, IRecurrenceDetails,Serializable {


    // maximum recurrence set for recurring event
    public static final int MAX_NUMBER_OF_OCCURRENCES = 365;
    /**
     * Built instances use -1 for an unset endTime, numberOfOccurrences, recurInterval, dayOfMonth
     * or monthOfYear; the no-arg constructor leaves them at 0.
     */
    private long endTime;
    private int numberOfOccurrences;
    private boolean noEndDate;
    private RecurrenceType recurrenceType;

    // One recurrence units means every day, two means every second day etc
    private int recurInterval;

    // contain the days of week for weekly recurrence type
    private List<Integer> daysOfWeek;

    // in case of monthly occurrence , specifying the day of month the event should occur (ex. every 3rd October)
    // In case of dayOfWeek is specified, but a specific day of week in a month is required
    // the dayOfMonth will indicate which occurrence of that week is required (ex: every third Tuesday)
    private int dayOfMonth;

    // in case of yearly recurrence occurs, monthOfYear will specify the month of occurrence
    private int monthOfYear;


    //unique id for each recurring event
    private String id;

    /**
     * daysOfWeek stays null here, so objectToMap needs initObjectFromMap to run first.
     */
    public RecurrenceDetails() {

    }

    private RecurrenceDetails(RecurrenceDetailsBuilder builder) {
        this.endTime = builder.endTime;
        this.numberOfOccurrences = builder.numberOfOccurrences;
        this.noEndDate = builder.noEndDate;
        this.recurrenceType = builder.recurrenceType;
        this.recurInterval = builder.recurInterval;
        // Shares the builder's list without copying it; after daysOfWeek(...) it is a fixed-size
        // Arrays.asList view.
        this.daysOfWeek = builder.daysOfWeek;
        this.dayOfMonth = builder.dayOfMonth;
        this.monthOfYear = builder.monthOfYear;
        this.id = builder.id;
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
     * Compares the same fields as equals except id, so rules with different ids can match; a
     * null argument gives false.
     */
    public boolean isSameRule(RecurrenceDetails recurrenceDetails) {
        return recurrenceDetails != null
                && endTime == recurrenceDetails.endTime
                && numberOfOccurrences == recurrenceDetails.numberOfOccurrences
                && noEndDate == recurrenceDetails.noEndDate
                && recurInterval == recurrenceDetails.recurInterval
                && dayOfMonth == recurrenceDetails.dayOfMonth
                && monthOfYear == recurrenceDetails.monthOfYear
                && recurrenceType == recurrenceDetails.recurrenceType
                && (daysOfWeek != null ? daysOfWeek.equals(recurrenceDetails.daysOfWeek) : recurrenceDetails.daysOfWeek == null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof RecurrenceDetails) {
            RecurrenceDetails that = (RecurrenceDetails) o;
            // Lists are compared in order, so days [1, 3] differ from [3, 1].
            return endTime == that.endTime &&
                    numberOfOccurrences == that.numberOfOccurrences &&
                    noEndDate == that.noEndDate &&
                    recurInterval == that.recurInterval &&
                    dayOfMonth == that.dayOfMonth &&
                    monthOfYear == that.monthOfYear &&
                    recurrenceType == that.recurrenceType &&
                    (daysOfWeek != null ? daysOfWeek.equals(that.daysOfWeek) : that.daysOfWeek == null) &&
                    (id != null ? id.equals(that.id) : that.id == null);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds the long like Long.hashCode; for example, endTime -1 gives 0 at this step.
        int result = (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + numberOfOccurrences;
        result = 31 * result + (noEndDate ? 1 : 0);
        result = 31 * result + (recurrenceType != null ? recurrenceType.hashCode() : 0);
        result = 31 * result + recurInterval;
        result = 31 * result + (daysOfWeek != null ? daysOfWeek.hashCode() : 0);
        result = 31 * result + dayOfMonth;
        result = 31 * result + monthOfYear;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }


    private static final String END_TIME = "endTime";
    private static final String NUMBER_OF_OCCURRENCES = "numberOfOccurrences";
    private static final String NO_END_DATE = "noEndDate";
    private static final String RECURRENCE_TYPE = "recurrenceType";
    private static final String RECUR_INTERVAL = "recurInterval";
    private static final String DAYS_OF_WEEK = "daysOfWeek";
    private static final String DAY_OF_MONTH = "dayOfMonth";
    private static final String MONTH_OF_YEAR = "monthOfYear";
    private static final String ID = "id";




    @Override
    public void initObjectFromMap(Map<String, Object> objectAsMap) {
        if (objectAsMap != null) {
            // The id is overwritten even when the key is absent, leaving it null.
            id = (String) objectAsMap.get(ID);


            // Read as Number so that Integer, Long or Double values are all accepted; an absent
            // key keeps the current value.
            Number endTimeValue = (Number) objectAsMap.get(END_TIME);
            if (endTimeValue != null) {
                endTime = endTimeValue.longValue();
            }

            Number numberOfOccurrencesValue = (Number) objectAsMap.get(NUMBER_OF_OCCURRENCES);
            if (numberOfOccurrencesValue != null) {
                numberOfOccurrences = numberOfOccurrencesValue.intValue();
            }

            // Required: a missing entry throws NullPointerException on unboxing, and a non-Boolean
            // value throws ClassCastException.
            noEndDate = (Boolean) objectAsMap.get(NO_END_DATE);

            // Required: valueOf throws NullPointerException on a missing entry and
            // IllegalArgumentException on an unknown name.
            recurrenceType = RecurrenceType.valueOf((String) objectAsMap.get(RECURRENCE_TYPE));

            Number recurIntervalValue = (Number) objectAsMap.get(RECUR_INTERVAL);
            if (recurIntervalValue != null) {
                recurInterval = recurIntervalValue.intValue();
            }


            // Always replaced with a new list, so an absent key yields an empty list, not null;
            // intValue truncates, so 2.9 becomes 2.
            daysOfWeek = new ArrayList<>();
            List<Number> daysOfWeekList = (List<Number>) objectAsMap.get(DAYS_OF_WEEK);
            if (daysOfWeekList != null) {
                for (Number daysOfWeekItem : daysOfWeekList) {
                    daysOfWeek.add(daysOfWeekItem.intValue());
                }
            }

            Number dayOfMonthValue = (Number) objectAsMap.get(DAY_OF_MONTH);
            if (dayOfMonthValue != null) {
                dayOfMonth = dayOfMonthValue.intValue();
            }

            Number monthOfYearValue = (Number) objectAsMap.get(MONTH_OF_YEAR);
            if (monthOfYearValue != null) {
                monthOfYear = monthOfYearValue.intValue();
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {

        Map<String, Object> map = new HashMap<>();
        // Primitives autobox, so endTime is stored as Long and the int fields as Integer; reading
        // back goes through Number.
        map.put(END_TIME, endTime);

        map.put(NUMBER_OF_OCCURRENCES, numberOfOccurrences);
        map.put(NO_END_DATE, noEndDate);
        // The enum does not override toString, so this writes the constant name that valueOf
        // expects.
        if (recurrenceType != null)
            map.put(RECURRENCE_TYPE, recurrenceType.toString());
        map.put(RECUR_INTERVAL, recurInterval);

        // Copies the list so the map never shares daysOfWeek with this object.
        List<Integer> daysOfWeekList = new ArrayList<>();
        for (Integer item : daysOfWeek) {
            daysOfWeekList.add(item);
        }

        map.put(DAYS_OF_WEEK, daysOfWeekList);
        map.put(DAY_OF_MONTH, dayOfMonth);
        map.put(MONTH_OF_YEAR, monthOfYear);
        // The id is written even when null, so the key is present with a null value.
        map.put(ID, id);

        return map;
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
        sb.append(", id='").append(id).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Builds with -1 for unset numeric fields; build() does no checks across fields.
     */
    public static class RecurrenceDetailsBuilder {

        // -1 means no end time stated
        private long endTime = -1;
        // -1 means no numberOfOccurrences stated
        private int numberOfOccurrences = -1;


        private boolean noEndDate;
        private RecurrenceType recurrenceType;

        // One recurrence units means every day, two means every second day etc
        private int recurInterval = -1;

        // contain the days of week for weekly recurrence type
        private List<Integer> daysOfWeek = new ArrayList<>();

        // in case of monthly occurrence , specifying the day of month the event should occur (ex. every 3rd October)
        // In case of dayOfWeek is specified, but a specific day of week in a month is required
        // the dayOfMonth will indicate which occurrence of that week is required (ex: every third Tuesday)
        private int dayOfMonth = -1;

        // in case of yearly recurrence occurs, monthOfYear will specify the month of occurrence
        private int monthOfYear = -1;

        //unique id for each recurring event
        private String id;

        /**
         * Keeps the original's id and shares its daysOfWeek list, so building without changes
         * gives an equal object.
         */
        public RecurrenceDetailsBuilder(RecurrenceDetails original) {
            endTime = original.getEndTime();
            numberOfOccurrences = original.getNumberOfOccurrences();
            noEndDate = original.isNoEndDate();
            recurrenceType = original.getRecurrenceType();
            recurInterval = original.getRecurInterval();
            daysOfWeek = original.getDaysOfWeek();
            dayOfMonth = original.getDayOfMonth();
            monthOfYear = original.getMonthOfYear();
            id = original.getId();
        }

        /**
         * Starts with interval 1, no end date and a random UUID id, so two builders with the same
         * settings build unequal objects unless id(...) is set.
         */
        public RecurrenceDetailsBuilder(RecurrenceType recurrenceType) {
            this.recurrenceType = recurrenceType;
            this.recurInterval = 1;
            this.noEndDate = true;
            id = UUID.randomUUID().toString();
        }


        public RecurrenceDetailsBuilder noEndDate(boolean noEndDate) {
            this.noEndDate = noEndDate;

            return this;
        }


        public RecurrenceDetailsBuilder recurInterval(int recurInterval) {
            this.recurInterval = recurInterval;
            return this;
        }

        /**
         * Arrays.asList gives a fixed-size view backed by the array; passing an existing Integer[]
         * shares it, and no arguments gives an empty list.
         */
        public RecurrenceDetailsBuilder daysOfWeek(Integer... daysOfWeek) {
            this.daysOfWeek = Arrays.asList(daysOfWeek);
            return this;
        }


        public RecurrenceDetailsBuilder dayOfMonth(int dayOfMonth) {
            this.dayOfMonth = dayOfMonth;
            return this;
        }

        public RecurrenceDetailsBuilder monthOfYear(int monthOfYear) {
            this.monthOfYear = monthOfYear;
            return this;
        }

        /**
         * Clears noEndDate; a later call to noEndDate(true) sets it again without resetting
         * endTime, so call order matters.
         */
        public RecurrenceDetailsBuilder endTime(long endTime) {
            this.endTime = endTime;
            this.noEndDate = false;
            return this;
        }

        /**
         * Only the upper bound is checked: 365 passes, 366 throws, and zero or negative values are
         * accepted.
         */
        public RecurrenceDetailsBuilder numberOfOccurrences(int numberOfOccurrences) {
            if (numberOfOccurrences > MAX_NUMBER_OF_OCCURRENCES) {
                throw new RuntimeException("max number of occurrences is : " + MAX_NUMBER_OF_OCCURRENCES);
            }
            this.numberOfOccurrences = numberOfOccurrences;
            this.noEndDate = false;
            return this;
        }

        public RecurrenceDetailsBuilder id(String id) {
            this.id = id;
            return this;
        }

        public RecurrenceDetails build() {
            return new RecurrenceDetails(this);
        }


    }
}
