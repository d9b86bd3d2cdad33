/*
 * Display templates that EventSxiTextProducer fills with String.format, where %1$s and %2$s are
 * positional slots taking already formatted minute spans, clock times or place names. The fields
 * are public, non-final instance fields, so each instance passed to the producer's init can carry
 * its own wording.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi.text;

public class EventSxiTextConstants
{
    public String POSITION_UNKNOWN_1 = "In %1$s";

    public String ROUTE_ERROR_1 = "Trouble getting ETA";

    public String WAITING_FOR_ROUTE_1 = "Waiting for ETA";

    public String WONT_MAKE_IT_1 = "Won't make it";

    public String IN_MEETING_1 = "About to end";
    public String IN_MEETING_2 = "Ends in %1$s";

    /**
     * Shown as-is for SHOULD_BE_THERE; it takes no arguments.
     */
    public String SHOULD_BE_THERE_1 = "Same as prev. loc.";

    public String WAITING_FOR_EVENT_1 = "It's here, about to start";
    public String WAITING_FOR_EVENT_2 = "It's here, in %1$s";

    public String WAITING_FOR_EVENT_3 = "You're there";

    public String WAITING_FOR_EVENT_4 = "About to start";
    public String WAITING_FOR_EVENT_5 = "In %1$s";

    public String SHOULD_BE_AROUND_THE_PLACE_1 = "Near prev. loc.";

    public String AROUND_THE_PLACE_1 = "Started %1$s";
    public String AROUND_THE_PLACE_2 = "Starts in %1$s";
    public String AROUND_THE_PLACE_3 = "Few min away";

    /**
     * Takes two arguments: a clock time rounded down to five minutes, then the travel origin name.
     */
    public String NEED_TO_LEAVE_NOT_FROM_HERE_1 = "By %1$s leave %2$s";

    /**
     * Templates 1 to 8 form the needToLeave ladder for events with valid travel, ordered from far
     * ahead of the travel start to well past it.
     */
    public String NEED_TO_LEAVE_1 = "Leave by %1$s";
    public String NEED_TO_LEAVE_2 = "Leave in %1$s";
    public String NEED_TO_LEAVE_3 = "Leave in the next %1$s";
    public String NEED_TO_LEAVE_4 = "Time to get going";
    public String NEED_TO_LEAVE_5 = "Few min late";
    public String NEED_TO_LEAVE_6 = "%1$s late";
    public String NEED_TO_LEAVE_7 = "Started %1$s ago";
    public String NEED_TO_LEAVE_8 = "Started at %1$s";

    /**
     * Templates 9 to 12 are used when an event has no valid travel: 9 and 10 count down to the
     * start, 11 and 12 count time since it.
     */
    public String NEED_TO_LEAVE_9 = "Starts in %1$s";
    public String NEED_TO_LEAVE_10 = "Planned to be there in %1$s";

    public String NEED_TO_LEAVE_11 = "Started %1$s ago";
    public String NEED_TO_LEAVE_12 = "Planned to be there %1$s ago";

    public String ON_THE_WAY_1 = "On the way...";
}
