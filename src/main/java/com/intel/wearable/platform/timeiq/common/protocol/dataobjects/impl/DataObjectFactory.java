/*
 * Converts an API-level TSOCoordinate into a TSOCoordinateDataObj by copying its latitude and
 * longitude; a null coordinate gives back null instead of an object.
 */
package com.intel.wearable.platform.timeiq.common.protocol.dataobjects.impl;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.TSOCoordinateDataObj;

public class DataObjectFactory {

	public static TSOCoordinateDataObj getTSOCoordinateDataObj(
			TSOCoordinate location) {
		if(location != null){	
			return new TSOCoordinateDataObj(location.getLatitude(),location.getLongitude());
		}
		return null;
	}
}
