package com.intel.wearable.platform.timeiq.api.events;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * Entry point for reading, changing and acting on events. Each change comes as a synchronous call
 * returning Result and an Async call returning Future<Result>, which yields the Result once the
 * work has run.
 */
public interface IEventsEngine {

    /**
     * The method returns the event with the given eventID.
     */
    ResultData<IEvent> getEvent(String eventID);

    /**
     * The method returns all current events (not to be confused with currently triggered).
     *
     * @param eventType the desired type of events to fetch.
     * @return list of current events of given type, or empty list if there are no current events of that type.
     */
    public ResultData<TSOEventsResponse> getCurrentEvents(final TSOEventType eventType);

    /**
     * The method returns all current events (not to be confused with currently triggered).
     *
     * @param eventTypes list event types
     * @return list of current events of given types, if there are no current events returns an empty array.
     * Note that only the the response value will be other than null.
     * in case there are no current events the lists of the TSOEventsResponse object will be empty.
     */
    ResultData<TSOEventsResponse> getCurrentEvents(List<TSOEventType> eventTypes);

    /**
     * The method returns all distinct events that scheduled in the given interval time
     * @param startTime
     * @param endTime
     * @return list of distinct events of given calendar, if there are no events returns an empty array.
     */
    public ResultData<TSOEventsResponse> getDistinctEventsByDates(TSOEventType eventType,long startTime, long endTime);

    /**
     * The method returns all the events scheduled in the given interval time, with occurrences for each scheduled event
     *
     * @param startTime
     * @param endTime
     * @return list of distinct events of given calendar, if there are no events returns an empty array.
     */
    public ResultData<TSOEventsResponse> getEventsByDates(TSOEventType eventType,long startTime, long endTime);

    /**
     * The method returns a list of events scheduled in the given events ids, for given time range , with occurrences for each scheduled event
     *
     * @param eventIds
     * @param startTime
     * @param endTime
     * @return list of distinct events of given calendar, if there are no events returns an empty array.
     */
    public ResultData<TSOEventsResponse> getEventsByDates(List<String> eventIds, TSOEventType eventType , long startTime, long endTime);

    /**
     * The method returns all the events according to event type and action (can be null), that occurred in the given interval time
     * @param startTime
     * @param endTime
     * @return list of distinct events of given calendar, if there are no events returns an empty array.
     */
    public ResultData<TSOEventsResponse> getResolvedEventsByDates(List<TSOEventType> eventTypes,long startTime, long endTime);

    /**
     * The method returns the upcoming triggered events
     *
     * @return array list of IEvent
     */
    ResultData<TSOEventsResponse> getUpcomingTriggeredEvents();

    /**
     * the method return the next trigger time of a give event.
     *
     * @param eventID the desire event id
     * @return time of next trigger.
     */
    ResultData<Long> getTriggerTimeForEvent(String eventID);

    /**
     * the method will allow to add new event to the calendar. this operation can be performed asyncronically
     */
    Future<Result> addEventAsync(IEvent event);

    /**
     * the method will allow to add new event to the calendar.  this operation can be performed synchronically
     */
    Result addEvent(IEvent event);
    
    /**
     * the method will allow to delete existing event from calendar. this operation can be performed asyncronically
     */
    Future<Result> deleteEventAsync(String eventID, boolean isUserEvent);

    /**
     * the method will allow to delete existing event from calendar. this operation can be performed synchronically
     */
    Result deleteEvent(String eventID);

    /**
     * the method will allow to delete existing event from calendar.
     * this operation can be performed in sync manner.
     *     @param isUserEvent when true - event will be deleted from internal data base , regardless to the source of the event (e.g. user created event or calendar event)
     *                       when false - the event source must be user, other wise the event will not be deleted.
     */
    Result deleteEvent(String eventID, boolean isUserEvent);

    /**
     * the method will allow to update existing event from calendar. this operation can be performed asyncronically
     *
     * @param isUserEvent indicate whether the update was issued by the user.
     */
    Future<Result> updateEventAsync(IEvent event, boolean isUserEvent);

    /**
     * the method will allow to update existing event from calendar. this operation can be performed synchronically
     */
    Result updateEvent(IEvent event);

    /**
     * the method will allow to update existing event from calendar.
     * this operation can be performed in sync manner.
     *     @param isUserEvent when true - event will be updated in internal data base , regardless to the source of the event (e.g. user created event or calendar event)
     *                       when false - the event source must be user, other wise the event will not be updated.
     */
    Result updateEvent(IEvent event, boolean isUserEvent);

    /**
     * the method returns the current event action available for user
     */
    ResultData<Set<EventActionType>> getEventActionOptions(String eventId);

    /**
     * the method returns the current event action taken by user
     */
    ResultData<EventActionType> getEventActionType(String eventId);

    /**
     * this method will return all events (itemId) that are mark by the given EventActionType
     * @param eventType
     * @param eventActionType
     */
    ResultData<TSOEventsResponse> getEventsByEventAction(TSOEventType eventType, EventActionType eventActionType);

    /**
     * this method should be invoked from client application when the user perform action on specific event.
     * @param eventId
     * @param eventActionType
     * @return result  - success in case the action added successfully to the user history.<br>
     * failed otherwise.
     */
    Result chosenEventAction(String eventId, EventActionType eventActionType);

    /**
     * this method should be invoked from client application when the user perform action on specific event where the action has a time component.
     * @param eventId
     * @param eventActionType
     * @param actionTime
     * @return result  - success in case the action added successfully to the user history.<br>
     * failed otherwise.
     */
    Result chosenEventAction(String eventId, EventActionType eventActionType, long actionTime);
}
