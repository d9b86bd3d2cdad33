/*
 * Starts the TimeIQ SDK against a local CloudServer for a signed-in user and checks its jobs end
 * to end in one long test. It covers places, reminders, the timeline, preferences, the cloud's
 * resolver, ETA and reverse geocoding, activity recognition, asks pushed between two sides of the
 * same SDK, visits and detected places from replayed locations, and routines. The steps share
 * state and must run in order: each relies on the SDK from start and on places added by earlier
 * steps. Network calls go through offMain, and asynchronous results are awaited through waitFor,
 * which idles the main looper while it polls.
 */
package com.intel.wearable.platform.timeiq.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cloudserver.CloudServer;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.intel.wearable.cloudsdk.core.AuthWebHelper;
import com.intel.wearable.cloudsdk.core.CloudAuthWebViewActivity;
import com.intel.wearable.cloudsdk.core.R;
import com.intel.wearable.cloudsdk.core.a_2;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.resolver.IResolver;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.route.EtaRouteData;
import com.intel.wearable.platform.timeiq.api.timeline.IReminderTask;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;
import com.intel.wearable.platform.timeiq.sensors.replay.ISimulateListener;
import com.intel.wearable.platform.timeiq.sensors.replay.ReplayMode;
import com.intel.wearable.platform.timeiq.sensors.replay.SimulatedSensor;
import com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.hwsensors.SDKAndroidActivityIntentService;
import com.intel.wearable.tlc.LoginSession;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.api.routines.IRoutineObject;
import com.intel.wearable.platform.timeiq.api.routines.IRoutinesManager;
import com.intel.wearable.platform.timeiq.common.db.IDaoCommonMethods;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceBuilder;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.visit.DBVisit;
import com.intel.wearable.platform.timeiq.places.engine.IPlacesEngine;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;

import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import com.intel.wearable.platform.timeiq.api.ask.AskState;
import com.intel.wearable.platform.timeiq.api.ask.AskTransport;
import com.intel.wearable.platform.timeiq.api.ask.AskType;
import com.intel.wearable.platform.timeiq.api.ask.IAsk;
import com.intel.wearable.platform.timeiq.api.ask.IAskFactory;
import com.intel.wearable.platform.timeiq.api.ask.IAskManager;
import com.intel.wearable.platform.timeiq.api.ask.IAskReminder;
import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.common.network.push.IPushManager;
import com.intel.wearable.platform.timeiq.common.network.push.IPushRegistration;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.security.KeyStore;
import keystore.AndroidKeyStoreProvider;
import java.security.Security;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The started SDK's jobs, one call through each main getter on data the test gives, then an ask through the push, then a
 * visit from replayed locations.
 * The SDK starts once per process and keeps its statics: a configuration of its own (the second package
 * names no classes) gives this test a sandbox of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"cloudserver", "sdkjobs"})
public class SdkJobsTest {
	// Set in start and stopped in tearDown.
	private CloudServer m_server;

	@After
	public void tearDown() {
		// Security providers are global to the JVM, so the keystore provider installed by the test
		// is removed before later tests run.
		Security.removeProvider(AndroidKeyStoreProvider.NAME);
		m_server.stop();
	}

