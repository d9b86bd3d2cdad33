/*
 * Builds today's timeline through the SDK's own timeline, reminders, before-leave and suggestions
 * classes registered in ClassFactory. Every other part is either marked absent or answered from a
 * method-name map through EnginesTestSupport. timeLineOf registers everything in a fixed order and
 * ends with SincInitializer.initForTesting and getTodaysTimeLine. Each test first creates an
 * EnginesTestSupport for today(7) and registers any extras, such as build prefs or suggestion
 * DAOs, before calling timeLineOf. Routes always come from HalfHourDrive, so every trip is a
 * 30-minute car drive. Events come from a proxy IEventsEngineModule that returns the given list.
 */
package com.intel.wearable.platform.timeiq.sinc;

import com.intel.wearable.platform.timeiq.api.beforeLeave.IBeforeLeaveManager;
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
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.api.timeline.ITravelTask;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.api.userstate.VisitedPlaces;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.beforeLeave.BeforeLeaveData;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.WorkMode;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.engines.EnginesTestSupport;
import com.intel.wearable.platform.timeiq.events.IEventsEngineModule;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;
import com.intel.wearable.platform.timeiq.recurrence.IRecurrenceManager;
import com.intel.wearable.platform.timeiq.reminders.RemindersManager;
import com.intel.wearable.platform.timeiq.reminders.factory.RemindersFactoryInitializer;
import com.intel.wearable.platform.timeiq.sinc.api.SincInitializer;
import com.intel.wearable.platform.timeiq.sinc.homebase.HomeBaseRecord;
import com.intel.wearable.platform.timeiq.sinc.timeline.ActiveTaskDBObject;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.route.EtaRouteData;
import com.intel.wearable.platform.timeiq.api.route.RouteDataType;
import com.intel.wearable.platform.timeiq.api.route.RouteSegment;
import com.intel.wearable.platform.timeiq.api.route.SegmentType;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.api.routines.IRoutinesManager;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.system.debug.IPlatformDebugUtils;
import com.intel.wearable.platform.timeiq.destinationhandler.EtaToDestinationHolder;
import com.intel.wearable.platform.timeiq.destinationhandler.IDestinationHandlerModule;
import com.intel.wearable.platform.timeiq.internalApi.route.IMotRecommender;
import com.intel.wearable.platform.timeiq.internalApi.route.ISegmentedRouteProvider;
import com.intel.wearable.platform.timeiq.places.modules.semanticlocationmodule.ISemanticModule;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.routines.IRoutineObject;
import com.intel.wearable.platform.timeiq.api.routines.RoutineTimePrecision;
import com.intel.wearable.platform.timeiq.api.routines.RoutineType;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.routines.RoutineObject;
import com.intel.wearable.platform.timeiq.suggestions.BaseSuggestionData;
import com.intel.wearable.platform.timeiq.suggestions.ISuggestionManager;
import com.intel.wearable.platform.timeiq.suggestions.StopAtHomeSuggestionData;
import com.intel.wearable.platform.timeiq.suggestions.SuggestionType;
import com.intel.wearable.platform.timeiq.suggestions.SuggestionsDaoRecord;
import com.intel.wearable.platform.timeiq.suggestions.SuggestionsFactoryInitializer;

import org.junit.Test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The tests share the static ClassFactory instance and resolve managers from it after timeLineOf,
 * so each test redoes the full registration instead of relying on another test's state.
 */
public class TimelineEngineTest {

    /** The routes part's place here: a half-hour drive between any two places. */
    public static class HalfHourDrive implements ISegmentedRouteProvider {
        /**
         * Every drive lasts exactly this long, whatever the places, which is why each departure in
         * these tests falls 30 minutes before its event.
         */
        private static final long HALF_HOUR = TimeUnit.MINUTES.toMillis(30);

        /**
         * One CAR Travel segment from origin to dest starting at start. The RouteInfo is the same
         * for every trip, so answers differ only in their places and times.
         */
        private static List<RouteSegment> drive(TSOCoordinate origin, TSOCoordinate dest, long start) {
            return Collections.singletonList(new RouteSegment(SegmentType.Travel, start, HALF_HOUR, origin, dest, MotType.CAR,
                    new RouteInfo(MotType.CAR, 5000f, 6000, 30, null, 0, null, null)));
        }

        @Override
        public ResultData<EtaRouteData> getETA(TSOCoordinate origin, TSOCoordinate dest, long queryTime, MotType primaryMotType, MotType secondaryMotType,
                                               TransportType transportType, float destinationArea, boolean checkCurrentTraffic, String callerId) {
            // For an ETA the query time is the departure, so the drive starts at queryTime and
            // arrives half an hour later.
            return new ResultData<>(ResultCode.SUCCESS, new EtaRouteData(RouteDataType.DRIVE, 5000, drive(origin, dest, queryTime), queryTime, MotType.CAR, TransportType.CAR));
        }

