/*
 * Checks that TimeIQApi.init refuses a login session without sign-in credentials and starts the
 * SDK once the local CloudServer's sign-in has given them. It then checks that the started SDK
 * reports its day's timeline through the message handler. A fresh server runs for each test.
 */
package com.intel.wearable.platform.timeiq.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import cloudserver.CloudServer;
import com.intel.wearable.cloudsdk.core.AuthWebHelper;
import com.intel.wearable.cloudsdk.core.CloudAuthWebViewActivity;
import com.intel.wearable.cloudsdk.core.R;
import com.intel.wearable.cloudsdk.core.a_2;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageHandler;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.tlc.LoginSession;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The SDK's start: TimeIQApi.init against the cloud stand-in server, with the sign-in stand-in's credentials
 * in the program's credentials provider.
 * The SDK starts once per process and keeps its statics: a configuration of its own gives this test a
 * sandbox (class loader) of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cloudserver")
public class TimeIQApiStartTest {
	private CloudServer m_server;

	@Before
	public void setUp() throws Exception {
		// Its host is what both the sign-in and init are given.
		m_server = new CloudServer(0, new Properties()).start();
	}

	@After
	public void tearDown() {
		m_server.stop();
	}

	@Test
	public void initStartsTheSdkForASignedInUserOnly() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// a device names the process after the package; Robolectric leaves it unset for the phone's manifest
		if (app.getApplicationInfo().processName == null) {
			app.getApplicationInfo().processName = app.getPackageName();
		}
		TimeIQApi api = new TimeIQApi();
		String identity = "dana@example.com";

		// Without sign-in credentials, init returns false.
		assertFalse(api.init(app, new LoginSession(identity, null), m_server.getHost(), false, "sender-1", false));

		a_2[] signedIn = new a_2[1];
		// The callback keeps the a_2 that the sign-in completes with.
		AuthWebHelper.getInstance().startSignIn(app, m_server.getHost(), identity, c -> signedIn[0] = c);
		CloudAuthWebViewActivity page = Robolectric.buildActivity(CloudAuthWebViewActivity.class).setup().get();
		// the web view has loaded the sign-in page
		AuthWebHelper.getInstance().onPageFinished((WebView) page.findViewById(R.id.authView), AuthWebHelper.getInstance().getAuthUrl());
		assertTrue(signedIn[0].i());

		// Same identity and host, now with the signed-in a_2, and init succeeds.
		assertTrue(api.init(app, new LoginSession(identity, signedIn[0]), m_server.getHost(), false, "sender-1", false));

		// the program's side, as its background service does: register, then let the held messages go
		List<IMessage> received = new CopyOnWriteArrayList<>();
		IMessageHandler handler = api.getMessageHandler();
		handler.register(received::add);
		handler.init();
		// the day's timeline is built once INIT_COMPLETED has reached the timeline's task providers
		long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
		// Polls for up to 20 seconds, idling the main looper each round, because the timeline
		// message is posted asynchronously.
		while (received.stream().noneMatch(m -> m.getType() == MessageType.ON_SINC_TIMELINE_CREATED) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Asserted again after the loop, so a timeout fails here.
		assertTrue(received.stream().anyMatch(m -> m.getType() == MessageType.ON_SINC_TIMELINE_CREATED));
	}
}
