/*
 * Declares one lookup that turns a coordinate into an RGCResult wrapped in a ResultData.
 */
package com.intel.wearable.platform.timeiq.api.reversegeocode;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;

public interface IReverseGeocode {
    ResultData<RGCResult> getRGC(TSOCoordinate coordinate);
}
