/*
 * Builds an AndroidPushPlatformTokenProvider from two java.lang.reflect.Proxy objects and the
 * Robolectric application. It then checks that repeated reads return one token and that a refresh
 * replaces it with a different one, which later reads then return.
 */
package com.intel.wearable.platform.timeiq.platform.android.pushengine.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.push.PushMsgManager;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import java.lang.reflect.Proxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidPushPlatformTokenProviderTest {
	/** The push token is kept until a refresh, which deletes the instance and gets a new one. */
	@Test
	public void tokenIsKeptUntilRefreshed() {
		// This is a static setting, so it is made before the provider exists and stays set for any
		// later test in the same JVM.
		PushMsgManager.setGcmSenderId("1234567890");
		// Every logger call does nothing and returns null.
		ITSOLogger logger = (ITSOLogger) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {ITSOLogger.class}, (proxy, method, args) -> null);
		// Only getContext returns a value, the Robolectric application; every other
		// IPlatformServices method returns null.
		IPlatformServices services = (IPlatformServices) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IPlatformServices.class},
				(proxy, method, args) -> method.getName().equals("getContext") ? RuntimeEnvironment.getApplication() : null);
		AndroidPushPlatformTokenProvider provider = new AndroidPushPlatformTokenProvider(logger, services);

		String token = provider.getCurrentToken();
		assertNotNull(token);
		assertEquals(token, provider.getCurrentToken());
		String fresh = provider.refreshAndGetNewToken();
		assertNotEquals(token, fresh);
		assertEquals(fresh, provider.getCurrentToken());
	}
}
