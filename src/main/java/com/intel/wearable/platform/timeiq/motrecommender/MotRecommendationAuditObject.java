/*
 * Audit entry for one mode-of-transport recommendation, grouping the trip that was asked about,
 * the behavioural model's response and the final recommender result. It converts to and from a map
 * with each part nested as its own map under "trip", "behaviouralModelResponse" and "result",
 * delegating each part's conversion to that part. Any part may be null, is then left out of the
 * map and stays null when read back.
 */
package com.intel.wearable.platform.timeiq.motrecommender;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * Record single MoT recommendation audit entry.
 */
public class MotRecommendationAuditObject implements IMappable {

    private static final String TRIP = "trip";
    private static final String MODEL_RESPONSE = "behaviouralModelResponse";
    private static final String RESULT = "result";

    private FutureTripMongoEntry trip;
    private MotRecommendationResponse behaviouralModelResponse;
    private MotRecommenderResultMongoEntry result;

    public MotRecommendationAuditObject() {

    }

    public MotRecommendationAuditObject(FutureTripMongoEntry trip, MotRecommendationResponse behaviouralModelResponse,
            MotRecommenderResultMongoEntry result) {
        this.trip = trip;
        this.behaviouralModelResponse = behaviouralModelResponse;
        this.result = result;
    }

    /**
     * Builds the nested trip and result entries from flat values, so callers need not construct
     * them; the model response is stored as given.
     */
    public MotRecommendationAuditObject(boolean isTtl, TSOCoordinate origin, TSOCoordinate destination, long time,
            String timezone, MotType currentMot, MotRecommendationResponse modelResponse, String source, String probability,
            MotType result) {
        this.trip = new FutureTripMongoEntry(isTtl, origin, destination, time, timezone, currentMot);
        this.behaviouralModelResponse = modelResponse;
        this.result = new MotRecommenderResultMongoEntry(source, probability, result);
    }

    /**
     * Initialize the object from a given map.
     * @param jsonObject
     */
    @Override
    public void initObjectFromMap(Map<String, Object> jsonObject) {
        if (jsonObject != null) {
            // The same local variable is reused for each nested section; every section is rebuilt
            // only when its map is present.
            Map<String, Object> map = (Map<String, Object>) jsonObject.get(TRIP);
            // An absent section leaves the existing field unchanged rather than setting it to
            // null.
            if (map != null) {
                trip = new FutureTripMongoEntry();
                trip.initObjectFromMap(map);
            }
            map = (Map<String, Object>) jsonObject.get(MODEL_RESPONSE);
            if (map != null) {
                behaviouralModelResponse = new MotRecommendationResponse();
                behaviouralModelResponse.initObjectFromMap(map);
            }
            map = (Map<String, Object>) jsonObject.get(RESULT);
            if (map != null) {
                result = new MotRecommenderResultMongoEntry();
                result.initObjectFromMap(map);
            }
        }
    }

    /**
     * Build map of the data members.
     */
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        // Parts that are null are omitted rather than written as null entries, which matches the
        // null checks in initObjectFromMap.
        if (trip != null)
            map.put(TRIP, trip.objectToMap());
        if (behaviouralModelResponse != null)
            map.put(MODEL_RESPONSE, behaviouralModelResponse.objectToMap());
        if (result != null)
            map.put(RESULT, result.objectToMap());
        return map;
    }

    public FutureTripMongoEntry getTrip() {
        return trip;
    }

    public void setTrip(FutureTripMongoEntry trip) {
        this.trip = trip;
    }

    public MotRecommendationResponse getBehaviouralModelResponse() {
        return behaviouralModelResponse;
    }

    public void setBehaviouralModelResponse(MotRecommendationResponse behaviouralModelResponse) {
        this.behaviouralModelResponse = behaviouralModelResponse;
    }

    public MotRecommenderResultMongoEntry getResult() {
        return result;
    }

    public void setResult(MotRecommenderResultMongoEntry result) {
        this.result = result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        MotRecommendationAuditObject that = (MotRecommendationAuditObject) o;

        // Each part is compared null-safely, so two audits with the same parts missing are equal.
        if (trip != null ? !trip.equals(that.trip) : that.trip != null)
            return false;
        if (behaviouralModelResponse != null ? !behaviouralModelResponse.equals(that.behaviouralModelResponse)
                : that.behaviouralModelResponse != null)
            return false;
        return result != null ? result.equals(that.result) : that.result == null;

    }

    @Override
    public int hashCode() {
        // The local is named result1 because the field named result is hashed in the same
        // expression.
        int result1 = trip != null ? trip.hashCode() : 0;
        result1 = 31 * result1 + (behaviouralModelResponse != null ? behaviouralModelResponse.hashCode() : 0);
        result1 = 31 * result1 + (result != null ? result.hashCode() : 0);
        return result1;
    }

    @Override
    public String toString() {
        return "MotRecommendationAuditObject{" + "trip=" + trip + ", behaviouralModelResponse="
                + behaviouralModelResponse + ", result=" + result + '}';
    }
}
