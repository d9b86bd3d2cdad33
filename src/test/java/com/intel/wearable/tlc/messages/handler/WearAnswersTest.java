/*
 * Runs the phone side of the watch protocol end to end under Robolectric. setUp builds an SDK held
 * in memory with reminders at 09:00 and 15:00 and a two-hour be-event at the office from 10:00,
 * computes the timeline, pairs a watch node, and registers receivers that copy each outgoing
 * broadcast's string extra into toWatch under its key. Tests either call WearMessageHandler
 * directly and read the answer back through ask, or start the listener service and send JSON
 * messages over the MessageApi as a paired watch. tearDown clears the pairing, the ClassFactory
 * registrations and the loader's initialized flag, so every test builds a fresh SDK.
 */
package com.intel.wearable.tlc.messages.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.android.gms.wearable.WearableHost;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.intel.wearable.platform.timeiq.api.common.preferences.IPrefs;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.TSOEventsResponse;
import com.intel.wearable.platform.timeiq.api.places.TSOPlaceBuilder;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeOption;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeOptionCollection;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeType;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.TimeDelaySnoozeOption;
import com.intel.wearable.platform.timeiq.api.routines.IRoutinesManager;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.system.debug.IPlatformDebugUtils;
import com.intel.wearable.platform.timeiq.destinationhandler.EtaToDestinationHolder;
import com.intel.wearable.platform.timeiq.destinationhandler.IDestinationHandlerModule;
import com.intel.wearable.platform.timeiq.engines.EnginesTestSupport;
import com.intel.wearable.platform.timeiq.events.IEventsEngineModule;
import com.intel.wearable.platform.timeiq.internalApi.route.IMotRecommender;
import com.intel.wearable.platform.timeiq.internalApi.route.ISegmentedRouteProvider;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.places.modules.semanticlocationmodule.ISemanticModule;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.recurrence.IRecurrenceManager;
import com.intel.wearable.platform.timeiq.reminders.RemindersManager;
import com.intel.wearable.platform.timeiq.reminders.factory.RemindersFactoryInitializer;
import com.intel.wearable.platform.timeiq.sinc.TimelineEngineTest;
import com.intel.wearable.platform.timeiq.sinc.api.SincInitializer;
import com.intel.wearable.platform.timeiq.sinc.homebase.HomeBaseRecord;
import com.intel.wearable.platform.timeiq.sinc.timeline.ActiveTaskDBObject;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;
import com.intel.wearable.platform.timeiq.wear.WearTaskType;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.platform.android.common.AndroidPlatformServices;
import com.intel.wearable.platform.timeiq.platform.java.common.gson.JavaJSONUtils;
import com.intel.wearable.tlc.TLCApplication;
import com.intel.wearable.tlc.TlcFactoryInitializer;
import com.intel.wearable.tlc.service.WearMessageReceiverService;
import com.intel.wearable.tlc.wear.WearMobileListenerService;
import com.intel.wearable.tlc.weardata.WearConstants;
import com.intel.wearable.tlc.weardata.audit.WearAuditAction;
import com.google.android.gms.wearable.DataMap;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.tlc.weardata.TaskAction;
import com.intel.wearable.tlc.weardata.WearBucketData;
import com.intel.wearable.tlc.weardata.WearData;
import com.intel.wearable.tlc.weardata.WearMessage;
import com.intel.wearable.tlc.weardata.WearMessageType;
import com.intel.wearable.tlc.weardata.WearTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The phone's answers to the watch, built from the SDK (reminders, the timeline over a be-event),
 * reaching the watch's listener service through the data layer's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TLCApplication.class)
