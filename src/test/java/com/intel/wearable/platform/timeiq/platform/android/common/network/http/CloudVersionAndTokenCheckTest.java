/*
 * Checks ErrorStateManager against the cloud server built by CloudTestSetup, whose minimum version
 * is 2.0 and latest is 2.3. Each test reads two things: the manager's result codes, and the inner
 * messages collected in CloudTestSetup's messages list. setUp builds a fresh setup and manager for
 * every test, and tearDown stops the server.
 */
package com.intel.wearable.platform.timeiq.platform.android.common.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cloudserver.CloudServer;
import com.intel.wearable.cloudsdk.core.a_2;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.ErrorStateMsg;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.ErrorStateType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.errorstatehandling.ErrorStateManager;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.protocol.response.TSOLatestAppVersionResponse;
import java.util.Properties;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's version and token checks (ErrorStateManager) against the cloud server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudVersionAndTokenCheckTest {
	private CloudTestSetup m_cloud;
	private ErrorStateManager m_errorStates;

	@Before
	public void setUp() throws Exception {
		Properties settings = new Properties();
		// A request from a version below 2.0 gets ERROR_UNSUPPORTED_VERSION, and a supported one
		// is answered with 2.3, as versionCheckStaysInForce asserts.
		settings.setProperty(CloudServer.SETTING_LATEST_VERSION, "2.3");
		settings.setProperty(CloudServer.SETTING_MIN_VERSION, "2.0");
		m_cloud = new CloudTestSetup(settings);
		m_errorStates = new ErrorStateManager();
	}

	@After
	public void tearDown() {
		// As an @After method this runs even when a test's assertion fails, so a failed test does
		// not leave the server running into the next one.
		m_cloud.stop();
	}

	/** The version check: a version below the server's minimum is unsupported; a supported one
	 *  learns the latest version. */
	@Test
	public void versionCheckStaysInForce() {
		// Credentials are set before the version requests; tokenCheckNeedsSignedInUser shows that
		// without them the token is refused.
		m_cloud.provider.setNetworkCredentials(new a_2("dana", "example.com", true));

		// appVersion is changed between the two calls on the same setup and manager, and the two
		// calls get different outcomes.
		m_cloud.appVersion = "1.9";
		ResultData<TSOLatestAppVersionResponse> old = m_errorStates.getLatestVersion();
		assertEquals(ResultCode.ERROR_UNSUPPORTED_VERSION, old.getResultCode());
		// Index 0 relies on the unsupported-version error being the first message collected in
		// this test.
		assertEquals(ErrorStateType.UNSUPPORTED_VERSION, ((ErrorStateMsg) m_cloud.messages.get(0).getData()).getErrorType());

		m_cloud.appVersion = "2.1";
		ResultData<TSOLatestAppVersionResponse> current = m_errorStates.getLatestVersion();
		assertEquals(ResultCode.SUCCESS, current.getResultCode());
		assertEquals("2.3", current.getData().getVersion());
	}

	/** The server health check: without a signed-in user the token is refused, the SDK is told the
	 *  user is not logged in, and the probe (to this machine) finds the server up, so the failure is
	 *  the server's; a signed-in user passes. */
	@Test
	public void tokenCheckNeedsSignedInUser() {
		// No credentials have been set in this test yet, so this health check runs without a
		// signed-in user.
		assertEquals(ResultCode.GENERAL_SERVER_ERROR, m_errorStates.serverHealthCheck().getResultCode());
		assertTrue(m_cloud.messages.stream().anyMatch(m -> m.getType() == InnerMessageType.CLOUD_USER_NOT_LOGGED));
		assertTrue(m_cloud.messages.stream().anyMatch(m -> m.getData() instanceof ErrorStateMsg
				&& ((ErrorStateMsg) m.getData()).getErrorType() == ErrorStateType.SERVER_DOWN));

		m_cloud.provider.setNetworkCredentials(new a_2("dana", "example.com", true));
		// The same manager is used after the earlier failure, and once credentials are set it
		// succeeds.
		assertEquals(ResultCode.SUCCESS, m_errorStates.serverHealthCheck().getResultCode());
	}
}
