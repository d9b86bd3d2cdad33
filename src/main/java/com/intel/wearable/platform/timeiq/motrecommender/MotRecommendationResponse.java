/*
 * Holds the result of a recommendation: a request id, a predicted MotType, an explanation, and
 * score and support maps keyed by MotType. Through IMappable it converts itself to and from a
 * plain String-keyed map. objectToMap writes enum constants by name and nested maps keyed by name,
 * and initObjectFromMap reads that same layout back with MotType.valueOf, so a map one produces
 * feeds the other. equals and hashCode both ignore the explanation text.
 */
package com.intel.wearable.platform.timeiq.motrecommender;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class MotRecommendationResponse implements IMappable{
    private String requestId;
    private MotType predictedMot;
    private String explanation;
    /**
     * Either map may be null. objectToMap then omits its key, and initObjectFromMap replaces it
     * only when its key is present.
     */
    private Map<MotType, Double> scorePerMot;
    private Map<MotType, Integer> supportPerMot;

    /**
     * Keys of the flat map shared by objectToMap and initObjectFromMap; renaming one stops maps
     * written under the old key from being read back.
     */
    private static final String REQUEST = "requestId";
    private static final String PREDICTION = "predictedMot";
    private static final String EXPLANATION = "explanation";
    private static final String SCORE_MAP = "scorePerMot";
    private static final String SUPPORT_MAP = "supportPerMot";

    public MotRecommendationResponse(){}

    /**
     * Leaves both maps and the explanation null.
     */
    public MotRecommendationResponse(String requestId, MotType predictedMot) {
        this.predictedMot = predictedMot;
        this.requestId = requestId;
    }

    public MotRecommendationResponse(String requestId, MotType predictedMot, Map<MotType, Double> scorePerMot, Map<MotType, Integer> supportPerMot) {
        this.requestId = requestId;
        this.predictedMot = predictedMot;
        this.scorePerMot = scorePerMot;
        this.supportPerMot = supportPerMot;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void initObjectFromMap(Map<String, Object> resultAsMap) {
        try {
            if (resultAsMap != null){
                // Parsed first. A missing name gives a null prediction. An unknown name throws, which
                // skips every later step and leaves the maps, explanation and requestId as they were.
                Object prediction = resultAsMap.get(PREDICTION);
                predictedMot = prediction != null ? MotType.valueOf((String) prediction) : null;
                // An absent key keeps the current score map rather than clearing it. A present key
                // builds a new map, and a null value under that key throws into the catch below.
                if (resultAsMap.containsKey(SCORE_MAP)){
                    scorePerMot = new HashMap<>();
                    for (Map.Entry<String,Object> item : ((Map<String,Object>)resultAsMap.get(SCORE_MAP)).entrySet()){
                        ((Map) scorePerMot).put(MotType.valueOf(item.getKey()), item.getValue());
                    }
                }
                if (resultAsMap.containsKey(SUPPORT_MAP)){
                    supportPerMot = new HashMap<>();
                    for (Map.Entry<String,Object> item : ((Map<String,Object>)resultAsMap.get(SUPPORT_MAP)).entrySet()){
                        ((Map) supportPerMot).put(MotType.valueOf(item.getKey()), item.getValue());
                    }
                }

                // A missing key sets its field to null. A non-String value throws a
                // ClassCastException, which the catch below absorbs.
                explanation = (String)resultAsMap.get(EXPLANATION);
                requestId = (String)resultAsMap.get(REQUEST);
            }
        } catch (Exception e) {
            // a malformed map leaves the fields parsed so far
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Builds new outer and nested maps on each call, so changes to the returned map do not
        // reach this object.
        Map<String,Object> mapToReturn = new HashMap<>();
        if (predictedMot != null){
            mapToReturn.put(PREDICTION, predictedMot.name());
        }
        if (scorePerMot != null) {
            Map<String,Object> mapForScore = new HashMap<>();
            for (Map.Entry<MotType, Double> scoreEntry : scorePerMot.entrySet()) {
                mapForScore.put(scoreEntry.getKey().name(), scoreEntry.getValue());
            }
            mapToReturn.put(SCORE_MAP, mapForScore);
        }
        if (supportPerMot != null) {
            Map<String,Object> mapForSupport = new HashMap<>();
            for (Map.Entry<MotType, Integer> supportEntry : supportPerMot.entrySet()) {
                mapForSupport.put(supportEntry.getKey().name(), supportEntry.getValue());
            }
            mapToReturn.put(SUPPORT_MAP, mapForSupport);
        }
        // Explanation and requestId are always written, even when null, unlike the prediction and
        // the two maps.
        mapToReturn.put(EXPLANATION, explanation);
        mapToReturn.put(REQUEST, requestId);
        return mapToReturn;
    }


    public MotType getPredictedMot() {
        return predictedMot;
    }

    public void setPredictedMot(MotType predictedMot) {
        this.predictedMot = predictedMot;
    }

    public Map<MotType, Double> getScorePerMot() {
        return scorePerMot;
    }

    public void setScorePerMot(Map<MotType, Double> scorePerMot) {
        this.scorePerMot = scorePerMot;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public Map<MotType, Integer> getSupportPerMot() {
        return supportPerMot;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MotRecommendationResponse)) return false;

        MotRecommendationResponse response = (MotRecommendationResponse) o;

        // Enum constants are singletons, so comparing references is enough and also matches two
        // nulls.
        if (predictedMot != response.predictedMot) return false;
        if (scorePerMot != null ? !scorePerMot.equals(response.scorePerMot) : response.scorePerMot != null)
            return false;
        if (supportPerMot != null ? !supportPerMot.equals(response.supportPerMot) : response.supportPerMot != null)
            return false;
        // explanation is not compared, in line with hashCode below, so responses that differ only
        // in their text are equal.
        return requestId != null ? requestId.equals(response.requestId) : response.requestId == null;

    }

    @Override
    public int hashCode() {
        int result = predictedMot != null ? predictedMot.hashCode() : 0;
        result = 31 * result + (scorePerMot != null ? scorePerMot.hashCode() : 0);
        result = 31 * result + (supportPerMot != null ? supportPerMot.hashCode() : 0);
        result = 31 * result + (requestId != null ? requestId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MotRecommendationResponse{" +
                "requestId='" + requestId + '\'' +
                ", predictedMot=" + predictedMot +
                ", explanation='" + explanation + '\'' +
                ", scorePerMot=" + scorePerMot +
                ", supportPerMot=" + supportPerMot +
                '}';
    }

    public void setSupportPerMot(Map<MotType, Integer> supportPerMot) {
        this.supportPerMot = supportPerMot;
    }
}
