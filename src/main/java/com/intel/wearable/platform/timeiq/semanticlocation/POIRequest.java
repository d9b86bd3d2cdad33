/*
 * Holds the inputs of a cloud request for points of interest near a coordinate: the location, an
 * optional semantic provider, the user id and HTTP headers, each kept through plain getters and
 * setters.
 */
package com.intel.wearable.platform.timeiq.semanticlocation;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.common.protocol.interfaces.ICloudRequest;

import java.util.Map;

public class POIRequest implements ICloudRequest {
    private TSOCoordinate location;
    private SemanticProvider provider;
    private String userId;
    /**
     * No constructor fills the headers, so they stay null until setHttpHeader is called.
     */
    private Map<String, String> httpHeaders;

    public POIRequest() {
    }

    /**
     * Leaves provider null, which gives the same object as passing null to the three-argument
     * constructor.
     */
    public POIRequest(TSOCoordinate location, String userId) {
        this(location, null, userId);
    }

    public POIRequest(TSOCoordinate location, SemanticProvider provider, String userId) {
        this.location = location;
        this.provider = provider;
        this.userId = userId;
    }

    public TSOCoordinate getLocation() {
        return location;
    }

    public void setLocation(TSOCoordinate location) {
        this.location = location;
    }

    public SemanticProvider getProvider() {
        return provider;
    }

    public void setProvider(SemanticProvider provider) {
        this.provider = provider;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public Map<String, String> getHttpHeader() {
        return httpHeaders;
    }

    @Override
    public void setHttpHeader(Map<String, String> httpHeaders) {
        this.httpHeaders = httpHeaders;
    }

    /**
     * The headers are left out, so they never appear in text built by this method.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("POIRequest{");
        sb.append("location=").append(location);
        sb.append(", provider=").append(provider);
        sb.append(", userId='").append(userId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