        @Override
        public ResultData<EtaRouteData> getETA(TSOCoordinate origin, TSOCoordinate dest, long queryTime, MotType primaryMotType, MotType secondaryMotType,
                                               TransportType transportType, String callerId) {
            // The shorter overloads forward to the full one with 0 and false, so every getETA call
            // gets the same kind of answer.
            return getETA(origin, dest, queryTime, primaryMotType, secondaryMotType, transportType, 0, false, callerId);
        }

        @Override
        public ResultData<EtaRouteData> getETA(TSOCoordinate origin, TSOCoordinate dest, long queryTime, MotType primaryMotType, MotType secondaryMotType,
                                               TransportType transportType, boolean bFreshOnly, String callerId) {
            // bFreshOnly is dropped; the answer is the same as for the other overloads.
            return getETA(origin, dest, queryTime, primaryMotType, secondaryMotType, transportType, 0, false, callerId);
        }

        @Override
        public ResultData<TtlRouteData> getTTL(TSOCoordinate origin, TSOCoordinate dest, long queryTime, MotType primaryMotType, MotType secondaryMotType,
                                               TransportType transportType, float destinationArea, boolean checkCurrentTraffic, String callerId) {
            // For a TTL the query time is the arrival, so the drive starts HALF_HOUR earlier.
            // Worked: an arrival of 17:00 gives a drive from 16:30 to 17:00, which is the travel
            // start that twoEventsAndTheTravelBetweenThemInOrder asserts.
            return new ResultData<>(ResultCode.SUCCESS, new TtlRouteData(RouteDataType.DRIVE, 5000, drive(origin, dest, queryTime - HALF_HOUR), queryTime, MotType.CAR, TransportType.CAR));
        }

        @Override
        public ResultData<TtlRouteData> getTTL(TSOCoordinate origin, TSOCoordinate dest, long queryTime, MotType primaryMotType, MotType secondaryMotType,
                                               TransportType transportType, String callerId) {
            // Forwards to the full overload with 0 and false, so all getTTL calls are answered the
            // same way.
            return getTTL(origin, dest, queryTime, primaryMotType, secondaryMotType, transportType, 0, false, callerId);
        }

        @Override
        public ResultData<TtlRouteData> getTTL(TSOCoordinate origin, TSOCoordinate dest, long queryTime, MotType primaryMotType, MotType secondaryMotType,
                                               TransportType transportType, boolean bFreshOnly, String callerId) {
            // bFreshOnly is dropped as in the ETA overload.
            return getTTL(origin, dest, queryTime, primaryMotType, secondaryMotType, transportType, 0, false, callerId);
        }
    }

