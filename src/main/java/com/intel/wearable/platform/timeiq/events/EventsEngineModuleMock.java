/*
 * Implements IEventsEngineModule with no behaviour: it keeps no state, and every method returns
 * null, false or 0 without looking at its arguments. Wired into EventsEngine, it makes each
 * synchronous call return null after that null is passed to the usage audit. Each Async call
 * returns a null Future instead of one to wait on.
 */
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

public class EventsEngineModuleMock implements IEventsEngineModule {

    /**
     * The empty constructor needs no collaborators, so the class can be created without a
     * ClassFactory.
     */
    public EventsEngineModuleMock()
    {

    }

    @Override
    public Result addEvent(IEvent event) {
        // Returns null rather than a failed Result, so callers that read the outcome must check
        // for null first.
        return null;
    }

    @Override
    public Future<Result> addEventAsync(IEvent event) {
        // A null Future fails with NullPointerException if a caller calls get on it.
        return null;
    }

    @Override
    public ResultData<IEvent> getEvent(String eventId) {
        return null;
    }

    @Override
    public Result deleteEvent(String eventId) {
        return null;
    }

    @Override
    public Result deleteEvent(String eventId, boolean updateCalendarFlag) {
        // The updateCalendarFlag overloads ignore the flag as well and return the same null as the
        // one-argument forms.
        return null;
    }

    @Override
    public Future<Result> deleteEventAsync(String eventId, boolean updateCalendarFlag) {
        return null;
    }

    @Override
    public Result updateEvent(IEvent event) {
        return null;
    }

    @Override
    public Result updateEvent(IEvent event, boolean updateCalendarFlag) {
        return null;
    }

    @Override
    public Future<Result> updateEventAsync(IEvent event, boolean updateCalendarFlag) {
        return null;
    }

    @Override
    public ResultData<TSOEventsResponse> getCurrentEvents(TSOEventType tsoEventType){
        return null;
    }

    @Override
    public ResultData<TSOEventsResponse> getCurrentEvents(List<TSOEventType> evenTypesList){
        return null;
    }

    @Override
    public ResultData<TSOEventsResponse> getResolvedEventsByDates(List<TSOEventType> evenTypesList, long dateStart, long dateEnd) {
        return null;
    }

    @Override
    public ResultData<TSOEventsResponse> getEventsByDates(TSOEventType tsoEventType, long dateStart, long dateEnd) {
        return null;
    }

    @Override
    public ResultData<TSOEventsResponse> getEventsByDates(List<String> input, TSOEventType tsoEventType, long dateStart, long dateEnd) {
        return null;
    }

    @Override
    public ResultData<TSOEventsResponse> getDistinctEventsByDates(TSOEventType tsoEventType, long dateStart, long dateEnd) {
        return null;
    }

    @Override
    public ResultData<Set<EventActionType>> getEventActionOptions(String eventId) {
        return null;
    }

    @Override
    public Result chosenEventAction(String eventId, EventActionType eventActionType) {
        return null;
    }

    @Override
    public Result chosenEventAction(String eventId, EventActionType eventActionType, long createdDate) {
        return null;
    }

    /**
     * Always false, so callers never see an earlier event at the same place, whatever timestamp is
     * given.
     */
    @Override
    public boolean hasEarlierEventInSamePlace(long timeStamp, IEvent event){
        return false;
    }

    @Override
    public TSOAlertUpdatedResult getLastKnownTTLForEvent(String eventId){
        // No last known TTL is recorded, so this returns null for any id.
        return null;
    }

    @Override
    public ResultData<TtlRouteData> getCurrentTTLForEvent(String eventId, TSOPosition currentPosition) {
        // Position and id are ignored, and no route is computed.
        return null;
    }

    @Override
    public ResultData<EtaRouteData> getCurrentETAForEvent(String eventId, TSOPosition currentPosition) {
        return null;
    }

    @Override
    public ResultData<Long> getTriggerTimeForEvent(String eventId) {
        return null;
    }

    @Override
    public boolean isInitialized(){
        // Reports false, so any check of isInitialized sees this module as not ready.
        return false;
    }

    @Override
    public ResultData<TSOEventsResponse> getEventsByEventAction(TSOEventType tsoEventType, EventActionType eventActionType){
        return null;
    }

    @Override
    public ResultData<EventActionType> getEventActionType(String eventId){
        return null;
    }

    @Override
    public long getTimeframe(){
        // Returns a timeframe of 0 whatever the configuration.
        return 0;
    }

    @Override
    public ResultData<TSOEventsResponse> getUpcomingTriggeredEvents(){
        // Like the other lookups, gives null rather than an empty TSOEventsResponse.
        return null;

    }
}
