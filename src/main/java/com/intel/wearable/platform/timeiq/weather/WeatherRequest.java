/*
 * A cloud request carrying HTTP headers, a user id and the coordinate to get weather for. The map
 * conversion covers only the user id and the coordinate, so headers exist only on the live object.
 * A null coordinate leaves the "coordinate" key out when written; when reading, an absent or null
 * entry leaves the field as it was.
 */
package com.intel.wearable.platform.timeiq.weather;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.interfaces.ICloudRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for the weather at a coordinate
 */
public class WeatherRequest implements IMappable, ICloudRequest {
    /**
     * Served only through the ICloudRequest accessors; objectToMap never includes it.
     */
    private Map<String, String> httpHeaders;
    private String userId;
    private TSOCoordinate coordinate; // latitude and longitude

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
    
    public TSOCoordinate getCoordinate() {
        return this.coordinate;
    }

    public void setCoordinate(TSOCoordinate coordinate) {
        this.coordinate = coordinate;
    }

    
	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		// The user id is always overwritten, becoming null when the key is absent.
		this.userId = (String) map.get("userId");

        Map<String, Object> coordinateMap = (Map<String, Object>) map.get("coordinate");
        // An absent coordinate keeps the previous value instead of clearing it.
        if (coordinateMap != null) {
            this.coordinate = new TSOCoordinate();
            this.coordinate.initObjectFromMap(coordinateMap);
        }
	}

	@Override
	public Map<String, Object> objectToMap() {
		 Map<String, Object> map = new HashMap<>();
         map.put("userId", this.userId);
         
         // Leaving the key out, rather than storing null, matches the null check in
         // initObjectFromMap.
         if (coordinate!=null) {
        	 map.put("coordinate", this.coordinate.objectToMap());
         }
         
		return map;
	}

}
