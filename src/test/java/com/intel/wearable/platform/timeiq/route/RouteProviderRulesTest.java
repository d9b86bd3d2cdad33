package com.intel.wearable.platform.timeiq.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.EtaRouteData;
import com.intel.wearable.platform.timeiq.api.route.RouteDataType;
import com.intel.wearable.platform.timeiq.api.route.RouteSegment;
import com.intel.wearable.platform.timeiq.api.route.SegmentType;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.externallibs.ITimeUtil_ISO8601;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpSentDataListener;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;
import com.intel.wearable.platform.timeiq.common.utils.time.TSOTimeUtil;
import com.intel.wearable.platform.timeiq.internalApi.route.ISegmentedRouteProvider;
import com.intel.wearable.platform.timeiq.internalApi.route.MotRecommenderData;
import com.intel.wearable.platform.timeiq.places.log.TSOPlacesSpecificTagLogger;
import com.intel.wearable.platform.timeiq.route.cache.RouteProviderCacheStub;
import com.intel.wearable.platform.timeiq.routeprovider.request.TTLRequest;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;
import com.intel.wearable.platform.timeiq.userstate.UserStateManagerModuleDebug;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** The route provider's rules: server route errors become result codes, and a TTL is laid out as segments backward from the arrival. */
public class RouteProviderRulesTest {
	private static final TSOCoordinate HOME = new TSOCoordinate(32.1700, 34.8400);
	private static final TSOCoordinate WORK = new TSOCoordinate(32.0800, 34.7800);

