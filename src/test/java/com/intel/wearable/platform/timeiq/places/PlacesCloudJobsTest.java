package com.intel.wearable.platform.timeiq.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cloudserver.CloudServer;
import com.intel.wearable.cloudsdk.core.a_2;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.IErrorStateManager;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.core.config.SDKPreferences;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.externallibs.ITimeUtil_ISO8601;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.system.debug.IPlatformDebugUtils;
import com.intel.wearable.platform.timeiq.common.system.device.IDeviceInfo;
import com.intel.wearable.platform.timeiq.common.utils.routeProviderUsageAudit.IRouteProviderUsageUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.TSOTimeUtil;
import com.intel.wearable.platform.timeiq.internalApi.route.IBasicRouteProvider;
import com.intel.wearable.platform.timeiq.platform.android.common.network.http.CSWHttpProvider;
import com.intel.wearable.platform.timeiq.platform.java.common.externallibs.TimeUtil_ISO8601;
import com.intel.wearable.platform.timeiq.platform.java.common.gson.JavaJSONUtils;
import com.intel.wearable.platform.timeiq.api.reversegeocode.RGCResult;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.internalApi.weather.IBasicWeatherProvider;
import com.intel.wearable.platform.timeiq.internalApi.weather.IWeatherCache;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.reversegeocode.IReverseGeocodeModule;
import com.intel.wearable.platform.timeiq.reversegeocode.ReverseGeocodeModule;
import com.intel.wearable.platform.timeiq.route.BasicRouteProviderImpl;
import com.intel.wearable.platform.timeiq.route.cache.IRouteProviderCache;
import com.intel.wearable.platform.timeiq.weather.BasicWeatherProviderImpl;
import com.intel.wearable.platform.timeiq.weather.WeatherCurrentResponse;
import com.intel.wearable.platform.timeiq.route.cache.RouteProviderCacheStub;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URI;
import java.util.Properties;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The part's cloud jobs, joined as the factory initializers join them: time to leave, reverse geocoding and weather
 *  go through the cloud client to the cloud server stand-in and come back as the SDK's answers. */
@RunWith(RobolectricTestRunner.class)
public class PlacesCloudJobsTest {
	/**
	 * NEAR lies about 5 km from HOME (0.04 degrees of latitude, 0.03 of longitude) and FAR about
	 * 25 km (0.22 and 0.07), so a drive to FAR should take longer.
	 */
	private static final TSOCoordinate HOME = new TSOCoordinate(32.1700, 34.8400);
	private static final TSOCoordinate NEAR = new TSOCoordinate(32.1300, 34.8100);
	private static final TSOCoordinate FAR = new TSOCoordinate(31.9500, 34.7700);
	private CloudServer m_server;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; the socket closes at the end of the try, so the
		// port is free again when the server binds it.
		try (ServerSocket free = new ServerSocket(0)) {
			SDKPreferences.setCloudServerHost("http://127.0.0.1:" + free.getLocalPort());
		}
		// the endpoints are fixed once per process: serve on the port they name (loopback only)
		URI endpoint = URI.create(HttpProviderSettings.m_TSOCloudRouteTTLURL);
		// The server is started only if the endpoint points at the local machine; otherwise the
		// assertion fails first and no request leaves the host.
		assertTrue(endpoint.getHost().equals("127.0.0.1") || endpoint.getHost().equals("localhost"));
		// Taking the port from the endpoint keeps server and client on the same port even when it
		// differs from the one just picked.
		m_server = new CloudServer(endpoint.getPort(), new Properties()).start();

