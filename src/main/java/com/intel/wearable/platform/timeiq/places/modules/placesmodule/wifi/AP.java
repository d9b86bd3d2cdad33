/*
 * Holds one access point observation: an integer identifier, connection and rss values, and a
 * time, read through package-private getters.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.wifi;

public class AP {

	private int identifier;
	private int connection;
	private int rss;
	private long time;

	public AP(int identifier, int connection, int rss, long time) {
		this.identifier = identifier;
		this.connection = connection;
		this.rss = rss;
		this.time = time;
	}

	/**
	 * Returns the identifier as its decimal string, so 42 gives "42".
	 */
	String getIdentifier() {
		return Integer.toString(identifier);
	}

	int getConnection() {
		return connection;
	}

	int getRss() {
		return rss;
	}

	long getTime() {
		return time;
	}

}
