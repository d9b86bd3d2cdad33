package com.intel.wearable.platform.timeiq.placesgraph.protocol;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.interfaces.ICloudRequest;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the places graph service where the user is likely to go next: the places the user is at
 * now, the next place already known (optional), and the time. The HTTP headers travel beside the
 * payload and are left out of the map form.
 */
public class PlacesGraphRequest implements IMappable, ICloudRequest {

    private static final String USER_ID = "userId";
    private static final String REQUEST_ID = "requestId";
    private static final String TIMEZONE = "timezone";
    private static final String TIMESTAMP = "timestamp";
    private static final String CURRENT_PLACE_IDS = "currentPlaceIds";
    private static final String FUTURE_PLACE_ID = "futurePlaceId";

    private Map<String, String> httpHeaders;
    private String userId;
    private String requestId;
    private String timezone;
    private long timestamp;
    private List<PlaceID> currentPlaceIds;
    private String futurePlaceId;

    public PlacesGraphRequest() {
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCurrentPlaceIds(List<PlaceID> currentPlaceIds) {
        this.currentPlaceIds = currentPlaceIds;
    }

    public void setFuturePlaceId(String futurePlaceId) {
        this.futurePlaceId = futurePlaceId;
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
    public String toString() {
        return "PlacesGraphRequest [userId=" + userId + ", requestId=" + requestId + ", timezone=" + timezone + ", timestamp=" + timestamp
                + ", currentPlaceIds=" + currentPlaceIds + ", futurePlaceId=" + futurePlaceId + "]";
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            userId = (String) map.get(USER_ID);
            requestId = (String) map.get(REQUEST_ID);
            timezone = (String) map.get(TIMEZONE);
            timestamp = MapConversionUtils.getLong(map, TIMESTAMP, 0);
            currentPlaceIds = MapConversionUtils.getCollection(map, CURRENT_PLACE_IDS, ArrayList.class, PlaceID.class);
            futurePlaceId = (String) map.get(FUTURE_PLACE_ID);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(USER_ID, userId);
        map.put(REQUEST_ID, requestId);
        map.put(TIMEZONE, timezone);
        map.put(TIMESTAMP, timestamp);
        if (currentPlaceIds != null) {
            List<Map<String, Object>> ids = new ArrayList<>(currentPlaceIds.size());
            for (PlaceID placeId : currentPlaceIds) {
                ids.add(placeId.objectToMap());
            }
            map.put(CURRENT_PLACE_IDS, ids);
        }
        if (futurePlaceId != null) {
            map.put(FUTURE_PLACE_ID, futurePlaceId);
        }
        return map;
    }
}
