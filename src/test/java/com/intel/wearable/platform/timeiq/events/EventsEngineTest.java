package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.common.preferences.IPrefs;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.IEventsEngine;
import com.intel.wearable.platform.timeiq.api.events.TSOEventTriggeredMsg;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.events.TriggeredEventType;
import com.intel.wearable.platform.timeiq.api.places.TSOPlaceBuilder;
import com.intel.wearable.platform.timeiq.common.calendar.ICalendarDetailsProviderModule;
import com.intel.wearable.platform.timeiq.common.calendar.ITSOCalendarsManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.engines.EnginesTestSupport;
import com.intel.wearable.platform.timeiq.events.factory.EventsFactoryInitializer;
import com.intel.wearable.platform.timeiq.internalApi.route.IRouteProviderInner;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.recurrence.IRecurrenceManager;
import com.intel.wearable.platform.timeiq.resolver.IResolverModule;
import com.intel.wearable.platform.timeiq.reversegeocode.IReverseGeocodeModule;
import com.intel.wearable.platform.timeiq.reminders.factory.RemindersFactoryInitializer;
import com.intel.wearable.platform.timeiq.ttlAlerts.factory.TtlAlertsProviderFactoryInitializer;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.RouteDataType;
import com.intel.wearable.platform.timeiq.api.route.RouteSegment;
import com.intel.wearable.platform.timeiq.api.route.SegmentType;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.internalApi.route.MotRecommenderData;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class EventsEngineTest {

    /**
     * Fixed starting instant for the simulated clock. The event times below are offsets from it.
     */
    private static final long NOW = 1_700_000_000_000L;

    /** The events engine as the SDK joins it, the route and location answering as given. */
    private static IEventsEngine startEvents(EnginesTestSupport sdk, Map<String, Object> routes, Map<String, Object> location) throws Exception {
        // These persisted types get in-memory DAOs, so events, cached calendar data, recurrences
        // and triggered-event records are kept only for the test run.
        EnginesTestSupport.memoryDaos(TSOBeEvent.class, EventIdInfo.class, TSOCalendarEventCache.class,
                RecurrencePersistenceData.class, EventsManager.TriggeredEventDBObject.class);
        EnginesTestSupport.absent(IDeviceStateManager.class);
        EnginesTestSupport.absent(IUserStateManagerModule.class);
        EnginesTestSupport.absent(IPlaceRepoModule.class);
        EnginesTestSupport.standIn(ILocationProvider.class, location);
        EnginesTestSupport.absent(IPrefs.class);
        // SDK default preferences are supplied through the support helper, while the IPrefs
        // interface itself is registered as absent.
        EnginesTestSupport.sdkDefaultPrefs();
        EnginesTestSupport.absent(IRecurrenceManager.class);
        EnginesTestSupport.absent(ITSOCalendarsManager.class);
        EnginesTestSupport.absent(ICalendarDetailsProviderModule.class);
        EnginesTestSupport.absent(IReverseGeocodeModule.class);
        EnginesTestSupport.standIn(IRouteProviderInner.class, routes);
        EnginesTestSupport.absent(IResolverModule.class);
        ClassFactory cf = ClassFactory.getInstance();
        RemindersFactoryInitializer.initFactoryGeneral4Testing(cf);
        TtlAlertsProviderFactoryInitializer.initFactoryGeneral4Testing(cf);
        EventsFactoryInitializer.initFactoryGeneral(cf);
        cf.register(IEventsEngine.class, EventsEngine.class);
        sdk.startMessageEngines();
        return cf.resolve(IEventsEngine.class);
    }

    @Test
    public void beEventIsKeptAndItsAlertComes() throws Exception {
        EnginesTestSupport sdk = new EnginesTestSupport(NOW);
        // Empty maps give neither a current location nor any route answer.
        IEventsEngine events = startEvents(sdk, new HashMap<String, Object>(), new HashMap<String, Object>());

        long start = NOW + TimeUnit.HOURS.toMillis(3);
        // A BE event at the office, starting three hours after NOW (10,800,000 ms) and lasting one
        // hour.
        IEvent meeting = new BeEvent.BeEventBuilder(new TSOPlaceBuilder().setName("office").setCenter(new TSOCoordinate(32.1, 34.8)).build(), start)
                .duration(TimeUnit.HOURS.toMillis(1)).build();
        assertTrue(events.addEvent(meeting).isSuccess());

        // The query covers one day from NOW. The event at NOW + 3 h falls inside it, so exactly
        // one BE event must come back.
        List<IEvent> today = events.getEventsByDates(TSOEventType.BE, NOW, NOW + TimeUnit.DAYS.toMillis(1)).getData().getEventsList();
        assertEquals(1, today.size());
        assertEquals("office", today.get(0).getLocation().getName());

        // With no route to it, the event's time-to-leave alert falls back to a general reminder.
        sdk.alarms.advanceTo(start);
        // Waits for the alert that advancing the alarms to the start time must produce.
        IMessage triggered = sdk.awaitExternal(MessageType.ON_EVENT_TRIGGERED);
        assertNotNull(triggered);
        assertEquals(meeting.getId(), ((TSOEventTriggeredMsg) triggered.getData()).getEvent().getId());
    }

    @Test
    public void timeToLeaveAlertComesWhenItIsTimeToDrive() throws Exception {
        EnginesTestSupport sdk = new EnginesTestSupport(NOW);
        final TSOCoordinate home = new TSOCoordinate(32.05, 34.75);
        Map<String, Object> location = new HashMap<>();
        // The current location is the home coordinate, so the route requests made for the event
        // start from there.
        location.put("getCurrentLocation", new ResultData<>(ResultCode.SUCCESS, new TSOPosition(home, 20f, NOW)));
        // The routes part's place here: a half-hour drive that arrives when asked.
        Map<String, Object> routes = new HashMap<>();
        routes.put("getMotRecommendationForTTL", new ResultData<>(ResultCode.SUCCESS, new MotRecommenderData(MotType.CAR, "test")));
        routes.put("getTTL", new EnginesTestSupport.Answer() {
            @Override
            public Object answer(Object[] args) {
                // The third argument is the requested arrival time. The first two are the origin
                // and destination coordinates, which are copied into the segment.
                long arrival = (Long) args[2];
                long halfHour = TimeUnit.MINUTES.toMillis(30);
                // One travel segment starting 30 minutes before arrival and lasting 30 minutes.
                // For an arrival at NOW + 180 min, departure is NOW + 150 min.
                RouteSegment drive = new RouteSegment(SegmentType.Travel, arrival - halfHour, halfHour, (TSOCoordinate) args[0],
                        (TSOCoordinate) args[1], MotType.CAR, new RouteInfo(MotType.CAR, 5000f, 6000, 30, null, 0, null, null));
                return new ResultData<>(ResultCode.SUCCESS, new TtlRouteData(RouteDataType.DRIVE, 5000,
                        Collections.singletonList(drive), arrival, MotType.CAR, TransportType.CAR));
            }
        });
        IEventsEngine events = startEvents(sdk, routes, location);

        long start = NOW + TimeUnit.HOURS.toMillis(3);
        IEvent meeting = new BeEvent.BeEventBuilder(new TSOPlaceBuilder().setName("office").setCenter(new TSOCoordinate(32.1, 34.8)).build(), start)
                .duration(TimeUnit.HOURS.toMillis(1)).build();
        assertTrue(events.addEvent(meeting).isSuccess());

        // The drive leaves at 30 minutes before the event; the alert comes ten minutes before that.
        sdk.alarms.advanceTo(start - TimeUnit.MINUTES.toMillis(40));
        // For start = NOW + 180 min the alarms are moved to NOW + 140 min, ten minutes before the
        // drive's departure.
        IMessage triggered = sdk.awaitExternal(MessageType.ON_EVENT_TRIGGERED);
        assertNotNull(triggered);
        TSOEventTriggeredMsg alert = (TSOEventTriggeredMsg) triggered.getData();
        assertEquals(meeting.getId(), alert.getEvent().getId());
        // The alert type must be time-to-leave, which shows the stubbed route was used and not the
        // no-route fallback of the other test.
        assertEquals(TriggeredEventType.TTL_FOR_EVENT, alert.getEventTriggerType());
        // Departure is checked against the event's arrival time minus the half hour the Answer
        // subtracted, tying the alert to the route the stub built.
        assertEquals(alert.getEvent().getArrivalTime() - TimeUnit.MINUTES.toMillis(30), alert.getRouteData().getDepartureTime());
    }
}
