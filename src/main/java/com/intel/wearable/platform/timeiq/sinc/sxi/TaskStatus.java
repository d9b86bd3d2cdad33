package com.intel.wearable.platform.timeiq.sinc.sxi;

//task statuses

public enum TaskStatus {
    //leave in x minutes/hours with routes data
    NEED_TO_LEAVE,

    //leave in x minutes/hours without routes data
    NEED_TO_LEAVE_NOT_FROM_HERE,

    //user heading out but not to this event yet
    ON_THE_WAY,

    //user is around the event place (travel destination)
    AROUND_THE_PLACE,

    //same as around the place, but it's just the prediction
    SHOULD_BE_AROUND_THE_PLACE,

    //there is no upcoming task. waiting for an event to come
    WAITING_FOR_EVENT,

    //leave time passed, and travel time passed. i.e. should be there by now
    SHOULD_BE_THERE,

    //leave time passed, and travel time passed, and event status is in-meeting. i.e. should be during a meeting by now
    IN_MEETING,

    //can't make it to the place in time for an event
    WONT_MAKE_IT,

    //event is done
    EVENT_DONE,

    //could not calculate route
    ROUTE_ERROR,

    //waiting for route
    WAITING_FOR_ROUTE,

    //unknown - user's position is unknown
    ROUTE_NOT_CALCULATED_UNKNOWN_POSITION,

    //Ambiguous travel
    AMBIGUOUS_TRAVEL,

    /**
     * The fallback when there is no routine task to read a status from. Like every status missing
     * from SxiIconProducer's switch, it leaves the icon as CALL or UNDEFINED.
     */
    UNKNOWN,
}
