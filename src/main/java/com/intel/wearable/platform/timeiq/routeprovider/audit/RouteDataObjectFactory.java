/*
 * Converts route-provider ETA and TTL requests and responses into their audit data-object
 * counterparts by copying each field through its getter. Coordinates go through the inherited
 * getTSOCoordinateDataObj. The single-object converters return null for a null input. The
 * request/response pair converters always build a wrapper and delegate to those converters, so a
 * missing request or response becomes a null half. ETA and TTL responses share the error and
 * route-info converters, so both produce the same nested shapes.
 */
package com.intel.wearable.platform.timeiq.routeprovider.audit;

import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.impl.DataObjectFactory;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.request.ETARequestDataObj;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.request.TTLRequestDataObj;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.response.ETARequestResponseDataObj;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.response.ETAResponseDataObj;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.response.TTLRequestResponseDataObj;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.response.TTLResponseDataObj;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.routing.RouteErrorDataObj;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.routing.RouteInfoDataObj;
import com.intel.wearable.platform.timeiq.routeprovider.request.ETARequest;
import com.intel.wearable.platform.timeiq.routeprovider.request.TTLRequest;
import com.intel.wearable.platform.timeiq.routeprovider.response.ETAResponse;
import com.intel.wearable.platform.timeiq.routeprovider.response.TTLResponse;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteError;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;

/**
 * factory of data objects for route provider
 */
public class RouteDataObjectFactory extends DataObjectFactory {


    /**
     * Copies the client timestamp, both endpoints, departure time, mode of transport, prioritize
     * flag and user id. Returns null when eTARequest is null, without calling any getter.
     */
    public static ETARequestDataObj getETARequestDataObj(ETARequest eTARequest) {
        return eTARequest != null ? new ETARequestDataObj(eTARequest.getClientTimestamp(),getTSOCoordinateDataObj(eTARequest.getOrigin()), getTSOCoordinateDataObj(eTARequest.getDestination()),
                eTARequest.getDepartureTimeMS(), eTARequest.getMotType(), eTARequest.getPrioritize(), eTARequest.getUserId()) : null;
    }

    /**
     * Same mapping as the ETA version, but it carries the arrival time instead of a departure time
     * and reads the flag through isPrioritize.
     */
    public static TTLRequestDataObj getTTLRequestDataObj(TTLRequest ttlRequest) {
        return ttlRequest != null ? new TTLRequestDataObj(ttlRequest.getClientTimestamp(),getTSOCoordinateDataObj(ttlRequest.getOrigin()), getTSOCoordinateDataObj(ttlRequest.getDestination()),
                ttlRequest.getArrivalTimeMS(), ttlRequest.getMotType(), ttlRequest.isPrioritize(), ttlRequest.getUserId()) : null;
    }

    /**
     * Never returns null: with both arguments null, the result is still a wrapper whose request
     * and response parts are both null.
     */
    public static ETARequestResponseDataObj getETARequestResponseDataObj(ETARequest eTARequest, ETAResponse eTAResponse) {
        return new ETARequestResponseDataObj(RouteDataObjectFactory.getETARequestDataObj(eTARequest), RouteDataObjectFactory.getETAResponseDataObj(eTAResponse));
    }

    public static TTLRequestResponseDataObj getTTLRequestResponseDataObj(TTLRequest ttlRequest, TTLResponse ttlResponse){
        return new TTLRequestResponseDataObj(RouteDataObjectFactory.getTTLRequestDataObj(ttlRequest), RouteDataObjectFactory.getTTLResponseDataObj(ttlResponse));
    }

    /**
     * Error and route info are converted independently, so a response with both, either or neither
     * yields matching null or non-null parts.
     */
    public static ETAResponseDataObj getETAResponseDataObj(ETAResponse response) {
        return response != null ? new ETAResponseDataObj(RouteDataObjectFactory.getErrorDataObj(response.getError()), RouteDataObjectFactory.getRouteInfoDataObj(response.getRouteInfo())) : null;
    }

    public static TTLResponseDataObj getTTLResponseDataObj(TTLResponse response) {
        return response != null ? new TTLResponseDataObj(RouteDataObjectFactory.getErrorDataObj(response.getError()), RouteDataObjectFactory.getRouteInfoDataObj(response.getRouteInfo())) : null;
    }

    /**
     * Fields are passed positionally, so the argument order here must match the RouteInfoDataObj
     * constructor's parameter order. A null routeInfo gives null.
     */
    public static RouteInfoDataObj getRouteInfoDataObj(RouteInfo routeInfo) {
        return routeInfo != null ? new RouteInfoDataObj(routeInfo.getMotType(), routeInfo.getAerialDistance(), routeInfo.getTravelDistanceMeters(),
                routeInfo.getTravelTimeMinutes(), routeInfo.getTrafficIndication(), routeInfo.getTrafficDelayTimeFromFreeFlowMinutes(),
                routeInfo.getDestinationTimeZone(), routeInfo.getHint()) : null;
    }

    /**
     * Keeps only the error value and its message; null input gives null.
     */
    public static RouteErrorDataObj getErrorDataObj(RouteError errorDataObj) {
        return errorDataObj != null ? new RouteErrorDataObj(errorDataObj.getError(), errorDataObj.getErrorMessage()) : null;
    }

}