	@Test
	public void theStartedSdkDoesEachGettersJob() throws Exception {
		// Installed before start, because the start makes the device's push key through this
		// provider.
		AndroidKeyStoreProvider.install();
		TimeIQApi api = start();

		// setHome gives the new place's id, which later steps use to check the cloud's resolutions
		// and the visit.
		PlaceID home = api.getPlacesRepo().setHome(new TSOPlace("Home", "3 Weizmann St", new TSOCoordinate(32.17, 34.84))).getData();
		TSOPlace homePlace = api.getPlacesRepo().getPlace(home).getData();
		assertEquals("3 Weizmann St", homePlace.getAddress());

		// A do reminder triggered a minute from now, so it is still ACTIVE when the reminders are
		// listed.
		IReminder reminder = new DoReminder.DoReminderBuilder(new TimeTrigger.TimeTriggerBuilder(System.currentTimeMillis() + 60_000).build(), "buy milk").build();
		assertTrue(api.getRemindersManager().addReminder(reminder).isSuccess());
		assertEquals(Collections.singletonList(reminder.getId()), api.getRemindersManager().getReminders(EnumSet.of(ReminderStatus.ACTIVE)).getData()
				.stream().map(IReminder::getId).collect(java.util.stream.Collectors.toList()));
		// the timeline is built once the SDK has started (null before), and again on the reminder's change
		waitFor(() -> api.getTimelineManager().getTodaysTimeLine() != null && api.getTimelineManager().getTodaysTimeLine().getOrderedTasks().stream()
				.anyMatch(t -> t instanceof IReminderTask && ((IReminderTask) t).getReminder().getId().equals(reminder.getId())));
		// Only checks that the preference read succeeds, not its value.
		assertTrue(api.getPreferences().getWakeUpStartHourAndMinute().isSuccess());

		// the cloud's jobs, off the main thread as the SDK requires; the cloud knows the synced home place
		assertEquals(home, resolved("home", homePlace));
		// the user renames home: the place reads the new name, and the cloud resolves both names (the old one is a synonym)
		assertTrue(api.getPlacesRepo().setPlaceName(home, "Our flat", true).isSuccess());
		assertEquals("Our flat", api.getPlacesRepo().getPlace(home).getData().getName());
		// The rename reaches the cloud asynchronously, so the resolution is retried until it gives
		// home.
		waitFor(() -> offMainQuietly(() -> home.equals(resolved("our flat", homePlace))));
		assertEquals(home, resolved("home", homePlace));
		// Ten minutes from now; a car route to the other coordinate must arrive after it.
		long departure = System.currentTimeMillis() + 600_000;
		EtaRouteData eta = offMain(() -> api.getRouteProvider().getETA(homePlace.getCoordinate(), new TSOCoordinate(31.95, 34.77), departure, TransportType.CAR)).getData();
		assertTrue(eta.getArrivalTime() > departure);
		// The reverse geocode's first address must begin with the coordinate written to five
		// decimals.
		assertTrue(offMain(() -> api.getReverseGeocodeProvider().getRGC(homePlace.getCoordinate())).getData()
				.getAddresses().get(0).getRGCAddressAsString().startsWith("32.17000, 34.84000"));

		// the device's activity recognition says the user walks: the places engine makes it the user's mode of transport
		assertTrue(ActivityRecognition.report(new ActivityRecognitionResult(Collections.singletonList(new DetectedActivity(DetectedActivity.ON_FOOT, 100)),
				System.currentTimeMillis(), 0)));
		// Idling delivers the report, which starts SDKAndroidActivityIntentService with the result
		// in its intent.
		shadowOf(Looper.getMainLooper()).idle();
		Intent delivered;
		do { // the services the start began come first
			delivered = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!delivered.getComponent().getClassName().equals(SDKAndroidActivityIntentService.class.getName()));
		// Robolectric records started services without running them, so the service is built with
		// the delivered intent and its command is run by hand.
		Robolectric.buildService(SDKAndroidActivityIntentService.class, delivered).create().startCommand(0, 1);
		// The mode of transport is set asynchronously and stays null until then.
		waitFor(() -> api.getUserStateManager().getCurrentState().getData().getMot() != null);
		UserStateData<MotType> mot = api.getUserStateManager().getCurrentState().getData().getMot();
		assertEquals(MotType.WALK, mot.getData());

		// an ask to a contact through the cloud's push: the user registers the phone by SMS and asks the contact at
		// that phone; the pushed ask is fetched, decrypted and received by the ask manager. One SDK runs in a
		// process, so the user's own phone is the contact: both sides are this SDK's.
		List<IMessage> received = new CopyOnWriteArrayList<>();
		// Collects the SDK's messages; ASKS_ADDED is checked once the asks arrive.
		api.getMessageHandler().register(received::add);
		ClassFactory cf = ClassFactory.getInstance();

		IPushRegistration registration = cf.resolve(IPushRegistration.class);
		// the start makes the device's push key first (registering at the same time would make a second one)
		KeyStore keys = KeyStore.getInstance(AndroidKeyStoreProvider.NAME);
		// load(null) initializes the provider's keystore, so size counts the keys already made.
		keys.load(null);
		waitFor(() -> offMainQuietly(() -> keys.size() > 0));
		// the program registers off the main thread, as the SDK requires of network calls
		assertTrue(offMain(() -> registration.registerWithSms("+972", "0501234567")));
		// The code the server recorded as sent to the joined number validates the registration.
		assertTrue(offMain(() -> registration.validateSmsCode(m_server.smsSentTo("+972501234567").get(0))));

		ContactInfo contact = new ContactInfo("1", "Dana", null, "+972501234567");
		// Two asks, so the inbound count and the set of actions below can tell them apart.
		for (String action : new String[] {"bring the charger", "buy bread"}) {
			IAskReminder ask = cf.resolve(IAskFactory.class).createAsk(contact, AskTransport.PUSH,
					new DoReminder.DoReminderBuilder(null, action).build(), false, "Dana");
			assertTrue(offMain(() -> cf.resolve(IAskManager.class).ask(ask)).isSuccess());
			// Each ask must reach SENT before the next one is made.
			waitFor(() -> ((IAsk) cf.resolve(IAskManager.class).getAsk(ask.getId()).getData()).getState() == AskState.SENT);
		}

		// the pushes reach the phone: it pulls the waiting messages from the cloud, both asks
		cf.resolve(IPushManager.class).pullPushMsgFromServer();
		waitFor(() -> cf.resolve(IAskManager.class).getAsks(AskType.INBOUND, EnumSet.of(AskState.RECEIVED)).getData().size() == 2);
		assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("bring the charger", "buy bread")), cf.resolve(IAskManager.class)
				.getAsks(AskType.INBOUND, EnumSet.of(AskState.RECEIVED)).getData().stream()
				.map(a -> ((DoReminder) ((IAskReminder) a).getReminder()).getDoAction()).collect(java.util.stream.Collectors.toSet()));
		assertTrue(received.stream().anyMatch(m -> m.getType() == MessageType.ASKS_ADDED));

		// the last twenty minutes of fused locations at home, as the SDK's sensor dump records them, replayed through the
		// fused sensor by the SDK's simulated sensor: the visit rules go by the samples' times, and give the user's visit there
		StringBuilder dump = new StringBuilder();
		// 40 samples 30 s apart, from 20 minutes ago up to 30 s ago. The latitude steps through -2
		// to +2 times 0.00003 as i % 5 cycles, so the fixes jitter within 0.00006 degrees of home.
		for (long i = 0, t = System.currentTimeMillis() - 40 * 30_000; i < 40; i++, t += 30_000) {
			LocationData fix = new LocationData(t, 32.17 + ((i % 5) - 2) * 0.00003, 34.84, 15f, -1f);
			// One JSON line per sample, written with the SDK's own JSON utility.
			dump.append(cf.resolve(IJSONUtils.class).toJson(new FuseSensorData(t, fix, t))).append('\n');
		}
		// An array, so the anonymous listener can set it.
		boolean[] replayed = new boolean[1];
		SimulatedSensor.getInstance().registerListener(new ISimulateListener() {
			@Override public void onSimulateStarted() { }
			@Override public void onSimulateEnded() { replayed[0] = true; }
		});
		// The replay input is one stream inside a mutable list.
		SimulatedSensor.getInstance().startReplayWithInputStream(new ArrayList<>(Collections.singletonList(
				new ByteArrayInputStream(dump.toString().getBytes(StandardCharsets.UTF_8)))), ReplayMode.INSANE, false);
		// The visit is checked before waiting for the replay to end.
		waitFor(() -> api.getUserStateManager().getCurrentState().getData().getVisits() != null
				&& api.getUserStateManager().getCurrentState().getData().getVisits().getData().contains(home));
		// the day's place detection, the cloud's (the SDK's default): the audited locations give a detected place at home
		waitFor(() -> replayed[0]);
		// Started only after the replay has ended, so detection runs on every replayed location.
		ClassFactory.getInstance().resolve(IPlacesEngine.class).startPlacesDetection(false);
		// Detected places are read from the DAO off the main thread. One within 0.0005 degrees of
		// home on both axes passes.
		waitFor(() -> offMainQuietly(() -> DaoFactory.getDaoBySourceType(DetectedPlace.class).getAllObjectsByUserId("dana@example.com").stream()
				.anyMatch(p -> Math.abs(p.getCenter().getLatitude() - 32.17) < 0.0005 && Math.abs(p.getCenter().getLongitude() - 34.84) < 0.0005)));

		// routines: the user visited the pool on tomorrow's weekday for three weeks; the cloud finds the routine
		Calendar tomorrow = tomorrowAtSix();
		// Visits run from 18:00 to 19:20 on the three previous same weekdays. Arrival is therefore
		// 18:00, and the leave time is 19:30, 90 minutes on.
		PlaceID pool = visitThePoolWeekly("dana@example.com", tomorrow);
		IRoutinesManager routines = cf.resolve(IRoutinesManager.class);
		List<IRoutineObject> all = offMain(() -> routines.getAllRoutines()).getData();
		// Exactly one routine is expected: the pool's.
		assertEquals(1, all.size());
		IRoutineObject routine = all.get(0);
		assertEquals(pool, routine.getPlaceId());
		assertEquals(tomorrow.getTimeInMillis(), (long) routine.getArriveTime());
		// the routine's times are quarter hours: it leaves at the end of the one the visits end in
		assertEquals(tomorrow.getTimeInMillis() + TimeUnit.MINUTES.toMillis(90), (long) routine.getLeaveTime());
		// a blocked place has no routines until they are unblocked
		routines.blockRoutines(pool, "not today");
		assertTrue(routines.getPlaceRoutines(tomorrow.getTimeInMillis()).getData().isEmpty());
		assertTrue(routines.unblockRoutines().isSuccess());
		assertEquals(pool, routines.getPlaceRoutines(tomorrow.getTimeInMillis()).getData().get(0).getPlaceId());
		// the replay's reset of the audit run left the user's places in the cloud
		assertEquals(home, resolved("home", homePlace));
	}

	/** the place the cloud's resolver answers first for the expression, off the main thread */
	private static PlaceID resolved(String expression, TSOPlace near) throws Exception {
		// Null when the resolver gives no definite result, so a waitFor through offMainQuietly
		// keeps retrying.
		return offMain(() -> ClassFactory.getInstance().resolve(IResolver.class).resolveLocation(expression, near))
				.getData().getDefiniteResults().stream().findFirst().map(r -> r.getTsoPlace().getPlaceId()).orElse(null);
	}

	/** starts the SDK as TimeIQApiStartTest does, for a user signed in through the sign-in stand-in */
	private TimeIQApi start() throws Exception {
		// Each call starts a new server, kept for tearDown to stop.
		m_server = new CloudServer(0, new Properties()).start();
		Application app = RuntimeEnvironment.getApplication();
		// Filled with the package name when Robolectric leaves it null.
		if (app.getApplicationInfo().processName == null) {
			app.getApplicationInfo().processName = app.getPackageName();
		}
		String identity = "dana@example.com";
		a_2[] signedIn = new a_2[1];
		// The callback stores the a_2 the sign-in gives; the page-finished call below fills it.
		AuthWebHelper.getInstance().startSignIn(app, m_server.getHost(), identity, c -> signedIn[0] = c);
		CloudAuthWebViewActivity page = Robolectric.buildActivity(CloudAuthWebViewActivity.class).setup().get();
		// Reporting the auth URL as loaded in the activity's auth view completes the sign-in.
		AuthWebHelper.getInstance().onPageFinished((WebView) page.findViewById(R.id.authView), AuthWebHelper.getInstance().getAuthUrl());
		TimeIQApi api = new TimeIQApi();
		// init returns true only with the signed-in a_2 in the LoginSession, as TimeIQApiStartTest
		// checks.
		assertTrue(api.init(app, new LoginSession(identity, signedIn[0]), m_server.getHost(), false, "sender-1", false));
		api.getMessageHandler().init();
		// Idling runs the main-thread work the start posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
		return api;
	}

	/** tomorrow at 18:00 */
	public static Calendar tomorrowAtSix() {
		Calendar tomorrow = Calendar.getInstance();
		// Calendar rolls past a month's end, so the last day of a month gives the first day of the
		// next.
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 18);
		tomorrow.set(Calendar.MINUTE, 0);
		tomorrow.set(Calendar.SECOND, 0);
		tomorrow.set(Calendar.MILLISECOND, 0);
		return tomorrow;
	}

	/**
	 * The started SDK's user visited the pool on the weekday of the given time for three weeks, from that time for
	 * 80 minutes; the pool is a detected place, linked to the user's place (as semantic detection links them). The
	 * SDK syncs the place and the visits to the cloud. Gives the user's place.
	 */
	public static PlaceID visitThePoolWeekly(String user, Calendar at) throws Exception {
		ClassFactory cf = ClassFactory.getInstance();
		// The repo gives the place's id; the DAO writes below run off the main thread.
		PlaceID pool = cf.resolve(IPlaceRepo.class).addPlace(new TSOPlace("Pool", "9 Hayarkon St", new TSOCoordinate(32.05, 34.76))).getData();
		return offMain(() -> {
			// A detected place with id pool-1 near the pool's coordinate. get waits for the write
			// before the link is made.
			DaoFactory.getDaoBySourceType(DetectedPlace.class).addObject(new DetectedPlace("pool-1", null, new Coord(32.0501, 34.7601),
					System.currentTimeMillis(), null, 0, 0, SemanticTag.PLACE_SEMATIC_UNKOWN, "9 Hayarkon St", SourceDataType.DETECTED, null)).get();
			IGenericDaoImpl<ManualPlace> manualPlaces = DaoFactory.getDaoBySourceType(ManualPlace.class);
			// The manual place stored for the user under the pool's id is rebuilt with the
			// detected id, which links the two.
			manualPlaces.updateObject(new ManualPlaceBuilder(manualPlaces.getObjectById(user, pool.getIdentifier()))
					.setDetectedPlaceId("pool-1").build()).get();
			for (int week = 1; week <= 3; week++) {
				DBVisit visit = new DBVisit();
				// Weeks 1 to 3 start 7, 14 and 21 days before at, and each visit lasts 80 minutes.
				visit.setVisitStart(at.getTimeInMillis() - TimeUnit.DAYS.toMillis(7 * week));
				visit.setVisitEnd(visit.getStartTime() + TimeUnit.MINUTES.toMillis(80));
				visit.setCenter(new TSOCoordinate(32.0502, 34.7601));
				DaoFactory.getDaoBySourceType(DBVisit.class).addObject(visit).get();
			}
			// Synced after every write has finished, so the cloud gets the place, its link and the
			// three visits together.
			cf.resolve(IDaoCommonMethods.class).syncAllUserLocalMasterDBWithRemote();
			// on from now: the SDK asks the cloud for the day's routines once, on the first use
			cf.resolve(IUserPrefs.class).setBoolean("RoutinesPrefs.ENABLE_ROUTINES", true);
			return pool;
		});
	}

	// Runs the call on a fresh thread and blocks on get. The main looper isn't idled meanwhile, so
	// a call that waits on main-thread work would never finish. A failure comes back as
	// ExecutionException.
	private static <T> T offMain(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		new Thread(task).start();
		return task.get();
	}

	// For the BooleanSupplier lambdas given to waitFor, which can't throw checked exceptions.
	private static boolean offMainQuietly(Callable<Boolean> call) {
		try {
			return offMain(call);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Checks the condition about every 50 ms for up to 10 s, idling the main looper each round
		// so posted work runs. The final assert evaluates the condition once more, so a timeout
		// fails there.
		for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
