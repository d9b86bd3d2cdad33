/*
 * Records one resolver call for auditing as the request that was made, the response that came back
 * and a timestamp, and converts the record to and from nested maps with String keys through
 * IMappable. The outer objectToMap nests each inner object's map under "sdkRequest" and
 * "sdkResponse", and initObjectFromMap creates fresh inner objects and fills each from its
 * sub-map, so every key written on one side is the key read on the other. The convenience
 * constructor flattens two ResultData wrappers into one response object that holds a single result
 * code. Equality and hashing cover every field, nested objects included.
 */
package com.intel.wearable.platform.timeiq.resolver.dataobjects;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.resolver.ResolveBusinessPhoneResponse;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocationsResponse;

import java.util.HashMap;
import java.util.Map;

public class ResolverSdkAuditObj implements IMappable{

    /**
     * Request side of the record: the search input plus the ids and flow type of the caller, with
     * every field left null by the no-arg constructor until it is set or read from a map.
     */
    public static class ResolverSdkRequestAuditObj implements IMappable{
        String searchTerm;
        TSOPlace searchLocation;
        Integer maxResults;
        FlowType flowType;
        String userId;
        String requestId;

        public ResolverSdkRequestAuditObj(){}

        public ResolverSdkRequestAuditObj(String searchTerm, TSOPlace searchLocation, Integer maxResults, FlowType flowType,
                                          String userId, String requestId) {
            this.searchTerm = searchTerm;
            this.searchLocation = searchLocation;
            this.maxResults = maxResults;
            this.flowType = flowType;
            this.userId = userId;
            this.requestId = requestId;
        }

        public String getSearchTerm() {
            return searchTerm;
        }

        public void setSearchTerm(String searchTerm) {
            this.searchTerm = searchTerm;
        }

        public TSOPlace getSearchLocation() {
            return searchLocation;
        }

        public void setSearchLocation(TSOPlace searchLocation) {
            this.searchLocation = searchLocation;
        }

        public Integer getMaxResults() {
            return maxResults;
        }

        public void setMaxResults(Integer maxResults) {
            this.maxResults = maxResults;
        }

        public FlowType getFlowType() {
            return flowType;
        }

        public void setFlowType(FlowType flowType) {
            this.flowType = flowType;
        }

        public String getRequestId() {
            return requestId;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        @Override
        public void initObjectFromMap(Map<String, Object> map) {
            // A missing "searchLocation" entry is still passed to TSOPlace.initObjectFromMap, so
            // the map is expected to carry that key along with the others.
            this.searchTerm = (String) map.get("searchTerm");
            // The place is created with (0,0) and then populated from the nested "searchLocation"
            // map that objectToMap wrote.
            this.searchLocation = new TSOPlace(0,0);
            this.searchLocation.initObjectFromMap((Map<String, Object>) map.get("searchLocation"));

            // Read as Number because the map may hold any numeric boxed type, for example a Long
            // or a Double after parsing; intValue narrows it, so 20.0 becomes 20, and an absent
            // key leaves maxResults unchanged.
            Number numberField = (Number)map.get("maxResults");
            if (numberField != null) {
                this.maxResults = numberField.intValue();
            }
            // Enum.valueOf needs the exact constant name that objectToMap writes with name(); a
            // null value throws NullPointerException and an unknown name throws
            // IllegalArgumentException.
            this.flowType = FlowType.valueOf((String) map.get("flowType"));
            this.userId = (String) map.get("userId");
            this.requestId = (String) map.get("requestId");

        }

        @Override
        public Map<String, Object> objectToMap() {
            // Keys here must match those read in initObjectFromMap; searchLocation and flowType
            // have methods called on them, so both must be set before this is used.
            Map<String, Object> map = new HashMap<>();
            map.put("searchTerm",searchTerm);
            map.put("searchLocation",searchLocation.objectToMap());
            map.put("maxResults", maxResults);
            map.put("flowType",flowType.name());
            map.put("userId",userId);
            map.put("requestId",requestId);
            return map;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ResolverSdkRequestAuditObj that = (ResolverSdkRequestAuditObj) o;

            // Each object field is compared null-safely, so two nulls count as equal, and flowType
            // is compared by identity because enum constants are singletons.
            if (searchTerm != null ? !searchTerm.equals(that.searchTerm) : that.searchTerm != null) return false;
            if (searchLocation != null ? !searchLocation.equals(that.searchLocation) : that.searchLocation != null)
                return false;
            if (maxResults != null ? !maxResults.equals(that.maxResults) : that.maxResults != null) return false;
            if (flowType != that.flowType) return false;
            if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
            return requestId != null ? requestId.equals(that.requestId) : that.requestId == null;

        }

        @Override
        public int hashCode() {
            // Combines the same fields that equals compares, using the usual 31 multiplier, so
            // equal objects give equal hashes.
            int result = searchTerm != null ? searchTerm.hashCode() : 0;
            result = 31 * result + (searchLocation != null ? searchLocation.hashCode() : 0);
            result = 31 * result + (maxResults != null ? maxResults.hashCode() : 0);
            result = 31 * result + (flowType != null ? flowType.hashCode() : 0);
            result = 31 * result + (userId != null ? userId.hashCode() : 0);
            result = 31 * result + (requestId != null ? requestId.hashCode() : 0);
            return result;
        }
    }

