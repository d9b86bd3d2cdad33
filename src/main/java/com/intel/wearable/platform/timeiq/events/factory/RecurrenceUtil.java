package com.intel.wearable.platform.timeiq.events.factory;

import com.intel.wearable.platform.timeiq.api.events.BeEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Rules and methods related recurrent events
 */
public class RecurrenceUtil {

    private static final String ID_SPLITTER = "#";

    /**
     * Instance ids take the form seriesId#uuid, so "abc" gives "abc#" plus a random UUID, a new id
     * in the same series on every call.
     */
    public static String createEventId(String seriesId)
    {
        return seriesId + ID_SPLITTER + UUID.randomUUID().toString();
    }

    public static String getRecurrentSeriesId(String eventId)
    {
        // Takes the text before the first '#', so "abc#123" gives "abc", and an id with no '#'
        // comes back whole. Null or empty ids give null.
        return (eventId == null || eventId.isEmpty())? null : eventId.split(ID_SPLITTER)[0];
    }

    /**
     * return a collection of events, filter out later recurrent instances,
     * keep the earliest recurrent instance from each series
     * @param events all recurrent and non recurrent event instances
     * @return list of events sorted by arrival time, only one recurrent instance in each series
     */
    public static List<BeEvent> getDistinctEvents(List<BeEvent> events)
    {
        // A null input list gives null, not an empty list.
        List<BeEvent> uniqueEvents = null;
        // filter out all but first instance of a recurrent event
        if (events != null) {

            uniqueEvents = new ArrayList<>();
            Map<String, BeEvent> uniqueRecurrentSeries = new HashMap<>();
            for (BeEvent eventCandidate : events) {
                if (eventCandidate.getRecurrenceDetails() != null) {
                    String recurrentSeriesId = RecurrenceUtil.getRecurrentSeriesId(eventCandidate.getId());
                    // A recurrent event whose id is null or empty has no series and is left out of
                    // the result.
                    if (recurrentSeriesId != null) {
                        // Only a strictly earlier arrival replaces the kept instance; on a tie the
                        // first one seen stays.
                        if (!uniqueRecurrentSeries.containsKey(recurrentSeriesId) ||
                                (uniqueRecurrentSeries.containsKey(recurrentSeriesId) &&
                                        eventCandidate.getArrivalTime() < uniqueRecurrentSeries.get(recurrentSeriesId).getArrivalTime())) {
                            // keeping only first occurrence of unique recurrent event series
                            uniqueRecurrentSeries.remove(recurrentSeriesId);
                            uniqueRecurrentSeries.put(recurrentSeriesId, eventCandidate);
                        }
                    }
                }
                else {
                    uniqueEvents.add(eventCandidate);
                }
            }
            // add all recurrent series to the list
            uniqueEvents.addAll(uniqueRecurrentSeries.values());

            // sort the list by arrival time
            Collections.sort(uniqueEvents, new Comparator<BeEvent>() {
                @Override
                public int compare(BeEvent o1, BeEvent o2) {
                    // Long.compare avoids the overflow that subtracting times could cause. The
                    // sort also fixes the order of the series taken from the HashMap.
                    return Long.compare(o1.getArrivalTime(), o2.getArrivalTime());
                }
            });
        }

        return uniqueEvents;
    }
}
