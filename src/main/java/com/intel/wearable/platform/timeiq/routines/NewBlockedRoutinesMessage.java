/*
 * Immutable carrier of one block request: a place, an optional weekday and calendar date, and a
 * message. Every field is set once in the constructor and only read through getters; the Calendar
 * is kept as given, not copied.
 */
package com.intel.wearable.platform.timeiq.routines;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;

import java.util.Calendar;

public class NewBlockedRoutinesMessage {

    private final PlaceID placeId;
    private final Integer dayOfWeek;
    private final Calendar date;
    private final String msg;

    public NewBlockedRoutinesMessage(PlaceID placeId, Integer dayOfWeek, Calendar date, String msg) {
        this.placeId = placeId;
        this.dayOfWeek = dayOfWeek;
        this.date = date;
        this.msg = msg;
    }

    public PlaceID getPlaceId() {
        return placeId;
    }

    public Integer getDayOfWeek() {
        return dayOfWeek;
    }

    public Calendar getDate() {
        return date;
    }

    public String getMsg() {
        return msg;
    }
}
