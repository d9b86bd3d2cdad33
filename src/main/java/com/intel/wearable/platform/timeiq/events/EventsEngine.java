/*
 * Exposes the events API by forwarding every call to an IEventsEngineModule and returning its
 * result unchanged. Synchronous calls also pass that result to IApiUsageUtil.sendAudit after the
 * module returns, so each audit sees the finished outcome. The Async variants return the module's
 * Future directly and send no audit. Both collaborators are fixed at construction and no other
 * state is kept, so the class adds no locking of its own.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.EventActionType;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.IEventsEngine;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.events.TSOEventsResponse;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit.IApiUsageUtil;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

public class EventsEngine implements IEventsEngine {
    IEventsEngineModule eventsEngineModule;
    IApiUsageUtil apiUsageUtil;


    /**
     * Resolves both collaborators from the shared ClassFactory instance, so the factory needs
     * bindings for IEventsEngineModule and IApiUsageUtil before this constructor runs.
     */
    public EventsEngine(){
        this(ClassFactory.getInstance());
    }

    public EventsEngine(ClassFactory classFactory){
        this(classFactory.resolve(IEventsEngineModule.class), classFactory.resolve(IApiUsageUtil.class));

    }
    public EventsEngine(IEventsEngineModule eventsModuleEngine, IApiUsageUtil apiUsageUtil){
        // A missing collaborator fails here with IllegalStateException rather than as a
        // NullPointerException on the first API call.
        if (eventsModuleEngine == null || apiUsageUtil == null){
            throw new IllegalStateException();
        }
        this.eventsEngineModule = eventsModuleEngine;
        this.apiUsageUtil = apiUsageUtil;

    }
    @Override
    public Result addEvent(IEvent event) {
        // The module call runs first and its Result is audited afterwards; the same object is then
        // returned to the caller.
        final Result res = eventsEngineModule.addEvent(event);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public Future<Result> addEventAsync(IEvent event) {
        // No audit is sent because only a Future is at hand and its outcome is not read here.
        return eventsEngineModule.addEventAsync(event);
    }

    @Override
    public ResultData<IEvent> getEvent(String eventId) {
        final ResultData<IEvent> res =  eventsEngineModule.getEvent(eventId);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public Result deleteEvent(String eventId) {
        final Result res = eventsEngineModule.deleteEvent(eventId);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public Result deleteEvent(String eventId, boolean updateCalendarFlag) {
        // The updateCalendarFlag is passed to the module unchanged, while the one-argument
        // overload leaves that choice to the module.
        final Result res = eventsEngineModule.deleteEvent(eventId, updateCalendarFlag);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public Future<Result> deleteEventAsync(String eventId, boolean updateCalendarFlag) {
        // Like addEventAsync, returns the module's Future without auditing.
        return eventsEngineModule.deleteEventAsync(eventId, updateCalendarFlag);
    }

    @Override
    public Result updateEvent(IEvent event) {
        final Result res = eventsEngineModule.updateEvent(event);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public Result updateEvent(IEvent event, boolean updateCalendarFlag) {
        // Same pattern as the flagged deleteEvent: the flag is forwarded as is and the Result is
        // audited.
        final Result res = eventsEngineModule.updateEvent(event, updateCalendarFlag);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public Future<Result> updateEventAsync(IEvent event, boolean updateCalendarFlag) {
        return eventsEngineModule.updateEventAsync(event, updateCalendarFlag);
    }

    @Override
    public ResultData<TSOEventsResponse> getCurrentEvents(TSOEventType tsoEventType) {
        final ResultData<TSOEventsResponse> res = eventsEngineModule.getCurrentEvents(tsoEventType);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public ResultData<TSOEventsResponse> getCurrentEvents(List<TSOEventType> evenTypesList) {
        // The list overload lets the module gather several event types in one call. The list is
        // passed through without checks, so null or empty input is whatever the module makes of
        // it.
        final ResultData<TSOEventsResponse> res = eventsEngineModule.getCurrentEvents(evenTypesList);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public ResultData<TSOEventsResponse> getEventsByDates(TSOEventType tsoEventType, long dateStart, long dateEnd) {
        // dateStart and dateEnd are forwarded without validation, so a start after the end reaches
        // the module as given.
        final ResultData<TSOEventsResponse> res = eventsEngineModule.getEventsByDates(tsoEventType, dateStart, dateEnd);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public ResultData<TSOEventsResponse> getDistinctEventsByDates(TSOEventType tsoEventType, long dateStart, long dateEnd) {
        final ResultData<TSOEventsResponse> res = eventsEngineModule.getDistinctEventsByDates(tsoEventType, dateStart, dateEnd);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public ResultData<TSOEventsResponse> getEventsByDates(List<String> input, TSOEventType tsoEventType, long dateStart, long dateEnd) {
        // The extra list of strings is forwarded alongside the type and date range without
        // inspection.
        final ResultData<TSOEventsResponse> res =  eventsEngineModule.getEventsByDates(input, tsoEventType, dateStart, dateEnd);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public ResultData<TSOEventsResponse> getResolvedEventsByDates(List<TSOEventType> input, long dateStart, long dateEnd) {
        final ResultData<TSOEventsResponse> res =  eventsEngineModule.getResolvedEventsByDates(input, dateStart, dateEnd);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public ResultData<Set<EventActionType>> getEventActionOptions(String eventID) {
        final ResultData<Set<EventActionType>> res = eventsEngineModule.getEventActionOptions(eventID);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public Result chosenEventAction(String eventID, EventActionType eventActionType) {
        final Result res = eventsEngineModule.chosenEventAction(eventID, eventActionType);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public Result chosenEventAction(String eventID, EventActionType eventActionType, long createdDate) {
        // createdDate is forwarded with the chosen action, while the two-argument overload leaves
        // that value to the module.
        final Result res = eventsEngineModule.chosenEventAction(eventID, eventActionType, createdDate);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public ResultData<TSOEventsResponse> getEventsByEventAction(TSOEventType tsoEventType, EventActionType eventActionType) {
        final ResultData<TSOEventsResponse> res = eventsEngineModule.getEventsByEventAction(tsoEventType, eventActionType);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public ResultData<EventActionType> getEventActionType(String eventId) {
        final ResultData<EventActionType> res = eventsEngineModule.getEventActionType(eventId);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public ResultData<TSOEventsResponse> getUpcomingTriggeredEvents() {
        // Takes no arguments; the module alone decides which events count as upcoming triggered
        // ones.
        final ResultData<TSOEventsResponse> res = eventsEngineModule.getUpcomingTriggeredEvents();
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public ResultData<Long> getTriggerTimeForEvent(String eventId) {
        // The trigger time comes back wrapped in ResultData<Long>, and that wrapper is what gets
        // audited.
        final ResultData<Long> res = eventsEngineModule.getTriggerTimeForEvent(eventId);
        apiUsageUtil.sendAudit(res);
        return res;
    }
}
