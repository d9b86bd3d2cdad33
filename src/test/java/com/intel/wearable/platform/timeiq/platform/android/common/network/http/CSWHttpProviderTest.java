package com.intel.wearable.platform.timeiq.platform.android.common.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cloudserver.CloudServer;
import com.intel.wearable.cloudsdk.core.a_2;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.ErrorStateMsg;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.ErrorStateType;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.IErrorStateManager;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.eOSType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.core.config.SDKPreferences;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.system.debug.IPlatformDebugUtils;
import com.intel.wearable.platform.timeiq.common.system.device.IDeviceInfo;
import com.intel.wearable.platform.timeiq.platform.java.common.gson.JavaJSONUtils;
import com.intel.wearable.platform.timeiq.protocol.request.TSOVersionRequest;
import com.intel.wearable.platform.timeiq.protocol.response.TSOLatestAppVersionResponse;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.TSOCloudResponse;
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

/** The SDK's HTTP provider over the cloud client stand-in, against the cloud server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CSWHttpProviderTest {
	private CloudServer m_server;
	private String m_services;
	private final List<IMessage> m_messages = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		Properties settings = new Properties();
		settings.setProperty(CloudServer.SETTING_LATEST_VERSION, "2.3");
		settings.setProperty(CloudServer.SETTING_MIN_VERSION, "2.0");
		m_server = new CloudServer(0, settings).start();
		m_services = m_server.getHost() + "/CloudCoreSDK/service/runtime/";
		// the provider's connectivity probe goes to this host
		SDKPreferences.setCloudServerHost(m_server.getHost());
		ClassFactory factory = ClassFactory.getInstance();
		factory.register(ITSOLogger.class, stub(ITSOLogger.class));
		factory.register(IJSONUtils.class, new JavaJSONUtils(stub(ITSOLogger.class)));
		factory.register(IPlatformServices.class, stub(IPlatformServices.class));
		factory.register(IBuildPrefs.class, stub(IBuildPrefs.class));
		factory.register(IInternalMessageEngine.class, stub(IInternalMessageEngine.class));
		factory.register(IDeviceInfo.class, stub(IDeviceInfo.class));
		factory.register(IDeviceStateManager.class, stub(IDeviceStateManager.class));
		factory.register(IPlatformDebugUtils.class, stub(IPlatformDebugUtils.class));
		factory.register(IErrorStateManager.class, stub(IErrorStateManager.class));
	}

	@After
	public void tearDown() {
		ClassFactory.getInstance().clearAll();
		m_server.stop();
	}

	/** The version check: a version below the server's minimum gets ERROR_UNSUPPORTED_VERSION and
	 *  raises that error state; a supported one gets the latest version. */
	@Test
	public void versionCheckStaysInForce() {
		CSWHttpProvider provider = new CSWHttpProvider();
		provider.setNetworkCredentials(new a_2("dana", "example.com", true));

		ResultData<TSOLatestAppVersionResponse> old = provider.sendAndReceive(versionRequest("1.9"),
				TSOLatestAppVersionResponse.class, m_services + "v1/checkForUpdate");
		assertEquals(ResultCode.ERROR_UNSUPPORTED_VERSION, old.getResultCode());
		assertEquals(InnerMessageType.ERROR_STATE_CHANGE, m_messages.get(0).getType());
		assertEquals(ErrorStateType.UNSUPPORTED_VERSION, ((ErrorStateMsg) m_messages.get(0).getData()).getErrorType());

		ResultData<TSOLatestAppVersionResponse> current = provider.sendAndReceive(versionRequest("2.1"),
				TSOLatestAppVersionResponse.class, m_services + "v1/checkForUpdate");
		assertEquals(ResultCode.SUCCESS, current.getResultCode());
		assertEquals("2.3", current.getData().getVersion());
	}

	/** A request without a signed-in user is refused (401): the credentials are dropped and the
	 *  SDK is told that the user is not logged in; a signed-in user's request passes. */
	@Test
	public void unauthorizedRequestReportsUserNotLogged() {
		CSWHttpProvider provider = new CSWHttpProvider();
		TSOCloudResponse check = new TSOCloudResponse();
		check.setSuccess(true);

		ResultData<TSOCloudResponse> refused = provider.sendAndReceive(check, TSOCloudResponse.class, m_services + "checkToken");
		assertEquals(ResultCode.GENERAL_SERVER_ERROR, refused.getResultCode());
		assertTrue(m_messages.stream().anyMatch(m -> m.getType() == InnerMessageType.CLOUD_USER_NOT_LOGGED));
		// the probe reaches the server, so the failure is the server's, not the network's
		assertTrue(m_messages.stream().anyMatch(m -> m.getData() instanceof ErrorStateMsg
				&& ((ErrorStateMsg) m.getData()).getErrorType() == ErrorStateType.SERVER_DOWN));

		provider.setNetworkCredentials(new a_2("dana", "example.com", true));
		ResultData<TSOCloudResponse> passed = provider.sendAndReceive(check, TSOCloudResponse.class, m_services + "checkToken");
		assertEquals(ResultCode.SUCCESS, passed.getResultCode());
		assertTrue(passed.getData().getSuccess());
	}

	private static TSOVersionRequest versionRequest(String version) {
		TSOVersionRequest request = new TSOVersionRequest();
		request.setOsType(eOSType.ANDROID);
		request.setVersion(version);
		return request;
	}

	/** answers the calls the provider makes; the rest get their type's default */
	@SuppressWarnings("unchecked")
	private <T> T stub(Class<T> type) {
		return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			switch (method.getName()) {
				case "getContext": return RuntimeEnvironment.getApplication();
				case "getOSType": return "ANDROID";
				case "getAppVersion": return "2.1";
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
		});
	}
}
