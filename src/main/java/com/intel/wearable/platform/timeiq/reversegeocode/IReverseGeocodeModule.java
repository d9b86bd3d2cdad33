package com.intel.wearable.platform.timeiq.reversegeocode;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.reversegeocode.RGCResult;

/**
 * Source of reverse geocode results. ReverseGeocode wraps one of these and audits every result it
 * returns.
 */
public interface IReverseGeocodeModule {
	
	/**
	 * get RevereseGecode Address by TSOCoordinate object
	 * @param location
	 * @return ResultData RGC result
	 */
	public ResultData<RGCResult> getRGC(TSOCoordinate location);

}