	/** Answers every request with the given JSON body, read the way the cloud client reads it. */
	private static class JsonAnswer implements IHttpProvider {
		final String json;
		final List<Object> requests = new ArrayList<>();
		JsonAnswer(String json) { this.json = json; }
		@SuppressWarnings("unchecked")
		@Override public <T> ResultData<T> sendAndReceive(Object request, Type responseType, String server) {
			requests.add(request);
			try {
				IMappable response = (IMappable) ((Class<?>) responseType).newInstance();
				response.initObjectFromMap(new Gson().fromJson(json, Map.class));
				return new ResultData<>(ResultCode.SUCCESS, (T) response);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		@Override public <T> ResultData<T> sendAndReceive(Object r, Type t, String s, int c, int rt) { return sendAndReceive(r, t, s); }
		@Override public <T> ResultData<T> sendAndReceive(InputStream r, Type t, String s) { return null; }
		@Override public void setNetworkCredentials(Object c) { }
		@Override public void setupDebugSettings(IUserPrefs p) { }
		@Override public void registerListener(IHttpSentDataListener l) { }
		@Override public void unRegisterListener(IHttpSentDataListener l) { }
	}

	/** ISO-8601 times as the route requests carry them. */
	private static final ITimeUtil_ISO8601 ISO = new ITimeUtil_ISO8601() {
		@Override public String millisAsISO(long millis) { return Instant.ofEpochMilli(millis).toString(); }
		@Override public String nowAsISO() { return millisAsISO(System.currentTimeMillis()); }
		@Override public String minusMinutesFromNow(int minus) { return millisAsISO(System.currentTimeMillis() - minus * 60000L); }
		@Override public String addMinutesToNow(int plus) { return millisAsISO(System.currentTimeMillis() + plus * 60000L); }
		@Override public long getMillisFromIso(String iso) { return Instant.parse(iso).toEpochMilli(); }
	};

	private static BasicRouteProviderImpl basicProvider(IHttpProvider http) {
		return new BasicRouteProviderImpl(new TSOPlacesSpecificTagLogger(false), http, new RouteProviderCacheStub(), (r, c, e, t, f) -> { },
				ISO, null);
	}

	/** The segmented provider over the basic one, for a user whose car is parked at car (null: none known). */
	private static SegmentedRouteProviderImpl segmentedProvider(IHttpProvider server, UserStateData<TSOCoordinate> car) {
		UserStateManagerModuleDebug userState = new UserStateManagerModuleDebug();
		userState.debugSetState(new UserState(null, null, System.currentTimeMillis(), car));
		return new SegmentedRouteProviderImpl(userState, basicProvider(server), ISO, new TSOPlacesSpecificTagLogger(false), new TSOTimeUtil());
	}

	@Test
	public void serverRouteErrorsBecomeResultCodes() {
		String arrival = ISO.addMinutesToNow(60);
		ResultData<RouteInfo> overdue = basicProvider(new JsonAnswer("{\"error\":{\"errorEnum\":1,\"errorMessage\":\"late\"},\"routeInfo\":{\"motType\":\"CAR\",\"travelTimeMinutes\":80}}"))
				.getTTL(HOME, WORK, arrival, MotType.CAR, false, "test");
		assertEquals(ResultCode.TTL_IS_OVERDUE, overdue.getResultCode());
		assertEquals(Integer.valueOf(80), overdue.getData().getTravelTimeMinutes());

		ResultData<RouteInfo> unknown = basicProvider(new JsonAnswer("{\"error\":{\"errorEnum\":99,\"errorMessage\":\"new kind\"}}"))
				.getTTL(HOME, WORK, arrival, MotType.CAR, false, "test");
		assertEquals(ResultCode.GENERAL_SERVER_ERROR, unknown.getResultCode());
		assertEquals("new kind", unknown.getMessage());
		assertNull(unknown.getData());
	}

	@Test
	public void carTtlIsLaidOutBackwardFromTheArrival() {
		JsonAnswer server = new JsonAnswer("{\"routeInfo\":{\"motType\":\"CAR\",\"travelTimeMinutes\":25,\"travelDistanceMeters\":14000}}");
		SegmentedRouteProviderImpl provider = segmentedProvider(server, null);
		long arrival = (System.currentTimeMillis() / 1000 + 7200) * 1000;

		ResultData<TtlRouteData> ttl = provider.getTTL(HOME, WORK, arrival, MotType.WALK, MotType.CAR, null, null);

		assertEquals(ResultCode.SUCCESS, ttl.getResultCode());
		List<SegmentType> order = new ArrayList<>();
		for (RouteSegment segment : ttl.getData().getRouteSegments()) {
			order.add(segment.getSegmentType());
		}
		assertEquals(List.of(SegmentType.OriginInDoor, SegmentType.TimeToCar, SegmentType.Travel, SegmentType.Park, SegmentType.DestinationInDoor), order);
		assertEquals(arrival - TimeUnit.MINUTES.toMillis(25), ttl.getData().getDepartureTime());
		TTLRequest sent = (TTLRequest) server.requests.get(0);
		assertEquals(MotType.CAR, sent.getMotType());
		assertEquals(WORK, sent.getDestination());
	}

	@Test
	public void ttlReadBackFromItsMapKeepsItsSegments() {
		JsonAnswer server = new JsonAnswer("{\"routeInfo\":{\"motType\":\"CAR\",\"travelTimeMinutes\":25,\"travelDistanceMeters\":14000}}");
		SegmentedRouteProviderImpl provider = segmentedProvider(server, null);
		TtlRouteData ttl = provider.getTTL(HOME, WORK, (System.currentTimeMillis() / 1000 + 7200) * 1000, MotType.WALK, MotType.CAR, null, null).getData();

		TtlRouteData restored = new TtlRouteData();
		restored.initObjectFromMap(ttl.objectToMap());

		assertEquals(ttl.getRouteSegments(), restored.getRouteSegments());
		assertEquals(ttl.getDepartureTime(), restored.getDepartureTime());
	}

	@Test
	public void walkToAParkedCarStartsBeforeTheDriveAndLastsTheWalk() {
		JsonAnswer server = new JsonAnswer("{\"routeInfo\":{\"motType\":\"CAR\",\"travelTimeMinutes\":25,\"travelDistanceMeters\":14000}}");
		TSOCoordinate car = new TSOCoordinate(32.1710, 34.8410);
		SegmentedRouteProviderImpl provider = segmentedProvider(server, new UserStateData<>(car, System.currentTimeMillis()));
		long arrival = (System.currentTimeMillis() / 1000 + 7200) * 1000;

		ResultData<TtlRouteData> ttl = provider.getTTL(HOME, WORK, arrival, MotType.WALK, MotType.CAR, null, null);

		assertEquals(ResultCode.SUCCESS, ttl.getResultCode());
		RouteSegment walk = null;
		RouteSegment drive = null;
		for (RouteSegment segment : ttl.getData().getRouteSegments()) {
			if (segment.getSegmentType() == SegmentType.TimeToCar) walk = segment;
			if (segment.getSegmentType() == SegmentType.Travel) drive = segment;
		}
		assertEquals(TimeUnit.MINUTES.toMillis(25), walk.getSegmentDuration());
		assertEquals(drive.getSegmentStartTime() - TimeUnit.MINUTES.toMillis(25), walk.getSegmentStartTime());
	}

	/** Answers every call whose return type fits with the given value, and others with null. */
	@SuppressWarnings("unchecked")
	private static <T> T answering(Class<T> type, Object answer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
				(proxy, method, args) -> method.getReturnType().isInstance(answer) ? answer : null);
	}

	@Test
	public void walkTransportTypeKeepsItsWalkingLimitsWhenTheServerGivesNoAnswer() {
		// About 2 km north of home, and a 25 minute walk: beyond the default limits, within the walking ones.
		TSOCoordinate twoKmAway = new TSOCoordinate(32.1880, 34.8400);
		long now = System.currentTimeMillis();
		EtaRouteData walk = new EtaRouteData(RouteDataType.WALK, 2000, List.of(new RouteSegment(SegmentType.Travel, now,
				TimeUnit.MINUTES.toMillis(25), HOME, twoKmAway, MotType.WALK, null)), now, MotType.WALK, TransportType.WALK);
		MotRecommender recommender = new MotRecommender(new TSOPlacesSpecificTagLogger(false), new TSOTimeUtil(), new JsonAnswer("{}"),
				answering(ISegmentedRouteProvider.class, new ResultData<>(ResultCode.SUCCESS, walk)),
				answering(IAuthorizationManager.class, new TSOUserInfo("user", "name")), answering(IAuditManager.class, null));

		ResultData<MotRecommenderData> recommendation = recommender.getMotRecommendationForETA(HOME, twoKmAway, now, TransportType.WALK, null);

		assertEquals(MotType.WALK, recommendation.getData().getMotType());
	}
}