    /**
     * Keeps today's date from the current clock in the default time zone and replaces only the
     * time of day, with minutes, seconds and milliseconds cleared, so today(10) is this morning at
     * 10:00 exactly.
     */
    private static long today(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The PlaceID is built from the name with SourceDataType.USER_DEFINED, so the name also serves
     * as the place's id.
     */
    private static TSOPlace place(String name, double lat, double lon) {
        return new TSOPlaceBuilder().setName(name).setPlaceId(new PlaceID(name, SourceDataType.USER_DEFINED))
                .setCenter(new TSOCoordinate(lat, lon)).build();
    }

    /** The day's timeline over the given events, through the timeline's own classes. */
    private static ITimeLine timeLineOf(final List<IEvent> events, TSOPlace userAt) throws Exception {
        // Empty maps give the place repository and routines no configured answers, except
        // getPlace, which is added below when the user is at a place.
        return timeLineOf(events, userAt, new HashMap<String, Object>(), new HashMap<String, Object>());
    }

    /** As above, with the places' repository and the routines answering as given. */
    private static ITimeLine timeLineOf(final List<IEvent> events, TSOPlace userAt, Map<String, Object> placeRepo,
                                        Map<String, Object> routines) throws Exception {
        // All registrations below go into the shared factory instance that the tests resolve
        // managers from afterwards.
        ClassFactory cf = ClassFactory.getInstance();
        EnginesTestSupport.absent(IDeviceStateManager.class);
        // The user state and places parts' place here: the user is at the given place, if any.
        Map<String, Object> userState = new HashMap<>();
        // With no place given, the user state map stays empty and placeRepo is left unchanged.
        if (userAt != null) {
            VisitedPlaces visits = new VisitedPlaces();
            visits.add(userAt.getPlaceId());
            // Now comes from the ITSOTimeUtil already registered in the factory, so the visit and
            // motion times use the same clock the engines read.
            long now = cf.resolve(ITSOTimeUtil.class).getCurrentTimeMillis();
            // The user has visited userAt and is STATIONARY, both stamped now; the fourth argument
            // is null, so there is no parked car.
            userState.put("getCurrentState", new ResultData<>(ResultCode.SUCCESS,
                    new UserState(new UserStateData<>(visits, now), new UserStateData<>(MotType.STATIONARY, now), now, null)));
            // A getPlace answer supplied by the caller is kept; otherwise every getPlace returns
            // userAt. The caller's map is changed in place either way.
            if (!placeRepo.containsKey("getPlace")) {
                placeRepo.put("getPlace", new ResultData<>(ResultCode.SUCCESS, userAt));
            }
        }
        EnginesTestSupport.standIn(IUserStateManagerModule.class, userState);
        EnginesTestSupport.standIn(IPlaceRepoModule.class, placeRepo);
        EnginesTestSupport.absent(ILocationProvider.class);
        EnginesTestSupport.absent(IPrefs.class);
        EnginesTestSupport.sdkDefaultPrefs();
        EnginesTestSupport.absent(IRecurrenceManager.class);
        EnginesTestSupport.memoryDaos(ActiveTaskDBObject.class, HomeBaseRecord.class);
        EnginesTestSupport.absent(ISemanticModule.class);
        EnginesTestSupport.standIn(IRoutinesManager.class, routines);
        EnginesTestSupport.absent(IUserPrefs.class);
        EnginesTestSupport.absent(IPlatformServices.class);
        EnginesTestSupport.absent(IPlatformDebugUtils.class);
        EnginesTestSupport.absent(IDestinationHandlerModule.class);
        EnginesTestSupport.absent(IMotRecommender.class);
        // EtaToDestinationHolder is registered by class, while HalfHourDrive is registered as the
        // ISegmentedRouteProvider instance, so every route the timeline asks for is a 30-minute
        // drive.
        cf.register(EtaToDestinationHolder.class);
        cf.register(ISegmentedRouteProvider.class, new HalfHourDrive());
        // The reminders factory is initialized before IRemindersManager is bound to
        // RemindersManager.
        RemindersFactoryInitializer.initFactoryGeneral4Testing(cf);
        cf.register(IRemindersManager.class, RemindersManager.class);

        cf.register(IEventsEngineModule.class, (IEventsEngineModule) Proxy.newProxyInstance(TimelineEngineTest.class.getClassLoader(),
                new Class[]{IEventsEngineModule.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Only these two methods have answers: the module always reports itself
                        // initialized, and every events query returns the given list.
                        switch (method.getName()) {
                            case "isInitialized": return true;
                            // The same list is returned for any dates asked, in the order the test
                            // gave it, so the timeline does its own ordering. The first test
                            // passes the gym before the office.
                            case "getResolvedEventsByDates": return new ResultData<>(ResultCode.SUCCESS, new TSOEventsResponse(events));
                        }
                        // Returning null from a proxy method whose return type is primitive
                        // boolean would throw NullPointerException, so every other boolean method
                        // answers false and everything else answers null.
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                }));

        // This runs last, once every dependency above is registered, and the day's timeline is
        // then built from those registrations.
        new SincInitializer().initForTesting();
        return cf.resolve(ITimeLineManager.class).getTodaysTimeLine();
    }

    /**
     * A BE event at place starting today at hour and lasting the given number of hours.
     */
    private static IEvent be(TSOPlace place, int hour, int hours) {
        return new BeEvent.BeEventBuilder(place, today(hour)).duration(TimeUnit.HOURS.toMillis(hours)).build();
    }

    private static final TSOPlace OFFICE = place("office", 32.10, 34.80);
    private static final TSOPlace GYM = place("gym", 32.14, 34.84);
    private static final TSOPlace HOME = place("home", 32.05, 34.75);
    private static final TSOPlace CAFE = place("cafe", 32.08, 34.78);

    @Test
    public void twoEventsAndTheTravelBetweenThemInOrder() throws Exception {
        // Comes first, before timeLineOf or anything else touches ClassFactory.
        new EnginesTestSupport(today(7));
        // The events are passed out of order and with no user place, so the day has no known
        // starting location.
        ITimeLine timeLine = timeLineOf(Arrays.asList(be(GYM, 17, 1), be(OFFICE, 10, 2)), null);

        // Start of day, office 10:00-12:00, the drive, gym 17:00-18:00, end of day: the drive to
        // the gym leaves half an hour before it.
        List<ITask> tasks = timeLine.getOrderedTasks();
        List<TaskType> types = new ArrayList<>();
        for (ITask task : tasks) {
            types.add(task.getType());
        }
        // BE tasks sit at indexes 1 and 3, with a TRAVEL task before, between and after them.
        assertEquals(Arrays.asList(TaskType.TRAVEL, TaskType.BE, TaskType.TRAVEL, TaskType.BE, TaskType.TRAVEL), types);
        assertEquals("office", tasks.get(1).getPlace().getName());
        assertEquals("gym", tasks.get(3).getPlace().getName());
        ITravelTask drive = (ITravelTask) tasks.get(2);
        // The travel task refers to the same task objects that appear on either side of it in the
        // ordered list.
        assertEquals(tasks.get(1), drive.getOriginTask());
        assertEquals(tasks.get(3), drive.getDestinationTask());
        // Worked: HalfHourDrive.getTTL with an arrival at 17:00 puts the drive at 16:30, which the
        // travel task reports as its start.
        assertEquals(today(17) - TimeUnit.MINUTES.toMillis(30), drive.getTravelStartTime());
    }

    @Test
    public void overlappingEventsConflictAndTheDayGoesOn() throws Exception {
        new EnginesTestSupport(today(7));
        // Office 10:00-12:00 and gym 11:00-12:00 overlap, while the cafe at 15:00-16:00 is clear
        // of both.
        ITimeLine timeLine = timeLineOf(Arrays.asList(be(OFFICE, 10, 2), be(GYM, 11, 1), be(CAFE, 15, 1)), null);

        List<ITask> tasks = timeLine.getOrderedTasks();
        // Office and gym overlap, so no day path holds both: the graph keeps the best path through
        // each, and both lead on to the cafe.
        ITask office = tasks.get(1);
        // Index 3 is the gym and index 6 is the cafe; indexes 4 and 5 are the two drives into the
        // cafe, and index 2 lies between the office and the gym.
        ITask gym = tasks.get(3);
        ITask cafe = tasks.get(6);
        assertEquals(Arrays.asList("office", "gym", "cafe"), Arrays.asList(office.getPlace().getName(), gym.getPlace().getName(), cafe.getPlace().getName()));
        assertTrue(timeLine.areTasksConflicting(office, gym));
        // The cafe overlaps neither event, so it has no conflicting tasks even though both
        // conflicting paths lead to it.
        assertTrue(timeLine.getConflictingTasks(cafe).isEmpty());
        Set<ITask> toCafe = new HashSet<>();
        // These are the two travel tasks before the cafe, one from each conflicting event; their
        // order is not asserted, so the origins are collected in a set.
        for (ITask task : tasks.subList(4, 6)) {
            assertEquals(cafe, ((ITravelTask) task).getDestinationTask());
            toCafe.add(((ITravelTask) task).getOriginTask());
        }
        assertEquals(new HashSet<>(Arrays.asList(office, gym)), toCafe);
    }

    @Test
    public void beforeLeaveComesHalfAnHourBeforeTheDrive() throws Exception {
        // At home at 07:00, in active mode, so the day's first drive has its route too.
        new EnginesTestSupport(today(7));
        // The returned timeline is not kept; the timeline manager and before-leave manager are
        // resolved from ClassFactory afterwards.
        timeLineOf(Arrays.asList(be(OFFICE, 10, 2), be(GYM, 17, 1)), HOME);

        // The switch to ACTIVE has to happen before the before-leave data is read.
        ClassFactory.getInstance().resolve(ITimeLineManager.class).switchWorkMode(WorkMode.ACTIVE);
        List<BeforeLeaveData> data = ClassFactory.getInstance().resolve(IBeforeLeaveManager.class).getBeforeLeaveData(today(7));
        // Each drive leaves half an hour before its event, and the action comes half an hour
        // before the drive.
        assertEquals(2, data.size());
        assertEquals("office", data.get(0).place.getName());
        assertEquals(today(10), data.get(0).eventTime);
        // Worked: for the office at 10:00 the drive leaves at 09:30, so the action is at 09:00;
        // for the gym at 17:00 the same steps give 16:00, as asserted below.
        assertEquals(today(9), data.get(0).triggerTime);
        assertEquals("gym", data.get(1).place.getName());
        assertEquals(today(16), data.get(1).triggerTime);
    }

    @Test
    public void stopAtHomeIsSuggestedBetweenWorkAndAnEveningOut() throws Exception {
        new EnginesTestSupport(today(7));
        // Copies of HOME and OFFICE with home and work semantic tags, so the tag lookups below can
        // return them.
        final TSOPlace home = new TSOPlaceBuilder(HOME).setSemanticTag(SemanticTag.PLACE_SEMATIC_HOME).build();
        final TSOPlace work = new TSOPlaceBuilder(OFFICE).setSemanticTag(SemanticTag.PLACE_SEMATIC_WORK).build();
        Map<String, Object> placeRepo = new HashMap<>();
        placeRepo.put("getPlaceBySemanticTag", new EnginesTestSupport.Answer() {
            @Override
            public Object answer(Object[] args) {
                // The home tag returns home; any other tag returns work.
                return new ResultData<>(ResultCode.SUCCESS, args[0] == SemanticTag.PLACE_SEMATIC_HOME ? home : work);
            }
        });
        placeRepo.put("getPlace", new EnginesTestSupport.Answer() {
            @Override
            public Object answer(Object[] args) {
                // Only home's id returns home; every other id, the gym's included, returns work.
                return new ResultData<>(ResultCode.SUCCESS, home.getPlaceId().equals(args[0]) ? home : work);
            }
        });
        // The routines part's place here: the user works until 17:00.
        Map<String, Object> routines = new HashMap<>();
        // Routines are reported as enabled, with no place routines and only a work routine at work
        // from 09:00 to 17:00 with specific times on both ends.
        routines.put("isRoutinesEnabled", true);
        routines.put("getPlaceRoutines", new ResultData<>(ResultCode.SUCCESS, new ArrayList<IRoutineObject>()));
        routines.put("getWorkRoutine", new ResultData<>(ResultCode.SUCCESS, new RoutineObject("work", today(9), today(17), null, null,
                work, RoutineTimePrecision.SPECIFIC_TIME, RoutineTimePrecision.SPECIFIC_TIME, RoutineType.WORK)));
        Map<String, Object> buildPrefs = new HashMap<>();
        // getBoolean on build prefs answers true for any key.
        buildPrefs.put("getBoolean", true);
        // The build prefs and the suggestion DAOs are registered here, before timeLineOf, because
        // timeLineOf does not register them itself.
        EnginesTestSupport.standIn(IBuildPrefs.class, buildPrefs);
        EnginesTestSupport.memoryDaos(SuggestionsDaoRecord.class);
        // Work runs from 09:00 for eight hours and the gym is at 20:00, with the user at home.
        ITimeLine timeLine = timeLineOf(Arrays.asList(be(work, 9, 8), be(GYM, 20, 1)), home, placeRepo, routines);

        // The suggestions factory is set up only after the timeline exists, and only STOP_AT_HOME
        // is asked for.
        SuggestionsFactoryInitializer.initFactoryGeneral(ClassFactory.getInstance());
        List<BaseSuggestionData> suggestions = ClassFactory.getInstance().resolve(ISuggestionManager.class)
                .getSuggestions(timeLine, EnumSet.of(SuggestionType.STOP_AT_HOME)).getData();

        // Three hours from leaving work to the gym: time to stop at home on the way.
        assertEquals(1, suggestions.size());
        StopAtHomeSuggestionData stopAtHome = (StopAtHomeSuggestionData) suggestions.get(0);
        // Starts at 17:00, when both the work event (09:00 plus eight hours) and the work routine
        // end.
        assertEquals(today(17), stopAtHome.getStartTimeForStayAtHome().longValue());
        assertEquals("home", stopAtHome.getHome().getName());
    }

    @Test
    public void resettingTheFutureDayTellsTheListeners() throws Exception {
        new EnginesTestSupport(today(7));
        timeLineOf(Arrays.asList(be(OFFICE, 10, 2)), null);
        // A latch is used because the message may arrive on another thread; await below waits up
        // to five seconds for it.
        final CountDownLatch told = new CountDownLatch(1);
        IExternalMessageEngine messages = ClassFactory.getInstance().resolve(IExternalMessageEngine.class);
        messages.register(new IMessageListener() {
            @Override
            public void onReceive(IMessage message) {
                // Other message types are ignored; only the future-timeline reset counts down.
                if (message.getType() == MessageType.ON_SINC_FUTURE_TIMELINE_RESET) {
                    told.countDown();
                }
            }
        });
        // init is called after the listener is registered and before the reset is triggered.
        messages.init();

        ClassFactory.getInstance().resolve(ITimeLineManager.class).resetFutureDayTimeLine();
        // Fails once five seconds pass without ON_SINC_FUTURE_TIMELINE_RESET reaching the
        // listener.
        assertTrue(told.await(5, TimeUnit.SECONDS));
    }
}
