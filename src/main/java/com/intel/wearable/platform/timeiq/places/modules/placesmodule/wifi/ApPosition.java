/*
 * Pairs a location with a list of wifi network fingerprints and also acts as a Coord at that
 * location's latitude and longitude.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.wifi;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiNetworkFingerprint;

import java.util.List;

/**
 * Association between ILocationData object (location data) and a list of wifi network fingerprints
 */
public class ApPosition extends Coord {

	ILocationData location;
	List<WifiNetworkFingerprint> aps;

	public ApPosition(ILocationData location, List<WifiNetworkFingerprint> aps) {
		// The inherited coordinates are set once here; setLocation later replaces the location but
		// leaves them unchanged.
		super(location.getLatitude(), location.getLongitude());
		this.location = location;
		this.aps = aps;
	}

	public ILocationData getLocation() {
		return location;
	}

	public void setLocation(LocationData location) {
		this.location = location;
	}

	public List<WifiNetworkFingerprint> getAps() {
		return aps;
	}

	public Coord getPoint() {
		// Builds a new Coord from the current location, so unlike the inherited coordinates it
		// follows setLocation.
		return new Coord(location.getLatitude(), location.getLongitude());
	}
}
