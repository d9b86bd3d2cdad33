/*
 * Callback that receives the previous and the new position when a location change is reported.
 */
package com.intel.wearable.platform.timeiq.places.locationprovider;

import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;

public interface ILocationChangeListener {
	void OnLocationChanged(TSOPosition previousLocation,TSOPosition newLocation);
}