		ClassFactory factory = ClassFactory.getInstance();
		// The logger is registered first, and the JSON utilities get their own logger stub through
		// the constructor.
		factory.register(ITSOLogger.class, stub(ITSOLogger.class));
		factory.register(IJSONUtils.class, new JavaJSONUtils(stub(ITSOLogger.class)));
		// Each of these services gets a proxy from stub(), so calls the tests do not care about
		// return defaults instead of failing.
		for (Class<?> type : new Class<?>[] {IPlatformServices.class, IBuildPrefs.class, IInternalMessageEngine.class, IDeviceInfo.class,
				IDeviceStateManager.class, IPlatformDebugUtils.class, IErrorStateManager.class, IRouteProviderUsageUtil.class,
				ILocationProvider.class, ISdkDefaultPrefs.class, IWeatherCache.class}) {
			register(factory, type);
		}
		// The time utilities are registered by class, so the factory builds real instances when
		// they are resolved.
		factory.register(ITSOTimeUtil.class, TSOTimeUtil.class);
		factory.register(ITimeUtil_ISO8601.class, TimeUtil_ISO8601.class);
		CSWHttpProvider http = new CSWHttpProvider();
		// Credentials go on the HTTP provider before it is registered, so the instance placed in
		// the factory is already configured.
		http.setNetworkCredentials(new a_2("dana", "example.com", true));
		factory.register(IHttpProvider.class, http);
		// as the factory initializers join them; the route and weather caches over the DB are still out of the build
		factory.register(IBasicRouteProvider.class, BasicRouteProviderImpl.class);
		factory.register(IRouteProviderCache.class, RouteProviderCacheStub.class);
		factory.register(IReverseGeocodeModule.class, ReverseGeocodeModule.class);
		factory.register(IBasicWeatherProvider.class, BasicWeatherProviderImpl.class);
	}

	@After
	public void tearDown() {
		ClassFactory.getInstance().clearAll();
		// Stopping the server frees its port for the next test's setUp.
		m_server.stop();
	}

	@Test
	public void ttlRequestComesBackAsARoute() {
		IBasicRouteProvider routes = ClassFactory.getInstance().resolve(IBasicRouteProvider.class);
		ITimeUtil_ISO8601 iso = ClassFactory.getInstance().resolve(ITimeUtil_ISO8601.class);
		// An arrival two hours ahead leaves room for both trips; the late request below allows
		// only five minutes.
		String arrival = iso.addMinutesToNow(120);

		// Both requests use the car and the same arrival, so the travel times differ only by
		// destination.
		ResultData<RouteInfo> near = routes.getTTL(HOME, NEAR, arrival, MotType.CAR, false, "test");
		ResultData<RouteInfo> far = routes.getTTL(HOME, FAR, arrival, MotType.CAR, false, "test");

		assertEquals(ResultCode.SUCCESS, near.getResultCode());
		assertEquals(ResultCode.SUCCESS, far.getResultCode());
		assertEquals(MotType.CAR, near.getData().getMotType());
		// The farther destination must take longer, and the nearer one more than zero minutes.
		assertTrue(far.getData().getTravelTimeMinutes() > near.getData().getTravelTimeMinutes());
		assertTrue(near.getData().getTravelTimeMinutes() > 0);

		// With arrival five minutes away the roughly 25 km trip to FAR cannot be made in time, and
		// the test expects TTL_CANNOT_REACH_DESTINATION_IN_TIME instead of a route.
		ResultData<RouteInfo> late = routes.getTTL(HOME, FAR, iso.addMinutesToNow(5), MotType.CAR, false, "test");
		assertEquals(ResultCode.TTL_CANNOT_REACH_DESTINATION_IN_TIME, late.getResultCode());
	}

	@Test
	public void reverseGeocodingGivesTheAddressOfTheCoordinate() {
		// Reverse geocoding of HOME goes through the same HTTP provider and server as the route
		// requests.
		ResultData<RGCResult> rgc = ClassFactory.getInstance().resolve(IReverseGeocodeModule.class).getRGC(HOME);

		assertEquals(ResultCode.SUCCESS, rgc.getResultCode());
		assertTrue(rgc.getData().getAddresses().get(0).getRGCAddressAsString().startsWith("32.17000, 34.84000"));
	}

	@Test
	public void currentWeatherComesForThePlace() {
		ResultData<WeatherCurrentResponse> weather = ClassFactory.getInstance().resolve(IBasicWeatherProvider.class).getCurrentWeather(HOME);

		assertEquals(ResultCode.SUCCESS, weather.getResultCode());
		assertEquals("Clear", weather.getData().getWeatherText());
	}

	/**
	 * Registers a proxy stub under the given interface; the cast lets one helper serve every type
	 * listed in setUp.
	 */
	private void register(ClassFactory factory, Class<?> type) {
		factory.register((Class<Object>) type, stub(type));
	}

	/** answers the calls the cloud client makes; the rest get their type's default */
	@SuppressWarnings("unchecked")
	private <T> T stub(Class<T> type) {
		// The proxy answers by method name alone, whatever the interface, so any stubbed type with
		// a method of that name gets the same answer; getInt returns 5000 for every call.
		return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			switch (method.getName()) {
				case "getContext": return RuntimeEnvironment.getApplication();
				case "getOSType": return "ANDROID";
				case "getAppVersion": return "2.1";
				case "getInt": return 5000;
				case "isServerConnected": case "isVersionSupported": case "isNetworkAvailable": return true;
				default:
					// Primitive return types need a non-null value, because a proxy returning null
					// for them throws on unboxing; booleans, ints and longs get false, 0 and 0L,
					// and everything else gets null.
					Class<?> r = method.getReturnType();
					if (r == boolean.class) return false;
					if (r == int.class) return 0;
					if (r == long.class) return 0L;
					return null;
			}
		});
	}
}
