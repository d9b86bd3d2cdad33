/*
 * Thins a list of fused sensor readings by time. filterByDaysWindow keeps readings within a number
 * of days before the list's last reading, and filterByDensity keeps a reading only if enough
 * minutes have passed since the last one it kept.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.fusefilters;

import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;

import java.util.ArrayList;
import java.util.List;

public class FuseFilter{



	public static List<FuseSensorData> filterByDaysWindow(List<FuseSensorData> fuseWindow,int daysWindow){

		// A zero or negative window, or an empty list, returns the input list itself rather than a
		// copy.
		if(daysWindow > 0 && !fuseWindow.isEmpty()) {

			List<FuseSensorData> filteredData = new ArrayList<>();

			// The last entry is the reference time. With daysWindow 2 the limit is 172,800,000 ms,
			// so an entry three days older than the last one is dropped.
			long lastTime = fuseWindow.get(fuseWindow.size() - 1).getLocationData().getTime();

			for (int i = 0; i < fuseWindow.size(); i++) {
				long time = fuseWindow.get(i).getLocationData().getTime();
				long diff = lastTime - time;
				if (diff < daysWindow*24L * 60 * 60 * 1000) {
					filteredData.add(fuseWindow.get(i));
				}
			}

			return filteredData;
		}
		else{
			return fuseWindow;
		}

	}

	public static List<FuseSensorData> filterByDensity(List<FuseSensorData> fuseWindow,int density/*in minutes*/){

		List<FuseSensorData> filteredData = new ArrayList<>();
		long lastTimeAdded = -1;
		for (FuseSensorData fuse : fuseWindow) {
			long time = fuse.getLocationData().getTime();
			// With density 5 the gap must exceed 300,000 ms. Times 1,000,000, 1,200,000 and
			// 1,400,000 keep the first (1,000,001 past the initial -1), skip the second (200,000)
			// and keep the third (400,000).
			if(time - lastTimeAdded > density * 60 * 1000){
				filteredData.add(fuse);
				lastTimeAdded = time;
			}
		}

		return filteredData;

	}

}
