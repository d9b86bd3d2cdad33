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
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.resolver.IResolver;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocationsResponse;
import com.intel.wearable.platform.timeiq.api.timeline.IReminderTask;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.hwsensors.SDKAndroidActivityIntentService;
import com.intel.wearable.tlc.LoginSession;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Properties;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The started SDK's jobs, one call through each main getter on data the test gives.
 * The SDK starts once per process and keeps its statics: a configuration of its own (the second package
 * names no classes) gives this test a sandbox of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"cloudserver", "sdkjobs"})
public class SdkJobsTest {
	private CloudServer m_server;

	@After
	public void tearDown() {
		m_server.stop();
	}

	@Test
	public void theStartedSdkDoesEachGettersJob() throws Exception {
		TimeIQApi api = start();

		PlaceID home = api.getPlacesRepo().setHome(new TSOPlace("Home", "3 Weizmann St", new TSOCoordinate(32.17, 34.84))).getData();
		TSOPlace homePlace = api.getPlacesRepo().getPlace(home).getData();
		assertEquals("3 Weizmann St", homePlace.getAddress());

		IReminder reminder = new DoReminder.DoReminderBuilder(new TimeTrigger.TimeTriggerBuilder(System.currentTimeMillis() + 60_000).build(), "buy milk").build();
		assertTrue(api.getRemindersManager().addReminder(reminder).isSuccess());
		assertEquals(Collections.singletonList(reminder.getId()), api.getRemindersManager().getReminders(EnumSet.of(ReminderStatus.ACTIVE)).getData()
				.stream().map(IReminder::getId).collect(java.util.stream.Collectors.toList()));
		// the timeline is built again on the reminder's change (the SDK's first one may still be in the making)
		waitFor(() -> api.getTimelineManager().getTodaysTimeLine() != null && api.getTimelineManager().getTodaysTimeLine().getOrderedTasks().stream()
				.anyMatch(t -> t instanceof IReminderTask && ((IReminderTask) t).getReminder().getId().equals(reminder.getId())));
		assertTrue(api.getPreferences().getWakeUpStartHourAndMinute().isSuccess());

		// the resolver asks the cloud, off the main thread as the SDK requires; the cloud knows the synced home place
		FutureTask<ResolvedLocationsResponse> resolved = new FutureTask<>(
				() -> ClassFactory.getInstance().resolve(IResolver.class).resolveLocation("home", homePlace).getData());
		new Thread(resolved).start();
		assertEquals(home, resolved.get().getDefiniteResults().get(0).getTsoPlace().getPlaceId());

		// the device's activity recognition says the user walks: the places engine makes it the user's mode of transport
		assertTrue(ActivityRecognition.report(new ActivityRecognitionResult(Collections.singletonList(new DetectedActivity(DetectedActivity.ON_FOOT, 100)),
				System.currentTimeMillis(), 0)));
		shadowOf(Looper.getMainLooper()).idle();
		Intent delivered = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(SDKAndroidActivityIntentService.class, delivered).create().startCommand(0, 1);
		waitFor(() -> api.getUserStateManager().getCurrentState().getData().getMot() != null);
		UserStateData<MotType> mot = api.getUserStateManager().getCurrentState().getData().getMot();
		assertEquals(MotType.WALK, mot.getData());
	}

	/** starts the SDK as TimeIQApiStartTest does, for a user signed in through the sign-in stand-in */
	private TimeIQApi start() throws Exception {
		m_server = new CloudServer(0, new Properties()).start();
		Application app = RuntimeEnvironment.getApplication();
		if (app.getApplicationInfo().processName == null) {
			app.getApplicationInfo().processName = app.getPackageName();
		}
		String identity = "dana@example.com";
		a_2[] signedIn = new a_2[1];
		AuthWebHelper.getInstance().startSignIn(app, m_server.getHost(), identity, c -> signedIn[0] = c);
		CloudAuthWebViewActivity page = Robolectric.buildActivity(CloudAuthWebViewActivity.class).setup().get();
		AuthWebHelper.getInstance().onPageFinished((WebView) page.findViewById(R.id.authView), AuthWebHelper.getInstance().getAuthUrl());
		TimeIQApi api = new TimeIQApi();
		assertTrue(api.init(app, new LoginSession(identity, signedIn[0]), m_server.getHost(), false, "sender-1", false));
		api.getMessageHandler().init();
		shadowOf(Looper.getMainLooper()).idle();
		return api;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
