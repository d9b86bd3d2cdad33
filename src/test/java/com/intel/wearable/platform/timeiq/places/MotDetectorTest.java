package com.intel.wearable.platform.timeiq.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.intel.wearable.platform.timeiq.dbobjects.places.mot.Mot;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.places.modules.motmodule.algs.MotDetectorV2;
import com.intel.wearable.platform.timeiq.sensors.datatypes.PlacesActivityType;
import com.intel.wearable.platform.timeiq.sensors.datatypes.activity.ActivitySensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth.BluetoothDeviceInfo;
import com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth.BluetoothDeviceSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth.DeviceConnectionState;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** The mode-of-transport detector: activity recognition, location speed and a car's Bluetooth kit give the user's MOT. */
public class MotDetectorTest {
	/**
	 * Activity type codes as fed to the detector; code 4 is used below as the filler "unknown"
	 * activity.
	 */
	private static final int IN_VEHICLE = 0, ON_FOOT = 2, STILL = 3;

	/**
	 * Builds an activity reading with the wanted type at the given confidence and an "unknown"
	 * entry with the rest. For example, 80 gives 80 and 20.
	 */
	private static ActivitySensorData activity(long time, int type, int confidence) {
		List<PlacesActivityType> activities = Arrays.asList(new PlacesActivityType(confidence, type, "t" + type), new PlacesActivityType(100 - confidence, 4, "unknown"));
		return new ActivitySensorData(time, activities);
	}

	@Test
	public void activitiesAndSpeedGiveStillWalkThenDrive() {
		// Both constructor arguments are null; the detector is driven only through its
		// on...Received calls.
		MotDetectorV2 detector = new MotDetectorV2(null, null);
		long t = 1_700_000_000_000L;
		assertEquals(Mot.STATIONARY, detector.onActivityReceived(activity(t, STILL, 100)).getMot());
		assertEquals(Mot.WALKING, detector.onActivityReceived(activity(t += 30_000, ON_FOOT, 100)).getMot());

		MotInfo mot = null;
		double lat = 32.17;
		// The detector answers null until it decides on a new MOT, so the loop stops at the first
		// non-null answer. With at most 12 steps of 30 s it has six minutes of driving data.
		for (int i = 0; i < 12 && mot == null; i++) {
			t += 30_000;
			lat -= 0.0045; // 500 m each 30 s: 60 km/h
			detector.onLocationReceived(new FuseSensorData(t, new LocationData(t, lat, 34.84, 10f, 16f), t));
			mot = detector.onActivityReceived(activity(t, IN_VEHICLE, 100));
		}
		assertEquals(Mot.DRIVING, mot.getMot());
	}

	@Test
	public void onlyACarKitConnectionMeansDriving() {
		MotDetectorV2 detector = new MotDetectorV2(null, null);
		// The two connected devices differ only in name, address and the first class value. The
		// test expects only the first to count as a car kit.
		BluetoothDeviceInfo carKit = new BluetoothDeviceInfo("My Car", DeviceConnectionState.CONNECTED, "00:11:22:33:44:55", 0x0420, 0x0400);
		BluetoothDeviceInfo headset = new BluetoothDeviceInfo("Buds", DeviceConnectionState.CONNECTED, "00:11:22:33:44:66", 0x0418, 0x0400);
		assertEquals(Mot.DRIVING, detector.onBluetoothDataReceived(new BluetoothDeviceSensorData(1L, carKit, null)).getMot());
		// A non-car device gives no MOT at all, not a change back to some other mode.
		assertNull(detector.onBluetoothDataReceived(new BluetoothDeviceSensorData(2L, headset, null)));
	}

	@Test
	public void speedComesFromTheTimeBetweenFixes() {
		MotDetectorV2 detector = new MotDetectorV2(null, null);
		long t = 1_700_000_000_000L;
		assertEquals(Mot.STATIONARY, detector.onActivityReceived(activity(t, STILL, 100)).getMot());

		MotInfo mot = null;
		double lat = 32.17;
		// Up to 40 steps of 30 s (20 minutes). A location fix comes only on every fourth step,
		// while activity arrives every step at 80% confidence.
		for (int i = 0; i < 40 && mot == null; i++) {
			t += 30_000;
			if (i % 4 == 0) {
				// The speed expected is 2 km over the two minutes between fixes, which is 60 km/h.
				// Spreading it over the 30 s between activity updates would give 240 km/h instead.
				lat -= 0.018; // 2 km each 2 minutes: 60 km/h
				detector.onLocationReceived(new FuseSensorData(t, new LocationData(t, lat, 34.84, 10f, 16f), t));
			}
			mot = detector.onActivityReceived(activity(t, IN_VEHICLE, 80));
		}
		assertEquals(Mot.DRIVING, mot.getMot());
	}
}