    /**
     * Response side of the record: a location result, a phone result, or both may be null, while
     * the result code is read and written as a required value.
     */
    public static class ResolverSdkResponseAuditObj implements IMappable{
        ResolvedLocationsResponse resolvedLocationResponse = null;
        ResolveBusinessPhoneResponse resolvedPhoneResponse = null;
        ResultCode resultCode = null;

        public ResolverSdkResponseAuditObj(){}

        public ResolverSdkResponseAuditObj(ResolvedLocationsResponse resolvedLocationResponse, ResolveBusinessPhoneResponse resolvedPhoneResponse, ResultCode resultCode) {
            this.resolvedLocationResponse = resolvedLocationResponse;
            this.resolvedPhoneResponse = resolvedPhoneResponse;
            this.resultCode = resultCode;
        }

        public ResolvedLocationsResponse getResolvedLocationResponse() {
            return resolvedLocationResponse;
        }

        public void setResolvedLocationResponse(ResolvedLocationsResponse resolvedLocationResponse) {
            this.resolvedLocationResponse = resolvedLocationResponse;
        }

        public ResolveBusinessPhoneResponse getResolvedPhoneResponse() {
            return resolvedPhoneResponse;
        }

        public void setResolvedPhoneResponse(ResolveBusinessPhoneResponse resolvedPhoneResponse) {
            this.resolvedPhoneResponse = resolvedPhoneResponse;
        }

        public ResultCode getResultCode() {
            return resultCode;
        }

        public void setResultCode(ResultCode resultCode) {
            this.resultCode = resultCode;
        }

        @Override
        public void initObjectFromMap(Map<String, Object> map) {
            Map<String, Object> locationMap = (Map<String, Object>) map.get("resolvedLocationResponse");
            // An inner object is created only when its sub-map is present, so a null response
            // written by objectToMap reads back as null rather than as an empty object.
            this.resolvedLocationResponse = locationMap != null ? new ResolvedLocationsResponse() : null;
            if (locationMap != null) {
                this.resolvedLocationResponse.initObjectFromMap(locationMap);
            }

            Map<String, Object> phoneMap = (Map<String, Object>) map.get("resolvedPhoneResponse");
            this.resolvedPhoneResponse = phoneMap != null ? new ResolveBusinessPhoneResponse() : null;
            if (phoneMap != null) {
                this.resolvedPhoneResponse.initObjectFromMap(phoneMap);
            }
            // The "resultCode" key must hold a valid ResultCode name, because valueOf throws on
            // null or an unknown name.
            this.resultCode = ResultCode.valueOf((String) map.get("resultCode"));

        }

        @Override
        public Map<String, Object> objectToMap() {
            Map<String, Object> map = new HashMap<>();
            // A null response is stored as an explicit null value under its key, which
            // initObjectFromMap then maps back to a null field.
            map.put("resolvedLocationResponse", resolvedLocationResponse != null ? resolvedLocationResponse.objectToMap() : null);
            map.put("resolvedPhoneResponse",resolvedPhoneResponse  != null ? resolvedPhoneResponse.objectToMap() : null);
            map.put("resultCode",resultCode.name());
            return map;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ResolverSdkResponseAuditObj that = (ResolverSdkResponseAuditObj) o;

            if (resolvedLocationResponse != null ? !resolvedLocationResponse.equals(that.resolvedLocationResponse) : that.resolvedLocationResponse != null)
                return false;
            if (resolvedPhoneResponse != null ? !resolvedPhoneResponse.equals(that.resolvedPhoneResponse) : that.resolvedPhoneResponse != null)
                return false;
            return resultCode == that.resultCode;

        }

