package com.intel.wearable.platform.timeiq.api;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import cloudserver.CloudServer;
import com.intel.wearable.cloudsdk.core.a_2;
import com.intel.wearable.tlc.LoginSession;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The SDK's start over an earlier install whose upgrade fails. The SDK starts once per process and
 * keeps its statics, so this start has a class (and so a process) of its own, apart from
 * TimeIQApiStartTest's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cloudserver")
public class TimeIQApiUpgradeTest {
	private CloudServer m_server;

	@Before
	public void setUp() throws Exception {
		m_server = new CloudServer(0, new Properties()).start();
	}

	@After
	public void tearDown() {
		m_server.stop();
	}

	/** version 110 kept its database under the old shared name; with that file gone the rename fails */
	@Test
	public void aFailedUpgradeIsReportedOnEveryInit() {
		Application app = RuntimeEnvironment.getApplication();
		if (app.getApplicationInfo().processName == null) {
			app.getApplicationInfo().processName = app.getPackageName();
		}
		app.getSharedPreferences("versionId.dat", Context.MODE_PRIVATE).edit().putInt("versionField", 110).commit();
		LoginSession session = new LoginSession("dana@example.com", new a_2("dana", "example.com", true));
		TimeIQApi api = new TimeIQApi();

		assertFalse(api.init(app, session, m_server.getHost(), false, "sender-1", false));
		// the program's login tried again
		assertFalse(api.init(app, session, m_server.getHost(), false, "sender-1", false));
	}
}
