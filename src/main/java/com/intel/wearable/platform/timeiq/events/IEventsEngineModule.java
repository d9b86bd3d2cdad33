package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.EventActionType;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.events.TSOEventsResponse;
import com.intel.wearable.platform.timeiq.api.route.EtaRouteData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlertUpdatedResult;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * Engine-level events API. Most calls return ResultData, so callers check isSuccess() before
 * getData(), as RestoreEventFromBackupListener does.
 */
public interface IEventsEngineModule {
    /**
     * This method will be used to obtain the current Arrived Events the user has that have a users action.
     * This method will be invoked when Timeline needs a list of the current events.
     *
     * @return returns a list of TSOEvents that user should have action against.
     */
    ResultData<TSOEventsResponse> getCurrentEvents(TSOEventType tsoEventType);

    /**
     * This method will be used to obtain the current Arrived Events the user has that have a users action.
     * This method will be invoked when Timeline needs a list of the current events.
     *
     * @return returns a list of TSOEvents that user should have action against.
     */
    ResultData<TSOEventsResponse> getCurrentEvents(List<TSOEventType> tsoEventTypes);

    /**
     * This method will be used to obtain the events the user has context actions against
     * This method will be invoked when Timeline needs a list of the current events.
     *
     * @param eventType the type of event that the user had action on.
     * @return returns a list of TSOEvents that user should have action against.
     */
    ResultData<TSOEventsResponse> getEventsByDates(TSOEventType eventType, long fromTime, long toTime);

    /**
     * This method will be used to obtain the events the user has context actions against.
     * This is an overloaded low level API.
     * This should never be used in a calendar related context here.
     *
     * @param eventType the type of event that the user had action on.
     * @return returns a list of TSOEvents that user should have action against.
     */
    ResultData<TSOEventsResponse> getDistinctEventsByDates(TSOEventType eventType, long fromTime, long toTime);


    /**
     * This method will be used to obtain the resolved events the user has context actions against
     *
     * @param eventType the type of event that the user had action on.
     * @return returns a list of TSOEvents that user should have action against.
     */
    ResultData<TSOEventsResponse> getResolvedEventsByDates(List<TSOEventType> eventType, long fromTime, long toTime);

    /**
     * The client(Timeline) hereby confirm to get a list of all action options to be applied on a specific event.
     *
     * @param eventId The event id which is used for registering of events returned from the system actions
     * @return EventActionType Set with all the relevant action that Timeline can act on the specific event
     */
    ResultData<Set<EventActionType>> getEventActionOptions(String eventId);

    /**
     * Meant to generate the most restrictive/important action type for a given event without having to request a full set of options allowed per with additioning the cost of Resolver
     *
     * @param eventId The event id which is used for registering of events returned from the system actions
     */
    ResultData<EventActionType> getEventActionType(String eventId);

    /**
     * The client(Timeline) hereby confirm a chosen action on the specific event.
     *
     * @param eventId          The event id which is used for registering of events returned from the system actions
     * @param eventActionType    The action done from pool of provided actions
     */
    Result chosenEventAction(String eventId, EventActionType eventActionType);

    /**
     * The client(Timeline) hereby confirm a chosen action on the specific event.
     *
     * @param eventId          The event id which is used for registering of events returned from the system actions
     * @param eventActionType    The action done from pool of provided actions
     */
    Result chosenEventAction(String eventId, EventActionType eventActionType, long actionTime);


    /**
     * add the specific event to the events cache
     *
     * @param event The TSO event to be added to system
     */
    Result addEvent(IEvent event);

    /**
     * Enables adding event to the system
     * @param event The TSO event to be added to system
     */
    Future<Result> addEventAsync(IEvent event);

    /**
     * Deletes an event from the events system
     *
     * @param eventId The event id which is used for registering of events returned from the system
     */
    Result deleteEvent(String eventId);

    /**
     * Variant of deleteEvent that passes deleteMasterChain through as given. The one-argument
     * overload leaves that choice to the implementation.
     */
    Result deleteEvent(String eventId, boolean deleteMasterChain);

    /**
     * Asynchronous form of the two-argument deleteEvent. The Result is available only through the
     * Future, and get() blocks until it completes.
     */
    Future<Result> deleteEventAsync(String eventId, boolean deleteMasterChain);

    /**
     * Plain update. The two-argument overload additionally carries suggestedChanged.
     */
    Result updateEvent(IEvent event);

    /**
     * suggestedChanged is passed through as given by the caller.
     */
    Result updateEvent(IEvent event, boolean suggestedChanged);

    /**
     * Asynchronous form of the two-argument updateEvent. Its Result comes back through the Future.
     */
    Future<Result> updateEventAsync(IEvent event, boolean suggestedChanged);



    /**
     * This method will return the trigger(start) time for the requested event
     *
     * @param eventId the specific event to get the time for. The event is identified by its Id.
     * @return trigger(start) time - The time when the event was triggered (launched into the list). Usually all-day events will be triggered at midnight of their actual event start time
     */
    ResultData<Long> getTriggerTimeForEvent(String eventId);

    /**
     * Returns a bare long, not ResultData, so it has no failure channel.
     */
    long getTimeframe();

    /**
     * This method serves as a check for whether the module has been initialized
     *
     * @return True if the module has been initialized
     */
    boolean isInitialized();

    /**
     * This method calculated current ETA to the event's location
     *
     * @param eventId  the specific event to get route to. The event is identified by its Id.
     * @param location location of destination event
     */
    ResultData<EtaRouteData> getCurrentETAForEvent(String eventId, TSOPosition location);

    /**
     * This method calculated current time to leave to the event's location
     *
     * @param eventId  the specific event to get route to. The event is identified by its Id.
     * @param location current location
     */
    ResultData<TtlRouteData> getCurrentTTLForEvent(String eventId, TSOPosition location);

    /**
     * This method will be used to obtain the current upcoming events with alerts
     * This method will be invoked when Timeline needs a list of the current events.
     *
     * @return returns a list of TSOEvents that have alerts
     */
    ResultData<TSOEventsResponse> getUpcomingTriggeredEvents();

    /**
     * Single-event lookup by id. Check success before reading the data.
     */
    ResultData<IEvent> getEvent(String eventId);

    /**
     * Narrows the query by an explicit id list as well as by type and time range.
     */
    ResultData<TSOEventsResponse> getEventsByDates(List<String> eventIds, TSOEventType tsoEventType, long fromTime, long toTime);

    /**
     * Returned directly rather than wrapped in ResultData, unlike most queries here.
     */
    TSOAlertUpdatedResult getLastKnownTTLForEvent(String eventId);

    /**
     * The second parameter is an EventActionType despite being named optionalEventType.
     */
    ResultData<TSOEventsResponse> getEventsByEventAction(TSOEventType eventType, EventActionType optionalEventType);

    /**
     * Plain boolean answer. fromTime is passed along with the event being compared against.
     */
    boolean hasEarlierEventInSamePlace(long fromTime, IEvent notifiedEvent);
}
