package com.intel.wearable.platform.timeiq.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;
import com.intel.wearable.platform.timeiq.places.log.TSOPlacesSpecificTagLogger;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs.FusedLocVisitDetector;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs.LocVisitState;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs.VisitWifiDetectorImpl;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common.WifiScan;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common.WifiSource;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationData;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Visit detection from fused locations: a stay becomes a visit that starts once and ends when the user moves on. */
public class VisitDetectionTest {
	private static final double CAFE_LAT = 32.1650, CAFE_LON = 34.8440;

	@Test
	public void aStayStartsAVisitAndLeavingEndsIt() {
		FusedLocVisitDetector detector = new FusedLocVisitDetector(new TSOPlacesSpecificTagLogger(false));
		List<LocVisitState> states = new ArrayList<>();
		long t = 1_700_000_000_000L;
		for (int i = 0; i < 10; i++, t += 30_000) { // driving in, 1 km a minute
			states.add(detector.UpdateLocation(new LocationData(t, CAFE_LAT - 0.0045 * (10 - i), CAFE_LON, 10f, -1f)));
		}
		for (int i = 0; i < 40; i++, t += 30_000) { // twenty minutes at the cafe
			states.add(detector.UpdateLocation(new LocationData(t, CAFE_LAT + ((i % 5) - 2) * 0.00003, CAFE_LON + ((i % 3) - 1) * 0.00003, 10f, -1f)));
		}
		TSOCoordinate center = detector.getCurrentVisitCenter();
		for (int i = 1; i <= 10; i++, t += 30_000) { // driving away
			states.add(detector.UpdateLocation(new LocationData(t, CAFE_LAT + 0.0045 * i, CAFE_LON, 10f, -1f)));
		}

		int start = states.indexOf(LocVisitState.VisitStart);
		assertTrue(start >= 10 && start < 50);
		assertEquals(start, states.lastIndexOf(LocVisitState.VisitStart));
		assertTrue(states.indexOf(LocVisitState.VisitEnd) >= 50);
		assertTrue(TSOCoordinateUtils.getHaversineDistanceInMeters(center, new TSOCoordinate(CAFE_LAT, CAFE_LON)) < 30);
	}

	@Test
	public void strongWifiMatchesKeepAVisitOpenPastScatteredWeakOnes() {
		VisitWifiDetectorImpl detector = new VisitWifiDetectorImpl(new TSOPlacesSpecificTagLogger(false), "dana");
		long t = 1_700_000_000_000L;
		for (int minute = 0; minute < 70; minute++) { // an hour at the office, its own network strong
			// now and then a far network shows up faintly in the scan
			detector.onWifiRecieve(minute == 15 || minute == 60 || minute == 62 || minute == 64
					? scan(t + minute * 60_000L, "office", -50, "far" + minute, -85, "farther" + minute, -85)
					: scan(t + minute * 60_000L, "office", -50));
		}
		detector.onWifiRecieve(scan(t + 70 * 60_000L, "street", -50)); // leaving

		assertEquals(1, detector.getVisits().size());
		assertEquals(t + 70 * 60_000L, detector.getVisits().get(0).getEndTime());
	}

	private static WifiScan scan(long time, Object... bssidsAndLevels) {
		WifiScan scan = new WifiScan(new WifiScan(), time);
		for (int i = 0; i < bssidsAndLevels.length; i += 2) {
			scan.setSources(new WifiSource((String) bssidsAndLevels[i], "net", (Integer) bssidsAndLevels[i + 1]));
		}
		return scan;
	}
}
