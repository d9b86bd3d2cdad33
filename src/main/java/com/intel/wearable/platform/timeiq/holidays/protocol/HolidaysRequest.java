/*
 * Cloud request for one user's holidays up to an encoded day-of-year limit. Only the user id and
 * the limit go into the map. The HTTP headers are kept beside the map, set and read through
 * ICloudRequest.
 */
package com.intel.wearable.platform.timeiq.holidays.protocol;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.interfaces.ICloudRequest;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Cloud request for the holidays of a specific user up to a given date
 *
 */
@SuppressWarnings("unused")
public class HolidaysRequest implements IMappable , ICloudRequest {
    //region Consts
    private static final String USER_ID = "userId";
    /**
     * These keys are shared by initObjectFromMap and objectToMap.
     */
    private static final String TO_DAY_YEAR = "toDayYear";
    //endregion
    
    //region Members
    private String userId;
    /**
     * Encoded as year times 1000 plus day of year, so day 45 of year Y becomes Y045. This is the
     * format HolidaysModule builds.
     */
    private int    toDayYear;
    /**
     * Marked transient and never written by objectToMap, so the headers live only on this
     * instance.
     */
    private transient Map<String, String> httpHeaders;
    //endregion
    
    
    //region Ctor
    public HolidaysRequest() {
        super();
    }

    public HolidaysRequest( final String userId,final int toDayYear) {
        super();
        this.userId = userId;
        this.toDayYear = toDayYear;
    }
    //endregion

    //region IMappable Implementation
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            userId = (String)map.get(USER_ID);
            // A missing or unreadable value falls back to 0 through the default argument.
            toDayYear = MapConversionUtils.getInt(map, TO_DAY_YEAR, 0);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
    	// The user id is left out when it is null, but the limit is always written, even when it
    	// is 0.
    	Map<String, Object> map = new HashMap<String, Object>(3);
        if (userId != null) {
            map.put(USER_ID, userId);
        }
        map.put(TO_DAY_YEAR, toDayYear);
        return map;
    }
    //endregion
    
    //region ICloudRequest Implementation
    @Override
    public void setHttpHeader(Map<String, String> httpHeaders) {
        // The caller's map object itself is kept, so later changes to it show through
        // getHttpHeader.
        this.httpHeaders = httpHeaders;
    }

    @Override
    public Map<String, String> getHttpHeader() {
        return httpHeaders;
    }
    //endregion
    
    //region Accesors
	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}

    public int getToDayYear() {
		return toDayYear;
	}

	public void setToDayYear(int toDayYear) {
		this.toDayYear = toDayYear;
	}
    
    //endregion
}
