/*
 * Carries the inputs of one recommendation request sent as an ICloudRequest: origin and
 * destination coordinates with optional names, departure and arrival times, a timezone, user and
 * request ids, and HTTP headers. Each field is set through the constructors or setters and read
 * back unchanged, and no method checks or derives values. equals and hashCode cover the same eight
 * fields, so two requests that differ only in originName or destinationName compare equal and hash
 * alike. toString prints the names but leaves out timezone and headers.
 */
package com.intel.wearable.platform.timeiq.motrecommender;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.common.protocol.interfaces.ICloudRequest;

import java.util.Map;

public class MotRecommendationRequest implements ICloudRequest {
    private String id;
    private String userId;
    private String originName;
    private String destinationName;

    private TSOCoordinate origin;
    private TSOCoordinate destination;
    /**
     * Boxed Long, so either time may be null; equals treats two nulls as matching and hashCode
     * gives null a contribution of 0.
     */
    private Long departureTimeFromOrigin;
    private Long arrivalTimeToDestination;

    private String timezone;
    /**
     * Reached through the ICloudRequest header accessors below; the setter stores the caller's map
     * reference and does not copy it.
     */
    private Map<String,String> httpHeaders;

    /**
     * Leaves every field null, for code that fills the object through setters.
     */
    public MotRecommendationRequest(){}

    /**
     * Leaves originName, destinationName and httpHeaders null; they must be set separately.
     */
    public MotRecommendationRequest(TSOCoordinate origin, TSOCoordinate destination, Long departureTimeFromOrigin, Long arrivalTimeToDestination, String timezone, String userId, String id) {
        this.origin = origin;
        this.destination = destination;
        this.departureTimeFromOrigin = departureTimeFromOrigin;
        this.arrivalTimeToDestination = arrivalTimeToDestination;
        this.timezone = timezone;
        this.userId = userId;
        this.id = id;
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

    public Long getDepartureTimeFromOrigin() {
        return departureTimeFromOrigin;
    }

    public void setDepartureTimeFromOrigin(Long departureTimeFromOrigin) {
        this.departureTimeFromOrigin = departureTimeFromOrigin;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getArrivalTimeToDestination() {
        return arrivalTimeToDestination;
    }

    public void setArrivalTimeToDestination(Long arrivalTimeToDestination) {
        this.arrivalTimeToDestination = arrivalTimeToDestination;
    }

    @Override
    public String toString() {
        return "MotRecommendationRequest{" +
                "id='" + id + '\'' +
                ", userId='" + userId + '\'' +
                ", originName='" + originName + '\'' +
                ", destinationName='" + destinationName + '\'' +
                ", origin=" + origin +
                ", destination=" + destination +
                ", departureTimeFromOrigin=" + departureTimeFromOrigin +
                ", arrivalTimeToDestination=" + arrivalTimeToDestination +
                '}';
    }

    public String getOriginName() {
        return originName;
    }

    public void setOriginName(String originName) {
        this.originName = originName;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MotRecommendationRequest)) return false;

        MotRecommendationRequest request = (MotRecommendationRequest) o;

        // Null-safe comparison: two nulls match, and a null against a value does not. The same
        // pattern repeats for each field below.
        if (departureTimeFromOrigin != null ? !departureTimeFromOrigin.equals(request.departureTimeFromOrigin) : request.departureTimeFromOrigin != null)
            return false;
        if (arrivalTimeToDestination != null ? !arrivalTimeToDestination.equals(request.arrivalTimeToDestination) : request.arrivalTimeToDestination != null)
            return false;
        if (origin != null ? !origin.equals(request.origin) : request.origin != null) return false;
        if (destination != null ? !destination.equals(request.destination) : request.destination != null)
            return false;
        if (timezone != null ? !timezone.equals(request.timezone) : request.timezone != null)
            return false;
        if (userId != null ? !userId.equals(request.userId) : request.userId != null)
            return false;
        if (id != null ? !id.equals(request.id) : request.id != null)
            return false;

        // The last check compares headers with Map.equals, so two header maps with the same
        // entries match whatever their map class.
        return httpHeaders != null ? httpHeaders.equals(request.httpHeaders) : request.httpHeaders == null;

    }

    @Override
    public int hashCode() {
        // Starts from origin and multiplies by 31 before adding each later field, so field order
        // changes the hash; a null field adds 0.
        int result = origin != null ? origin.hashCode() : 0;
        result = 31 * result + (destination != null ? destination.hashCode() : 0);
        // Folds the 64-bit value into 32 bits as Long.hashCode does. For 2^32 + 5 the high half is
        // 1, the XOR gives 2^32 + 4, and the int cast keeps 4.
        result = 31 * result + (departureTimeFromOrigin != null ? (int) (departureTimeFromOrigin ^ (departureTimeFromOrigin >>> 32)) : 0);
        result = 31 * result + (arrivalTimeToDestination != null ? (int) (arrivalTimeToDestination ^ (arrivalTimeToDestination >>> 32)) : 0);
        result = 31 * result + (timezone != null ? timezone.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (httpHeaders != null ? httpHeaders.hashCode() : 0);
        return result;
    }

    @Override
    public Map<String, String> getHttpHeader() {
        return httpHeaders;
    }

    @Override
    public void setHttpHeader(Map<String, String> httpHeader) {
        this.httpHeaders = httpHeader;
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
