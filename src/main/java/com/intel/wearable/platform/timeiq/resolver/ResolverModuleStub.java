/*
 * Test double for the resolver module that returns canned results by search term instead of
 * calling the server. Tests register results with putMockResponse, and the overridden two-argument
 * resolveLocation and ten-argument resolveMeeting return the matching one or a shared empty
 * success. Both overrides count calls for later checks, and clear resets the map and counter.
 * Overloads that are not overridden, such as resolveLocation with a result cap, still run the real
 * module code.
 */
package com.intel.wearable.platform.timeiq.resolver;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.calendar.AttendeeMeetingData;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocation;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocationsResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * the purpose of this stub is for testing: it allows the testers to set fake responses.
 */
public class ResolverModuleStub extends ResolverModule {

    /**
     * Keys are compared exactly with HashMap equality, so the expression passed in must match the
     * registered key character for character.
     */
    Map<String, MapValue> searchTermToMockRespnse = new HashMap<String, MapValue>();

    /**
     * Public and mutable. Tests may change which coordinates count as a match when location
     * filtering is on.
     */
    public static TSOPlace LOCATION_WHICH_SHOULD_RECEIVE_RESPONSE = new TSOPlace(10.0, 10.0);
    boolean isTestingResolveBySourceLocation = false;//with true, only LOCATION_WHICH_SHOULD_RECEIVE_RESPONSE gets mock responses in resolveMeeting()
    /**
     * Counts calls to both overridden methods, including those answered with the empty response.
     */
    int numberOfResolverCalls = 0;

    /**
     * One shared instance: SUCCESS with empty definite and plausible lists. Every miss returns
     * this same object.
     */
    public static ResultData resolverEmptyResponse;

    static {
        ResolvedLocationsResponse resolvedLocationsResponse = new ResolvedLocationsResponse();
        List<ResolvedLocation> definiteResults = new ArrayList<ResolvedLocation>();
        List<ResolvedLocation> plausibleResults = new ArrayList<ResolvedLocation>();
        resolvedLocationsResponse.setDefiniteResults(definiteResults);
        resolvedLocationsResponse.setPlausibleResults(plausibleResults);
        resolverEmptyResponse = new ResultData(ResultCode.SUCCESS, resolvedLocationsResponse);
    }

    /**
     * The implicit super() call runs the no-argument ResolverModule constructor, which resolves
     * collaborators from ClassFactory, so they must be registered first.
     */
    public ResolverModuleStub() {
    }

    public void setTestingResolveBySourceLocation(boolean isTestingResolveBySourceLocation) {
        this.isTestingResolveBySourceLocation = isTestingResolveBySourceLocation;
    }

    /**
     * A second put with the same key replaces the earlier result.
     */
    public void putMockResponse(String key, ResultData<ResolvedLocationsResponse> value) {
        searchTermToMockRespnse.put(key, new MapValue(value));
    }

    @Override
    public ResultData<ResolvedLocationsResponse> resolveLocation(String searchTerm, TSOPlace userLocation) {
        // Counted before the lookup, so unmatched terms also increase the count.
        numberOfResolverCalls++;
        MapValue mapValue = searchTermToMockRespnse.get(searchTerm);
        if (mapValue == null) {
            // An unknown term returns a SUCCESS with no results, not an error.
            return resolverEmptyResponse;
        }
        return mapValue.getResultData();
    }

    @Override
    public ResultData<ResolvedLocationsResponse> resolveMeeting(String expression, TSOPlace userLocation,
                                                                String eventTitle, long startTime, long endTime, String organizerEmail, List<AttendeeMeetingData> allAttendees,
                                                                Boolean isOnsiteMeeting, Boolean hasAudioConference, Boolean hasVideoConference) {
        numberOfResolverCalls++;
        // When location filtering is on, any user location other than the match returns the empty
        // response before the term lookup, even for a registered term.
        if (isTestingResolveBySourceLocation && !shouldLocationGetResponse(userLocation)) {
            return resolverEmptyResponse;
        }

        MapValue mapValue = searchTermToMockRespnse.get(expression);

        if (mapValue == null) {
            return resolverEmptyResponse;
        }

        return mapValue.getResultData();
    }

    private boolean shouldLocationGetResponse(TSOPlace userLocation) {
        // Relies on TSOPlace.equals. A null userLocation here throws, so filtering needs a
        // non-null location.
        return userLocation.equals(LOCATION_WHICH_SHOULD_RECEIVE_RESPONSE);
    }

    private class MapValue {

        private final ResultData<ResolvedLocationsResponse> resultData;

        public MapValue(ResultData<ResolvedLocationsResponse> resultData) {
            this.resultData = resultData;
        }

        public ResultData<ResolvedLocationsResponse> getResultData() {
            return resultData;
        }
    }

    /**
     * Resets the mock map and counter only. The location filtering flag keeps its value.
     */
    public void clear() {
        searchTermToMockRespnse.clear();
        numberOfResolverCalls = 0;
    }

    public int getNumberOfResolverCalls() {
        return numberOfResolverCalls;
    }
}
