/*
 * Bundles a place trigger, a place, a day of the year, a time range type, a combined insight type,
 * a reminder and a nullable boxed time into one object. Its fields are package-private and not
 * final, so code in the same package can change them after construction.
 */
package com.intel.wearable.platform.timeiq.insights.dataObjects;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.common.time.TimeRangeType;

public class CombinedHeadsUpInsightDataObject {
    PlaceTrigger placeTrigger;
    TSOPlace place;
    int dayOfYearForTimeTrigger;
    TimeRangeType timeRangeType;
    CombinedTriggerInsightType combinedTriggerInsightType;
    IReminder reminder;
    /**
     * Boxed Long, so it may be null; a caller that unboxes a null value gets a
     * NullPointerException.
     */
    Long timeToSuggestBe;

    public CombinedHeadsUpInsightDataObject(PlaceTrigger placeTrigger, TSOPlace place, int dayOfYearForTimeTrigger, TimeRangeType timeRangeType,
                                            CombinedTriggerInsightType combinedTriggerInsightType, IReminder reminder,
                                            Long timeToSuggestBe) {
        this.placeTrigger = placeTrigger;
        this.place = place;
        this.dayOfYearForTimeTrigger = dayOfYearForTimeTrigger;
        this.timeRangeType = timeRangeType;
        this.combinedTriggerInsightType = combinedTriggerInsightType;
        this.reminder = reminder;
        this.timeToSuggestBe = timeToSuggestBe;
    }

    public PlaceTrigger getPlaceTrigger() {
        return placeTrigger;
    }

    public TSOPlace getPlace() {
        return place;
    }

    public int getDayOfYearForTimeTrigger() {
        return dayOfYearForTimeTrigger;
    }

    public TimeRangeType getTimeRangeType() {
        return timeRangeType;
    }

    public CombinedTriggerInsightType getCombinedTriggerInsightType() {
        return combinedTriggerInsightType;
    }

    public Long getTimeToSuggestBe() {
        return timeToSuggestBe;
    }

    public IReminder getReminder() {
        return reminder;
    }

    /**
     * Prefixes the reminder id with the insight type name, so one reminder gets a distinct id for
     * each type: COMBINED_OVERDUE with reminder id r7 gives COMBINED_OVERDUE_r7. Throws
     * NullPointerException if either the type or the reminder is null.
     */
    public String getId(){
        return combinedTriggerInsightType.name() + "_" + reminder.getId();
    }
}
