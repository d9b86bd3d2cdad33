/*
 * Computes a route between two coordinates in one of two directions. getETA starts from a
 * departure time and gives an EtaRouteData, while getTTL works back from an arrival time and gives
 * a TtlRouteData. Both take a preferred transport type.
 */
package com.intel.wearable.platform.timeiq.api.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;

public interface IRouteProvider {
	public ResultData<EtaRouteData> getETA(TSOCoordinate i_fromCoordinates, TSOCoordinate i_toCoordinates, long i_departureTime, TransportType i_preferredTransportType);

	public ResultData<TtlRouteData> getTTL(TSOCoordinate i_fromCoordinates, TSOCoordinate i_toCoordinates, long i_arrivalTime, TransportType i_preferredTransportType);
}