public class WearAnswersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Maps an extra key to the last value broadcast under it; each broadcast overwrites the
     * previous one and the map is never cleared within a test.
     */
    private final Map<String, String> toWatch = new HashMap<>();
    private IRemindersManager reminders;
    private WearMessageHandler handler;
    /**
     * milk and report are kept so that tests can check ids and statuses after the watch acts on
     * them.
     */
    private IReminder milk;
    private IReminder report;

    /**
     * Gives epoch millis for the given hour today at :00:00.000 in the default time zone, so
     * today(9) is 09:00 today; every time in these tests is built from it and lines up with the
     * engines' clock at today(7).
     */
    private static long today(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The SDK as the engines' tests join it: reminders in memory, the timeline over the given events. */
    private void startSdk(final List<IEvent> events) {
        // The engines' clock is fixed at 07:00 today, which is why a reminder added "in 30
        // minutes" is expected at 07:30 rather than at the wall-clock time plus 30 minutes.
        EnginesTestSupport sdk = new EnginesTestSupport(today(7));
        ClassFactory cf = ClassFactory.getInstance();
        // Each of these interfaces goes through EnginesTestSupport.absent before any engine
        // starts.
        for (Class<?> absent : Arrays.asList(IDeviceStateManager.class, IUserStateManagerModule.class, IPlaceRepoModule.class,
                ILocationProvider.class, IPrefs.class, ISdkDefaultPrefs.class, IRecurrenceManager.class, ISemanticModule.class,
                IRoutinesManager.class, IUserPrefs.class, IPlatformServices.class, IPlatformDebugUtils.class,
                IDestinationHandlerModule.class, IMotRecommender.class)) {
            EnginesTestSupport.absent(absent);
        }
        // memoryDaos is given the timeline's active-task and home-base record types.
        EnginesTestSupport.memoryDaos(ActiveTaskDBObject.class, HomeBaseRecord.class);
        cf.register(EtaToDestinationHolder.class);
        // Route lookups resolve to TimelineEngineTest.HalfHourDrive.
        cf.register(ISegmentedRouteProvider.class, new TimelineEngineTest.HalfHourDrive());
        RemindersFactoryInitializer.initFactoryGeneral4Testing(cf);
        cf.register(IRemindersManager.class, RemindersManager.class);
        // The events engine is a dynamic proxy that reports itself initialized and answers
        // getResolvedEventsByDates with the list passed in, whatever dates are asked for. It holds
        // that list by reference, so events added after startSdk returns are seen on the next
        // call.
        cf.register(IEventsEngineModule.class, (IEventsEngineModule) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IEventsEngineModule.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        switch (method.getName()) {
                            case "isInitialized": return true;
                            case "getResolvedEventsByDates": return new ResultData<>(ResultCode.SUCCESS, new TSOEventsResponse(events));
                        }
                        // Any other method returns false if it returns boolean, and null
                        // otherwise.
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                }));
        // The message engines start only after all the registrations above are in place.
        sdk.startMessageEngines();
        reminders = cf.resolve(IRemindersManager.class);
        // The SINC initializer runs last, after the reminders manager is resolved.
        new SincInitializer().initForTesting();
    }

    @Before
    public void setUp() throws Exception {
        // The list starts empty and is filled after startSdk; the events proxy holds this same
        // list, so the be-event below reaches the timeline.
        List<IEvent> events = new ArrayList<>();
        startSdk(events);
        TSOPlace office = new TSOPlaceBuilder().setName("office").setPlaceId(new PlaceID("office", SourceDataType.USER_DEFINED))
                .setCenter(new TSOCoordinate(32.10, 34.80)).build();
        // The be-event runs 10:00 to 12:00 at the office, which places it between the 09:00 and
        // 15:00 reminders.
        events.add(new BeEvent.BeEventBuilder(office, today(10)).duration(TimeUnit.HOURS.toMillis(2)).build());
        milk = new DoReminder.DoReminderBuilder(new TimeTrigger.TimeTriggerBuilder(today(9)).build(), "buy milk").build();
        report = new DoReminder.DoReminderBuilder(new TimeTrigger.TimeTriggerBuilder(today(15)).build(), "send the report").build();
        // Both adds must succeed, so a later failure can't come from a rejected reminder.
        assertTrue(reminders.addReminder(milk).isSuccess());
        assertTrue(reminders.addReminder(report).isSuccess());
        // The timeline is computed only once the reminders and the event exist, so agenda and data
        // answers contain all three.
        ClassFactory.getInstance().resolve(ITimeLineManager.class).calculateTimeLine();

        // The watch node is paired with no capabilities and receives through
        // WearMessageReceiverService.
        WearableHost.pair(app, "watch-1", "Watch", new String[0], WearMessageReceiverService.class);
        // Each pair is a broadcast action and the extra key the tests read from it.
        for (final String[] answer : new String[][]{{"com.intel.wearable.tlc.AGENDA_UPDATE", "WEAR_AGENDA_DATA_KEY"},
                {"com.intel.wearable.tlc.DATA_BUCKET_UPDATE", "WEAR_BUCKET_DATA_KEY"},
                {"com.intel.wearable.tlc.TRIGGER_OPTIONS", "WEAR_TRIGGER_OPTIONS_KEY"},
                {"com.intel.wearable.tlc.DATA_UPDATE", "WEAR_DATA_KEY"},
                {"com.intel.wearable.tlc.phone_connection_status_intent_filter", "phone_connection_status_data_key"}}) {
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // getStringExtra gives null when the extra is missing, and that null is
                    // stored, so ask's assertNotNull reports the key as unanswered.
                    toWatch.put(answer[1], intent.getStringExtra(answer[1]));
                }
            }, new IntentFilter(answer[0]));
        }
        handler = new WearMessageHandler(app);
    }

    @After
    public void tearDown() {
        // Teardown runs in this order: the pairing, then the factory's registrations, then the
        // loader flag; with all three reset the next test's startSdk builds the SDK anew.
        WearableHost.reset();
        ClassFactory.getInstance().clearAll();
        // the SDK is gone with the factory's registrations (the next program start's receivers ask)
        org.robolectric.util.ReflectionHelpers.setStaticField(com.intel.wearable.platform.timeiq.core.bootstrap.SDKLoader.class, "m_bInitialized", false);
    }

    /**
     * Handles the message on the calling thread, then idles the main looper so that posted
     * broadcasts reach the receivers, then requires a value under the key. A value left by an
     * earlier ask in the same test would also pass the check.
     */
    private String ask(WearMessage message, String key) {
        handler.handleMessage(message);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(key + " reached the watch", toWatch.get(key));
        return toWatch.get(key);
    }

    @Test
    public void theWatchsAgendaIsThePhonesDayAndTomorrowInOrder() throws Exception {
        // a reminder for tomorrow comes after today's day
        IReminder bread = new DoReminder.DoReminderBuilder(new TimeTrigger.TimeTriggerBuilder(today(9) + TimeUnit.DAYS.toMillis(1)).build(), "buy bread").build();
        // bread triggers tomorrow at 09:00, and the timeline is recomputed so the agenda includes
        // it.
        assertTrue(reminders.addReminder(bread).isSuccess());
        ClassFactory.getInstance().resolve(ITimeLineManager.class).calculateTimeLine();
        WearData day = new Gson().fromJson(ask(new WearMessage(WearMessageType.AGENDA_DATA), "WEAR_AGENDA_DATA_KEY"), WearData.class);

        List<String> titles = new ArrayList<>();
        for (WearTask task : day.getWearTasks()) {
            // Each task becomes its type plus a label: the location name for a be-task, the when
            // for a travel task, and the title otherwise. The expected list is compared in exactly
            // that form.
            titles.add(task.getType() + " " + (task.getType() == WearTaskType.BE_TASK ? task.getLocationName()
                    : task.getType() == WearTaskType.TRAVEL_TASK ? task.getWhen() : task.getTitle()));
            if ("buy milk".equals(task.getTitle())) {
                // The watch acts on the reminder by this id.
                assertEquals(milk.getId(), task.getId());
            }
        }
        // The day's start and end are left out, and so are the travels to the day's end (no route, no time).
        assertEquals(Arrays.asList("DO_TASK buy milk", "BE_TASK office", "DO_TASK send the report", "DO_TASK buy bread"), titles);
    }

    /** The phone program's listener service, its SDK ready (the user not signed in); the watch's client. */
    private GoogleApiClient startListenerService() {
        // Sets up the phone program itself: its factories, Android platform services bound to the
        // application, and JSON utils. It then marks the SDK ready and pairs a phone node that has
        // the phone-app capability and WearMobileListenerService. The returned client is
        // connected, ready to send as the watch.
        ClassFactory cf = ClassFactory.getInstance();
        TlcFactoryInitializer.init();
        cf.register(IPlatformServices.class, AndroidPlatformServices.class);
        cf.resolve(IPlatformServices.class).init(app);
        cf.register(IJSONUtils.class, JavaJSONUtils.class);
        ((TLCApplication) app).getTlcController().setSdkReady(true);
        WearableHost.pair(app, "phone-1", "Phone", new String[]{WearConstants.CAPABILITY_PHONE_APP}, WearMobileListenerService.class);
        GoogleApiClient watch = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        watch.blockingConnect();
        return watch;
    }

    /** The phone program's listener service, its SDK ready (the user not signed in). */
    @Test
    public void theWatchAsksThePhonesListenerServiceForItsDay() {
        GoogleApiClient watch = startListenerService();

        WearMessage status = new WearMessage(WearMessageType.REQUEST_PHONE_CONNECTION_STATUS);
        // The status request carries the phone's current protocol version as its source, so the
        // reply turns on sign-in and not on the protocol.
        status.setSource(WearConstants.PHONE_WEAR_PROTOCOL_VERSION);
        // REQUEST_DATA is sent first and the status request second, each as the JSON of its
        // objectToMap bytes on the watch face message path.
        for (WearMessage message : Arrays.asList(new WearMessage(WearMessageType.REQUEST_DATA), status)) {
            Wearable.MessageApi.sendMessage(watch, "phone-1", WearConstants.WEAR_WATCH_FACE_SERVICE_WEAR_MESSAGE,
                    new Gson().toJson(message.objectToMap()).getBytes());
        }
        // Idling the main looper delivers both messages and the broadcasts they cause.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> reminderTitles = new ArrayList<>();
        // Only DO tasks are kept, so the be-event and any travel tasks drop out and the two
        // reminders remain in time order, 09:00 then 15:00.
        for (WearTask task : new Gson().fromJson(toWatch.get("WEAR_DATA_KEY"), WearData.class).getWearTasks()) {
            if (task.getType() == WearTaskType.DO_TASK) {
                reminderTitles.add(task.getTitle());
            }
        }
        assertEquals(Arrays.asList("buy milk", "send the report"), reminderTitles);
        assertEquals("PHONE_NOT_SIGNED_IN", toWatch.get("phone_connection_status_data_key"));
    }

    /** Signed in (as the program's start leaves it), the phone tells a watch of an older protocol so. */
    @Test
    public void aWatchOfAnOlderProtocolIsToldItsProtocolIsTooOld() {
        GoogleApiClient watch = startListenerService();
        // loginResult is set to SUCCESS by reflection, so the reply depends only on the version
        // the watch sends.
        org.robolectric.util.ReflectionHelpers.setField(((TLCApplication) app).getTlcController(), "loginResult",
                com.intel.wearable.tlc.LoginManager.LoginResult.SUCCESS);

        WearMessage status = new WearMessage(WearMessageType.REQUEST_PHONE_CONNECTION_STATUS);
        // According to the expected reply, the phone treats this source version as deprecated.
        status.setSource("0.9.0");
        Wearable.MessageApi.sendMessage(watch, "phone-1", WearConstants.WEAR_WATCH_FACE_SERVICE_WEAR_MESSAGE,
                new Gson().toJson(status.objectToMap()).getBytes());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("PROTOCOL_DEPRECATED_ON_PHONE", toWatch.get("phone_connection_status_data_key"));
        // The watch's screens read it back as: update the watch's app, on the watch.
        com.intel.wearable.tlc.common.CommonUtils watchSays = new com.intel.wearable.tlc.common.CommonUtils(app);
        com.intel.wearable.tlc.common.StatusCode code = com.intel.wearable.tlc.common.StatusCode.valueOf(toWatch.get("phone_connection_status_data_key"));
        assertEquals(app.getString(com.intel.wearable.tlc.R.string.wear_not_up_to_date), watchSays.getStatusMessages(code)[0]);
        assertEquals(com.intel.wearable.tlc.weardata.ConnectionAction.INSTALL_APP_ON_WATCH, watchSays.getConnectionAction(code));
    }

    @Test
    public void theWatchFacesSessionIsTrackedAndAudited() {
        // Each audit call is recorded as its "Action Name", followed by " after <durationMs>" when
        // the map has a duration.
        final List<String> audited = new ArrayList<>();
        GoogleApiClient watch = startListenerService();
        // IAuditManager is replaced after startListenerService, so this proxy receives every audit
        // call the service makes.
        ClassFactory.getInstance().register(IAuditManager.class, (IAuditManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IAuditManager.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("audit")) {
                            Map<String, Object> map = ((IMappable) args[0]).objectToMap();
                            audited.add(map.get("Action Name") + (map.containsKey("durationMs") ? " after " + map.get("durationMs") : ""));
                        }
                        return null;
                    }
                }));
        // The start is sent before the end, and the looper is idled after each one, so the end is
        // handled after the start.
        for (WearAuditAction action : Arrays.asList(WearAuditAction.WATCH_FACE_SESSION_STARTED, WearAuditAction.WATCH_FACE_SESSION_ENDED)) {
            DataMap audit = new DataMap();
            audit.putLong(WearConstants.WEAR_AUDIT_TIMESTAMP, System.currentTimeMillis());
            audit.putString(WearConstants.WEAR_AUDIT_ACTION, action.name());
            Wearable.MessageApi.sendMessage(watch, "phone-1", WearConstants.WEAR_WATCH_FACE_SERVICE_AUDIT_DATA, audit.toByteArray());
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Each watch message yields two audit records: a named session record with a duration, 0
        // for the start, and one named after the enum. The end's duration is the real time between
        // the two sends, so only its prefix is checked.
        assertEquals(4, audited.size());
        assertEquals("Watch_Face_Session_Started after 0", audited.get(0));
        assertEquals("WATCH_FACE_SESSION_STARTED", audited.get(1));
        assertTrue(audited.get(2).startsWith("Watch_Face_Session_Ended after "));
        assertEquals("WATCH_FACE_SESSION_ENDED", audited.get(3));
    }

    @Test
    public void openRemindersFallInTheirBuckets() {
        WearBucketData buckets = new Gson().fromJson(ask(new WearMessage(WearMessageType.REQUEST_BUCKET_DATA), "WEAR_BUCKET_DATA_KEY"), WearBucketData.class);

        // Both reminders are scheduled with milk first, since 09:00 comes before 15:00. With the
        // engines' clock at 07:00, neither time has passed, so the overdue bucket is empty.
        assertEquals(2, buckets.getWearBucketScheduledTasks().size());
        assertEquals("buy milk", buckets.getWearBucketScheduledTasks().get(0).getTitle());
        assertTrue(buckets.getWearBucketOverdueTasks().isEmpty());
        assertTrue(buckets.getWearBucketPlacesTasks().isEmpty());
        assertTrue(buckets.getWearBucketSometimesTasks().isEmpty());
    }

    @Test
    public void aWatchDoneEndsTheReminderInTheSdk() {
        // The action message addresses milk by its id with TaskAction.DONE on a DO_TASK.
        handler.handleMessage(new WearMessage(WearMessageType.ACTION, System.currentTimeMillis(), 1L, milk.getId(),
                WearTaskType.DO_TASK, TaskAction.DONE, -1L, null));

        // Only the addressed reminder changes; report stays active.
        assertEquals(ReminderStatus.DONE, reminders.getReminder(milk.getId()).getData().getStatus());
        assertEquals(ReminderStatus.ACTIVE, reminders.getReminder(report.getId()).getData().getStatus());
    }

    @Test
    public void theWatchAddsAReminderWithTheTriggerItChose() {
        // The trigger options arrive as JSON, are parsed into a map and rebuilt with
        // initObjectFromMap; the first option is the 30-minute delay.
        SnoozeOptionCollection offered = new SnoozeOptionCollection();
        offered.initObjectFromMap(new Gson().<Map<String, Object>>fromJson(
                ask(new WearMessage(WearMessageType.TRIGGER_OPTIONS), "WEAR_TRIGGER_OPTIONS_KEY"), new TypeToken<Map<String, Object>>() {
                }.getType()));
        SnoozeOption inHalfAnHour = offered.getSnoozeOptions().get(0);
        assertEquals(SnoozeType.IN_X_MIN, inHalfAnHour.getType());
        assertEquals("In 30 minutes", inHalfAnHour.getDescription());

        // The ADD message carries a collection holding only the chosen option, the reminder text
        // and the audit source.
        handler.handleMessage(new WearMessage(WearMessageType.ADD, new SnoozeOptionCollection(Collections.singletonList(inHalfAnHour)),
                "water the plants", "WEAR_AUDIT_ADD_WATCHFACE"));

        IReminder added = null;
        // The new reminder is found among the active reminders as the DoReminder whose action text
        // matches.
        for (IReminder reminder : reminders.getReminders(EnumSet.of(ReminderStatus.ACTIVE)).getData()) {
            if (reminder instanceof DoReminder && "water the plants".equals(((DoReminder) reminder).getDoAction())) {
                added = reminder;
            }
        }
        assertNotNull(added);
        // Expected trigger is the engines' clock plus the option's delay: today(7) + 30 minutes is
        // 07:30 today.
        assertEquals(today(7) + TimeUnit.MINUTES.toMillis(((TimeDelaySnoozeOption) inHalfAnHour).getDelayMinutes()),
                (long) ((TimeTrigger) added.getTrigger()).getTriggerTime());
    }
}
