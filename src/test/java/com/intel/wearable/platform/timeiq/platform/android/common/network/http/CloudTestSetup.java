/*
 * The constructor starts CloudServer and points the SDK's HTTP settings at its host. It then
 * resets ClassFactory and binds each listed service to a dynamic proxy whose answers all come from
 * one switch. JSON utils and a CSWHttpProvider are registered last, and the provider is exposed to
 * tests. Tests read messages for whatever the SDK posted through addMessage, and call stop, which
 * clears the factory and then stops the server. appVersion may be changed after construction,
 * because the proxy reads the field on every call.
 */
package com.intel.wearable.platform.timeiq.platform.android.common.network.http;

import cloudserver.CloudServer;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.IErrorStateManager;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.core.config.SDKPreferences;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.system.debug.IPlatformDebugUtils;
import com.intel.wearable.platform.timeiq.common.system.device.IDeviceInfo;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.platform.java.common.gson.JavaJSONUtils;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.robolectric.RuntimeEnvironment;

/**
 * The cloud server stand-in on a free port, the SDK pointed at it as SDKLoader.initSDK does, and
 * CSWHttpProvider registered as the IHttpProvider over the cloud client stand-in. The other
 * services the provider and its callers resolve are plain stand-ins that answer what they are
 * asked here and record the SDK's internal messages.
 */
public class CloudTestSetup {
	/**
	 * One port a sandbox, taken free the first time: the SDK keeps URLs built from the host in
	 * static fields (BasicRouteProviderImpl's), set when their classes load.
	 */
	private static int s_port;

	public final CloudServer server;
	public final CSWHttpProvider provider;
	public final List<IMessage> messages = new ArrayList<>();
	/** what IDeviceInfo reports as the program's version */
	public String appVersion = "1.0";

	public CloudTestSetup(Properties serverSettings) throws IOException {
		// s_port starts at 0 and, after the first start, holds that server's port, so later setups
		// ask for the same one.
		server = new CloudServer(s_port, serverSettings).start();
		s_port = server.getPort();
		// The host is set before updateSettings so that the URLs rebuilt there use it.
		SDKPreferences.setCloudServerHost(server.getHost());
		HttpProviderSettings.updateSettings();
		// read once, when the class loads; another test may have loaded it with another host
		HttpProviderSettings.m_TSOCloudCheckForUpdateURL = HttpProviderSettings.m_TSOCloudServerURL + "/service/runtime/v1/checkForUpdate";

		ClassFactory factory = ClassFactory.getInstance();
		// The factory is cleared only after the settings are updated and before the registrations
		// that follow.
		factory.clearAll();
		for (Class<?> type : new Class<?>[] {ITSOLogger.class, IPlatformServices.class, IBuildPrefs.class,
				IInternalMessageEngine.class, IExternalMessageEngine.class, IDeviceInfo.class, IDeviceStateManager.class,
				IPlatformDebugUtils.class, IErrorStateManager.class, IAuditManager.class, ITSOTimeUtil.class}) {
			register(factory, type);
		}
		// The JSON utils take the logger proxy resolved from the factory, so this has to follow
		// the loop.
		factory.register(IJSONUtils.class, new JavaJSONUtils(factory.resolve(ITSOLogger.class)));
		// The provider is built and registered only after every service above is in the factory.
		provider = new CSWHttpProvider();
		factory.register(IHttpProvider.class, provider);
	}

	public void stop() {
		ClassFactory.getInstance().clearAll();
		server.stop();
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private void register(ClassFactory factory, Class type) {
		// Dispatch is on the method name alone, so a same-named method on any of the listed
		// interfaces gets the same answer.
		factory.register(type, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			switch (method.getName()) {
				case "getContext": return RuntimeEnvironment.getApplication();
				case "getOSType": return "ANDROID";
				case "getAppVersion": return appVersion;
				// Every getInt returns 5000, whatever key is asked for.
				case "getInt": return 5000;
				case "isServerConnected": case "isVersionSupported": case "isNetworkAvailable": return true;
				// addMessage on any proxied interface lands in the one messages list.
				case "addMessage": messages.add((IMessage) args[0]); return null;
				default:
					// Any other method returns false, 0 or 0L for boolean, int and long, and null
					// for every other return type.
					Class<?> r = method.getReturnType();
					if (r == boolean.class) return false;
					if (r == int.class) return 0;
					if (r == long.class) return 0L;
					return null;
			}
		}));
	}
}