        @Override
        public int hashCode() {
            int result = resolvedLocationResponse != null ? resolvedLocationResponse.hashCode() : 0;
            result = 31 * result + (resolvedPhoneResponse != null ? resolvedPhoneResponse.hashCode() : 0);
            result = 31 * result + (resultCode != null ? resultCode.hashCode() : 0);
            return result;
        }
    }

    /**
     * Request and response parts of the record; both are read by objectToMap and hashed
     * null-safely.
     */
    ResolverSdkRequestAuditObj sdkRequest;
    ResolverSdkResponseAuditObj  sdkResponse;
    /**
     * Primitive long, so an audit object that was never filled keeps 0 here.
     */
    long timestamp;

    public ResolverSdkAuditObj() {
    }

    public ResolverSdkAuditObj(String searchTerm, TSOPlace searchLocation, Integer maxResults, FlowType flowType,
                               String userId, String requestId,
                               ResultData<ResolvedLocationsResponse> resolvedLocationResponse,
                               ResultData<ResolveBusinessPhoneResponse> resolvedPhoneResponse, long timestamp) {
        this.sdkRequest = new ResolverSdkRequestAuditObj(searchTerm, searchLocation,maxResults,flowType,userId,requestId);
        // The result code comes from the location result when one is given and otherwise from the
        // phone result, so callers pass at least one non-null ResultData; for example, a null
        // location result with a phone result of code X yields code X with a null location
        // response.
        ResultCode code = resolvedLocationResponse != null ? resolvedLocationResponse.getResultCode() : resolvedPhoneResponse.getResultCode();
        // Only the data payloads are kept; each wrapper's code is dropped except the one chosen
        // above.
        ResolvedLocationsResponse locationResponse = resolvedLocationResponse != null ? resolvedLocationResponse.getData() : null;
        ResolveBusinessPhoneResponse resolvedPhoneObj = resolvedPhoneResponse != null ? resolvedPhoneResponse.getData() : null;
        this.sdkResponse = new ResolverSdkResponseAuditObj(locationResponse,resolvedPhoneObj,code);
        this.timestamp = timestamp;
    }

    public ResolverSdkRequestAuditObj getSdkRequest() {
        return sdkRequest;
    }

    public void setSdkRequest(ResolverSdkRequestAuditObj sdkRequest) {
        this.sdkRequest = sdkRequest;
    }

    public ResolverSdkResponseAuditObj getSdkResponse() {
        return sdkResponse;
    }

    public void setSdkResponse(ResolverSdkResponseAuditObj sdkResponse) {
        this.sdkResponse = sdkResponse;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // New inner objects are always built here rather than reusing the current ones, so earlier
        // state of the record does not leak into the result.
        this.sdkRequest = new ResolverSdkRequestAuditObj();
        this.sdkRequest.initObjectFromMap((Map<String, Object>) map.get("sdkRequest"));

        this.sdkResponse = new ResolverSdkResponseAuditObj();
        this.sdkResponse.initObjectFromMap((Map<String, Object>) map.get("sdkResponse"));

        // A missing timestamp leaves the current value in place, which is 0 on a freshly built
        // object.
        Number numberField = (Number)map.get("timestamp");
        if (numberField != null) {
            this.timestamp = numberField.longValue();
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
       map.put("sdkRequest",sdkRequest.objectToMap());
        map.put("sdkResponse",sdkResponse.objectToMap());
        // Boxed explicitly so the map holds a Long, which the reader above accepts as a Number.
        map.put("timestamp",new Long(timestamp));
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResolverSdkAuditObj that = (ResolverSdkAuditObj) o;

        // The cheap primitive comparison runs before the nested equals calls.
        if (timestamp != that.timestamp) return false;
        if (sdkRequest != null ? !sdkRequest.equals(that.sdkRequest) : that.sdkRequest != null) return false;
        return sdkResponse != null ? sdkResponse.equals(that.sdkResponse) : that.sdkResponse == null;

    }

    @Override
    public int hashCode() {
        int result = sdkRequest != null ? sdkRequest.hashCode() : 0;
        result = 31 * result + (sdkResponse != null ? sdkResponse.hashCode() : 0);
        // Folds the 64-bit timestamp into an int by XOR of its high and low halves; for example,
        // 2^32 + 5 gives (2^32 + 5) ^ 1 = 2^32 + 4, and the cast keeps 4.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }


}
