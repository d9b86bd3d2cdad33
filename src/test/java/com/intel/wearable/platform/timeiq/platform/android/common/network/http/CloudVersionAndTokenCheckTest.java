package com.intel.wearable.platform.timeiq.platform.android.common.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cloudserver.CloudServer;
import com.intel.wearable.cloudsdk.core.a_2;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.ErrorStateMsg;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.ErrorStateType;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.IErrorStateManager;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.core.config.SDKPreferences;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.errorstatehandling.ErrorStateManager;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.system.debug.IPlatformDebugUtils;
import com.intel.wearable.platform.timeiq.common.system.device.IDeviceInfo;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.platform.java.common.gson.JavaJSONUtils;
import com.intel.wearable.platform.timeiq.protocol.response.TSOLatestAppVersionResponse;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's version and token checks (ErrorStateManager) through CSWHttpProvider and the cloud
 * client stand-in, against the cloud server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudVersionAndTokenCheckTest {
	private CloudServer m_server;
	private CSWHttpProvider m_provider;
	private ErrorStateManager m_errorStates;
	private String m_appVersion;
	private final List<IMessage> m_messages = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		Properties settings = new Properties();
		settings.setProperty(CloudServer.SETTING_LATEST_VERSION, "2.3");
		settings.setProperty(CloudServer.SETTING_MIN_VERSION, "2.0");
		m_server = new CloudServer(0, settings).start();
		// as SDKLoader.initSDK does with the host the program is given
		SDKPreferences.setCloudServerHost(m_server.getHost());
		HttpProviderSettings.updateSettings();
		// read once, when the class loads; another test may have loaded it with another host
		HttpProviderSettings.m_TSOCloudCheckForUpdateURL = HttpProviderSettings.m_TSOCloudServerURL + "/service/runtime/v1/checkForUpdate";

		ClassFactory factory = ClassFactory.getInstance();
		factory.clearAll();
		for (Class<?> type : new Class<?>[] {ITSOLogger.class, IPlatformServices.class, IBuildPrefs.class,
				IInternalMessageEngine.class, IExternalMessageEngine.class, IDeviceInfo.class, IDeviceStateManager.class,
				IPlatformDebugUtils.class, IErrorStateManager.class, IAuditManager.class, ITSOTimeUtil.class}) {
			register(factory, type);
		}
		factory.register(IJSONUtils.class, new JavaJSONUtils(factory.resolve(ITSOLogger.class)));
		m_provider = new CSWHttpProvider();
		factory.register(IHttpProvider.class, m_provider);
		m_errorStates = new ErrorStateManager();
	}

	@After
	public void tearDown() {
		ClassFactory.getInstance().clearAll();
		m_server.stop();
	}

	/** The version check: a version below the server's minimum is unsupported; a supported one
	 *  learns the latest version. */
	@Test
	public void versionCheckStaysInForce() {
		m_provider.setNetworkCredentials(new a_2("dana", "example.com", true));

		m_appVersion = "1.9";
		ResultData<TSOLatestAppVersionResponse> old = m_errorStates.getLatestVersion();
		assertEquals(ResultCode.ERROR_UNSUPPORTED_VERSION, old.getResultCode());
		assertEquals(ErrorStateType.UNSUPPORTED_VERSION, ((ErrorStateMsg) m_messages.get(0).getData()).getErrorType());

		m_appVersion = "2.1";
		ResultData<TSOLatestAppVersionResponse> current = m_errorStates.getLatestVersion();
		assertEquals(ResultCode.SUCCESS, current.getResultCode());
		assertEquals("2.3", current.getData().getVersion());
	}

	/** The server health check: without a signed-in user the token is refused, the SDK is told the
	 *  user is not logged in, and the probe (to this machine) finds the server up, so the failure is
	 *  the server's; a signed-in user passes. */
	@Test
	public void tokenCheckNeedsSignedInUser() {
		assertEquals(ResultCode.GENERAL_SERVER_ERROR, m_errorStates.serverHealthCheck().getResultCode());
		assertTrue(m_messages.stream().anyMatch(m -> m.getType() == InnerMessageType.CLOUD_USER_NOT_LOGGED));
		assertTrue(m_messages.stream().anyMatch(m -> m.getData() instanceof ErrorStateMsg
				&& ((ErrorStateMsg) m.getData()).getErrorType() == ErrorStateType.SERVER_DOWN));

		m_provider.setNetworkCredentials(new a_2("dana", "example.com", true));
		assertEquals(ResultCode.SUCCESS, m_errorStates.serverHealthCheck().getResultCode());
	}

	/** registers a stand-in that answers the calls made here; the rest get their type's default */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private void register(ClassFactory factory, Class type) {
		factory.register(type, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			switch (method.getName()) {
				case "getContext": return RuntimeEnvironment.getApplication();
				case "getOSType": return "ANDROID";
				case "getAppVersion": return m_appVersion;
				case "getInt": return 5000;
				case "isServerConnected": case "isVersionSupported": case "isNetworkAvailable": return true;
				case "addMessage": m_messages.add((IMessage) args[0]); return null;
				default:
					Class<?> r = method.getReturnType();
					if (r == boolean.class) return false;
					if (r == int.class) return 0;
					if (r == long.class) return 0L;
					return null;
			}
		}));
	}
}
