package com.intel.wearable.platform.timeiq.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;
import com.intel.wearable.platform.timeiq.dbobjects.tensor.SparseTensor;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.Cluster;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.DjClusterAlg;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.FusePoint;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.SuperCoord;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;

/** Place detection clusters the day's location points: dense stays become places, passing points do not. */
public class PlaceClusteringTest {
	private static final double[] HOME = {32.1700, 34.8400};
	private static final double[] WORK = {32.0800, 34.7800};

	@Test
	public void denseStaysBecomeClustersAndPassingPointsStayOut() {
		long now = System.currentTimeMillis();
		long t = now - 6 * 3600_000L;
		List<SuperCoord> points = new ArrayList<>();
		for (int i = 0; i < 40; i++, t += 60_000) {
			points.add(point(HOME[0] + jitter(i), HOME[1] + jitter(i + 7), t, now));
		}
		for (int i = 0; i < 7; i++, t += 60_000) { // the drive: a point every ~1.4 km
			points.add(point(HOME[0] - 0.0112 * (i + 1), HOME[1] - 0.0075 * (i + 1), t, now));
		}
		for (int i = 0; i < 40; i++, t += 60_000) {
			points.add(point(WORK[0] + jitter(i + 3), WORK[1] + jitter(i), t, now));
		}

		DjClusterAlg alg = new DjClusterAlg(50, 10, now);
		alg.addPoints(points);
		List<Cluster> clusters = alg.findClusters();

		assertEquals(2, clusters.size());
		boolean home = false, work = false;
		for (Cluster cluster : clusters) {
			cluster.calcCenter();
			home |= distance(cluster, HOME) < 30;
			work |= distance(cluster, WORK) < 30;
		}
		assertTrue(home && work);
		assertEquals(7, alg.getPointsWithoutClusters().size());
	}

	@Test
	public void aShortStayCountsOnlyItsOwnHour() {
		Set<Integer> days = new HashSet<>(), hours = new HashSet<>();
		long tenForty = 1_700_000_000_000L / 86_400_000L * 86_400_000L + 10 * 3600_000L + 40 * 60_000L; // 10:40 UTC
		new Cluster("dana", tenForty).updateStayTensor(tenForty, 10, 0.0, "UTC", days, hours, new SparseTensor(new int[] {7, 24}));
		assertEquals(1, hours.size());
	}

	@Test
	public void pointsBuiltFromTimeLatitudeAndLongitudeClusterWhereTheyLie() {
		long now = System.currentTimeMillis();
		List<SuperCoord> points = new ArrayList<>();
		for (int i = 0; i < 40; i++) {
			points.add(new SuperCoord(now - (40 - i) * 60_000L, HOME[0] + jitter(i), HOME[1] + jitter(i + 7), 1, 60_000, 10, 0, "UTC"));
		}

		DjClusterAlg alg = new DjClusterAlg(50, 10, now);
		alg.addPoints(points);
		List<Cluster> clusters = alg.findClusters();

		assertEquals(1, clusters.size());
		clusters.get(0).calcCenter();
		assertTrue(distance(clusters.get(0), HOME) < 30);
	}

	/** A few metres of GPS noise (1e-4 degrees is about 11 m). */
	private static double jitter(int i) {
		return ((i * 37) % 11 - 5) * 0.00002;
	}

	private static SuperCoord point(double lat, double lon, long time, long now) {
		return new SuperCoord(new FusePoint(lat, lon, time), now);
	}

	private static double distance(Cluster cluster, double[] place) {
		return TSOCoordinateUtils.getHaversineDistanceInMeters(
				new TSOCoordinate(cluster.getCenter().getLatitude(), cluster.getCenter().getLongitude()), new TSOCoordinate(place[0], place[1]));
	}
}
