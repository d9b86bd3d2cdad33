package com.intel.wearable.platform.timeiq.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.intel.wearable.cloudsdk.core.a_2;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.utils.time.TSOTimeUtil;
import com.intel.wearable.platform.timeiq.places.log.TSOPlacesSpecificTagLogger;
import com.intel.wearable.platform.timeiq.platform.android.common.network.http.CloudTestSetup;
import com.intel.wearable.platform.timeiq.platform.java.common.externallibs.TimeUtil_ISO8601;
import com.intel.wearable.platform.timeiq.route.cache.RouteProviderCacheStub;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;
import java.util.Properties;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Time to leave from the SDK's route provider through the cloud client, answered by the cloud
 * server stand-in. A sandbox of its own (the package named is empty): BasicRouteProviderImpl keeps
 * the route URLs from the host set when it loads, which another test may have done with no host.
 */
@Config(instrumentedPackages = "cloudserver.isolated")
@RunWith(RobolectricTestRunner.class)
public class RouteTtlCloudTest {
	private static final TSOCoordinate HOME = new TSOCoordinate(32.1700, 34.8400);
	private CloudTestSetup m_cloud;

	@Before
	public void setUp() throws Exception {
		m_cloud = new CloudTestSetup(new Properties());
		m_cloud.provider.setNetworkCredentials(new a_2("dana", "example.com", true));
	}

	@After
	public void tearDown() {
		m_cloud.stop();
	}

	/** The travel time grows with the distance, and walking takes longer than driving. */
	@Test
	public void ttlGrowsWithDistanceAndSlowerMode() {
		assertTrue(BasicRouteProviderImpl.TTL_URL.startsWith(m_cloud.server.getHost()));
		TimeUtil_ISO8601 iso = new TimeUtil_ISO8601(new TSOTimeUtil());
		BasicRouteProviderImpl routes = new BasicRouteProviderImpl(new TSOPlacesSpecificTagLogger(false), m_cloud.provider,
				new RouteProviderCacheStub(), (r, c, e, t, f) -> { }, iso, null);
		String arrival = iso.addMinutesToNow(600);

		RouteInfo near = ttl(routes, new TSOCoordinate(32.1800, 34.8400), arrival, MotType.CAR);
		RouteInfo far = ttl(routes, new TSOCoordinate(32.2600, 34.8400), arrival, MotType.CAR);
		RouteInfo walk = ttl(routes, new TSOCoordinate(32.1800, 34.8400), arrival, MotType.WALK);
		assertTrue(far.getTravelTimeMinutes() > near.getTravelTimeMinutes());
		assertTrue(walk.getTravelTimeMinutes() > near.getTravelTimeMinutes());
		assertTrue(far.getStartTime() < near.getStartTime());
	}

	private static RouteInfo ttl(BasicRouteProviderImpl routes, TSOCoordinate destination, String arrival, MotType mot) {
		ResultData<RouteInfo> result = routes.getTTL(HOME, destination, arrival, mot, false, "test");
		assertEquals(ResultCode.SUCCESS, result.getResultCode());
		return result.getData();
	}
}
