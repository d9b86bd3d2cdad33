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

import org.junit.Test;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class EventsEngineTest {

    private static final long NOW = 1_700_000_000_000L;

    @Test
    public void beEventIsKeptAndItsAlertComes() throws Exception {
        EnginesTestSupport sdk = new EnginesTestSupport(NOW);
        EnginesTestSupport.memoryDaos(TSOBeEvent.class, EventIdInfo.class, TSOCalendarEventCache.class,
                RecurrencePersistenceData.class, EventsManager.TriggeredEventDBObject.class);
        EnginesTestSupport.absent(IDeviceStateManager.class);
        EnginesTestSupport.absent(IUserStateManagerModule.class);
        EnginesTestSupport.absent(IPlaceRepoModule.class);
        EnginesTestSupport.absent(ILocationProvider.class);
        EnginesTestSupport.absent(IPrefs.class);
        EnginesTestSupport.absent(ISdkDefaultPrefs.class);
        EnginesTestSupport.absent(IRecurrenceManager.class);
        EnginesTestSupport.absent(ITSOCalendarsManager.class);
        EnginesTestSupport.absent(ICalendarDetailsProviderModule.class);
        EnginesTestSupport.absent(IReverseGeocodeModule.class);
        EnginesTestSupport.absent(IRouteProviderInner.class);
        EnginesTestSupport.absent(IResolverModule.class);
        ClassFactory cf = ClassFactory.getInstance();
        RemindersFactoryInitializer.initFactoryGeneral4Testing(cf);
        TtlAlertsProviderFactoryInitializer.initFactoryGeneral4Testing(cf);
        EventsFactoryInitializer.initFactoryGeneral(cf);
        cf.register(IEventsEngine.class, EventsEngine.class);
        sdk.startMessageEngines();
        IEventsEngine events = cf.resolve(IEventsEngine.class);

        long start = NOW + TimeUnit.HOURS.toMillis(3);
        IEvent meeting = new BeEvent.BeEventBuilder(new TSOPlaceBuilder().setName("office").setCenter(new TSOCoordinate(32.1, 34.8)).build(), start)
                .duration(TimeUnit.HOURS.toMillis(1)).build();
        assertTrue(events.addEvent(meeting).isSuccess());

        List<IEvent> today = events.getEventsByDates(TSOEventType.BE, NOW, NOW + TimeUnit.DAYS.toMillis(1)).getData().getEventsList();
        assertEquals(1, today.size());
        assertEquals("office", today.get(0).getLocation().getName());

        // With no route to it, the event's time-to-leave alert falls back to the event's own time.
        sdk.alarms.advanceTo(start);
        IMessage triggered = sdk.awaitExternal(MessageType.ON_EVENT_TRIGGERED);
        assertNotNull(triggered);
        assertEquals(meeting.getId(), ((TSOEventTriggeredMsg) triggered.getData()).getEvent().getId());
    }
}
