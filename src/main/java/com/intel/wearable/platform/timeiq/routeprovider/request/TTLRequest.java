package com.intel.wearable.platform.timeiq.routeprovider.request;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.interfaces.ICloudRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * TTL query between two coordinates: ETARequest with the arrival time (ISO) in place of the
 * departure time. httpHeaders and userId are kept outside the map form. They are left out of
 * equals, hashCode, toString and objectToMap.
 */
public class TTLRequest extends ARequest implements IMappable, ICloudRequest {
    private TSOCoordinate origin;
    private TSOCoordinate destination;
    private String arrivalTimeMS;
    private MotType motType;
    private Boolean prioritize;
    private Map<String, String> httpHeaders;
    private String userId;

    /**
     * Sets the route fields only. clientTimestamp, headers and userId keep their current values.
     */
    public void init(TSOCoordinate origin, TSOCoordinate destination, String arrivalTimeMS, MotType motType, Boolean prioritize) {
        this.origin = origin;
        this.destination = destination;
        this.arrivalTimeMS = arrivalTimeMS;
        this.motType = motType;
        this.prioritize = prioritize;
    }

    public TSOCoordinate getOrigin() {
        return origin;
    }

    public void setOrigin(TSOCoordinate origin) {
        this.origin = origin;
    }

    public TSOCoordinate getDestination() {
        return destination;
    }

    public void setDestination(TSOCoordinate destination) {
        this.destination = destination;
    }

    public Boolean isPrioritize() {
        return prioritize;
    }

    public void setPrioritize(Boolean prioritize) {
        this.prioritize = prioritize;
    }

    public String getArrivalTimeMS() {
        return arrivalTimeMS;
    }

    public void setArrivalTimeMS(String arrivalTimeMS) {
        this.arrivalTimeMS = arrivalTimeMS;
    }

    public MotType getMotType() {
        return motType;
    }

    public void setMotType(MotType motType) {
        this.motType = motType;
    }

    public Boolean getPrioritize() {
        return prioritize;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Starts from ARequest's hash so that clientTimestamp takes part, matching super.equals
        // below.
        int result = super.hashCode();
        result = prime * result + ((arrivalTimeMS == null) ? 0 : arrivalTimeMS.hashCode());
        result = prime * result + ((destination == null) ? 0 : destination.hashCode());
        result = prime * result + ((motType == null) ? 0 : motType.hashCode());
        result = prime * result + ((origin == null) ? 0 : origin.hashCode());
        result = prime * result + ((prioritize == null) ? 0 : prioritize.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // super.equals already rejects null and a different runtime class, and it compares
        // clientTimestamp.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        TTLRequest other = (TTLRequest) obj;
        if (arrivalTimeMS == null) {
            if (other.arrivalTimeMS != null)
                return false;
        } else if (!arrivalTimeMS.equals(other.arrivalTimeMS))
            return false;
        if (destination == null) {
            if (other.destination != null)
                return false;
        } else if (!destination.equals(other.destination))
            return false;
        if (motType != other.motType)
            return false;
        if (origin == null) {
            if (other.origin != null)
                return false;
        } else if (!origin.equals(other.origin))
            return false;
        if (prioritize == null) {
            if (other.prioritize != null)
                return false;
        } else if (!prioritize.equals(other.prioritize))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "TTLRequest [origin=" + origin + ", destination=" + destination + ", arrivalTimeMS=" + arrivalTimeMS + ", motType=" + motType
                + ", prioritize=" + prioritize + "]";
    }

    private static final String ORIGIN = "origin";
    private static final String DESTINATION = "destination";
    private static final String ARRIVAL_TIME_MS = "arrivalTimeMS";
    private static final String MOT_TYPE = "motType";
    private static final String PRIORITIZE = "prioritize";
    /**
     * Must match the key ARequest uses. This class reads and writes clientTimestamp itself instead
     * of calling the superclass map methods.
     */
    private static final String CLIENT_TIMESTAMP = "clientTimestamp";

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            @SuppressWarnings("unchecked")
            Map<String, Object> tmpOrigin = (Map<String, Object>) map.get(ORIGIN);
            // A missing origin or destination leaves the current value in place rather than
            // clearing it.
            if (tmpOrigin != null) {
                origin = new TSOCoordinate();
                origin.initObjectFromMap(tmpOrigin);
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> tmpDestination = (Map<String, Object>) map.get(DESTINATION);
            if (tmpDestination != null) {
                destination = new TSOCoordinate();
                destination.initObjectFromMap(tmpDestination);
            }
            this.arrivalTimeMS = (String) map.get(ARRIVAL_TIME_MS);
            // motType is required here. valueOf throws on a missing or unknown name, unlike the
            // null-tolerant reads around it.
            this.motType = MotType.valueOf((String) map.get(MOT_TYPE));
            prioritize = (Boolean) map.get(PRIORITIZE);
            this.setClientTimestamp((String) map.get(CLIENT_TIMESTAMP));
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        if (origin != null)
            map.put(ORIGIN, origin.objectToMap());
        if (destination != null)
            map.put(DESTINATION, destination.objectToMap());
        map.put(ARRIVAL_TIME_MS, arrivalTimeMS);
        // motType must be set before serializing, or name() throws.
        map.put(MOT_TYPE, motType.name());
        map.put(PRIORITIZE, prioritize);
        map.put(CLIENT_TIMESTAMP, this.getClientTimestamp());
        return map;
    }

    @Override
    public Map<String, String> getHttpHeader() {
        return httpHeaders;
    }

    @Override
    public void setHttpHeader(Map<String, String> httpHeaders) {
        this.httpHeaders = httpHeaders;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

}
