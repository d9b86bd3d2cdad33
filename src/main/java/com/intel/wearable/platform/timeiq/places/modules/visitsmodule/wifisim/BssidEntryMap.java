package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.wifisim;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps each BSSID to its row in the window matrix. WifiScansWindow assigns rows in order, and
 * removeSource closes gaps, so rows stay 0..size-1 and getSources can index an array by row.
 */
public class BssidEntryMap {
	// Map of WifiSources to location in array (row)

	Map<String, Integer> bssidEntries = new HashMap<>();

	// return row of wifi source
	// if not found in the map return -1
	public int bssidToEntry(String Bssid) {
		if (bssidEntries.containsKey(Bssid)) {
			return bssidEntries.get(Bssid);
		} else {
			return -1;
		}
	}

	// return bssid of the wifi source in given location (row)
	public String entryToBssid(int entry) {

		// This is a linear scan over all entries, and it returns null when no BSSID holds that
		// row.
		for (String bssid : bssidEntries.keySet()) {
			if (bssidEntries.get(bssid) == entry) {
				return bssid;
			}
		}
		return null;
		
	}
	
	// remove wifi source from map
	// shift up all locations (rows) which are below delete entry by 1
	public void removeSource(String bssid) {
		
		if (bssidEntries.containsKey(bssid)) {
			int entry = bssidEntries.get(bssid);
			bssidEntries.remove(bssid);

			for (String key : bssidEntries.keySet()) {
				int val = bssidEntries.get(key);
				if (val > entry) {
					// Calling put on an existing key only replaces its value, so changing values
					// while iterating keySet does not break the iteration.
					bssidEntries.put(key, val - 1);
				}

			}
		}
	}

	public void addSource(String bssid, int entry) {
		try {
			if (bssidEntries.containsKey(bssid)) {
				throw new Exception("Key exists");
			}
			bssidEntries.put(bssid, entry);
		} catch (Exception e) {

		}
	}

	public void reset() {
		bssidEntries.clear();
	}
	
	public int numberOfSources() {
		return bssidEntries.size();
	}
	
	// return a list of all bssids in map
	// ordered by their location (row)
	public List<String> getSources() {
		
		String[] bssids = new String[bssidEntries.size()];
		for(String bssid: bssidEntries.keySet()) {
			bssids[bssidEntries.get(bssid)] = bssid;
		}
		
		return Arrays.asList(bssids);
	}
}
