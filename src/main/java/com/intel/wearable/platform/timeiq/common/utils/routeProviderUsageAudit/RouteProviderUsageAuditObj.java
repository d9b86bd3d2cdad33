/*
 * Audit record for one route provider call. It holds when the call was made, which API and caller,
 * the result code and message, the route data, and the ETA and TTL requests. It implements
 * IMappable so it can be flattened into a string-keyed map and rebuilt from one, with nested data
 * objects stored as their own maps under fixed keys. equals and hashCode cover all seven fields,
 * so two records match only if every field matches.
 */
package com.intel.wearable.platform.timeiq.common.utils.routeProviderUsageAudit;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.route.dataobjects.RouteInfoCacheDataObj;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.request.ETARequestDataObj;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.request.TTLRequestDataObj;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.routing.RouteInfoDataObj;

import java.util.HashMap;
import java.util.Map;

/**
 AuditObject for Route Provider.
 */
public class RouteProviderUsageAuditObj implements IMappable {

    //region members
    private long timeStamp;
    /**
     * Holds the API name with the calling method appended, as built by the route provider usage
     * util.
     */
    private String apiFunctionName;
    private ResultCode resultCode;
    private String resultMessage;

    /**
     * Route result details plus whether they came from the cache; for a failed call the util fills
     * in only the cache flag.
     */
    private RouteInfoCacheDataObj routeInfoCacheDataObj;
    private ETARequestDataObj etaRequestDataObj;
    private TTLRequestDataObj ttlRequestDataObj;
    //endregion


    //region c'tors
    public RouteProviderUsageAuditObj() {
    }

    /**
     * Stores each argument as given, with no null checks, so any field may be null and the other
     * methods handle that.
     */
    public RouteProviderUsageAuditObj(long timeStamp, String apiFunctionName, ResultCode resultCode, String resultMessage,
        RouteInfoCacheDataObj routeInfoCacheDataObj, ETARequestDataObj etaRequestDataObj, TTLRequestDataObj ttlRequestDataObj) {
        this.timeStamp = timeStamp;
        this.apiFunctionName = apiFunctionName;
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;

        this.routeInfoCacheDataObj = routeInfoCacheDataObj;
        this.etaRequestDataObj = etaRequestDataObj;
        this.ttlRequestDataObj = ttlRequestDataObj;
    }
    //endregion


    //region API

    public ResultCode getResultCode() {
        return resultCode;
    }

    public void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getApiFunctionName()        {
        return apiFunctionName;
    }

    public void setApiFunctionName(String apiFunctionName)  {
        this.apiFunctionName = apiFunctionName;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public RouteInfoDataObj getRouteInfoCacheDataObj() {
        return routeInfoCacheDataObj;
    }

    public ETARequestDataObj getEtaRequestDataObj() {
        return etaRequestDataObj;
    }

    public TTLRequestDataObj getTtlRequestDataObj() {
        return ttlRequestDataObj;
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;

        if (this == o) {
            ret = true;
        } else if (o == null || getClass() != o.getClass()) {
            ret = false;
        } else {
            RouteProviderUsageAuditObj that = (RouteProviderUsageAuditObj) o;
            // resultCode is compared by identity, which works because it is an enum restored
            // through valueOf; the other object fields use null-safe equals.
            if (timeStamp == that.timeStamp &&
                    (apiFunctionName != null ? apiFunctionName.equals(that.apiFunctionName) : that.apiFunctionName == null) &&
                    resultCode == that.resultCode &&
                    (resultMessage != null ? resultMessage.equals(that.resultMessage) : that.resultMessage == null) &&
                    (routeInfoCacheDataObj != null ? routeInfoCacheDataObj.equals(that.routeInfoCacheDataObj) : that.routeInfoCacheDataObj == null) &&
                    (etaRequestDataObj != null ? etaRequestDataObj.equals(that.etaRequestDataObj) : that.etaRequestDataObj == null) &&
                    (ttlRequestDataObj != null ? ttlRequestDataObj.equals(that.ttlRequestDataObj) : that.ttlRequestDataObj == null)
                    ) {
                ret = true;
            }
        }

        return ret;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit timestamp into 32 bits by xoring its two halves. It then combines each
        // field with the usual multiply-by-31 pattern, using 0 for nulls, over the same fields
        // equals compares.
        int result = (int) (timeStamp ^ (timeStamp >>> 32));
        result = 31 * result + (apiFunctionName != null ? apiFunctionName.hashCode() : 0);
        result = 31 * result + (resultCode != null ? resultCode.hashCode() : 0);
        result = 31 * result + (resultMessage != null ? resultMessage.hashCode() : 0);
        result = 31 * result + (routeInfoCacheDataObj != null ? routeInfoCacheDataObj.hashCode() : 0);
        result = 31 * result + (etaRequestDataObj != null ? etaRequestDataObj.hashCode() : 0);
        result = 31 * result + (ttlRequestDataObj != null ? ttlRequestDataObj.hashCode() : 0);
        return result;
    }

    //endregion

    @Override
    public void initObjectFromMap(Map<String, Object> dataMap) {
        // A null map leaves the object unchanged, and any key missing from the map leaves its
        // field at its current value rather than clearing it.
        if(dataMap != null) {
            this.apiFunctionName = (String)dataMap.get("apiFunctionName");
            this.resultMessage = (String)dataMap.get("resultMessage");

            // Read as Number so that a timestamp restored as either Integer or Long works; an
            // absent timestamp keeps the existing value.
            Number timeStampNumber = (Number)dataMap.get("timeStamp");
            if(timeStampNumber != null) {
                this.timeStamp = timeStampNumber.longValue();
            }

            String resultCodeName = (String)dataMap.get("resultCode");
            if(resultCodeName != null) {
				// An unknown name makes valueOf throw IllegalArgumentException, leaving the data
				// objects below unread.
				this.resultCode = ResultCode.valueOf(resultCodeName);
			}

            //data objects
            if (dataMap.containsKey("routeInfoCacheDataObj")) {
                // A present key replaces the field with a fresh object initialized from the nested
                // map.
                routeInfoCacheDataObj = new RouteInfoCacheDataObj();
                routeInfoCacheDataObj.initObjectFromMap((Map<String, Object>) dataMap.get("routeInfoCacheDataObj"));
            }
            if (dataMap.containsKey("etaRequestDataObj")) {
                etaRequestDataObj = new ETARequestDataObj();
                etaRequestDataObj.initObjectFromMap((Map<String, Object>) dataMap.get("etaRequestDataObj"));
            }
            if (dataMap.containsKey("ttlRequestDataObj")) {
                ttlRequestDataObj = new TTLRequestDataObj();
                ttlRequestDataObj.initObjectFromMap((Map<String, Object>)dataMap.get("ttlRequestDataObj"));
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectMap = new HashMap<String, Object>();

        // Null fields are left out rather than stored as null, so a map round trip into a new
        // object leaves them at their null defaults.
        if (this.apiFunctionName != null)
            objectMap.put("apiFunctionName", this.apiFunctionName);

        if (this.resultMessage != null)
            objectMap.put("resultMessage", this.resultMessage);

        // The timestamp is always written, so a record built with the empty constructor serializes
        // it as 0.
        objectMap.put("timeStamp", this.timeStamp);

        if (resultCode != null) {
			objectMap.put("resultCode", resultCode.name());
		}

        //data objects
        if (routeInfoCacheDataObj != null) {
            // Nested data objects are stored as their own maps, the shape initObjectFromMap casts
            // them back to.
            objectMap.put("routeInfoCacheDataObj", routeInfoCacheDataObj.objectToMap());
        }
        if (etaRequestDataObj != null) {
            objectMap.put("etaRequestDataObj", etaRequestDataObj.objectToMap());
        }
        if (ttlRequestDataObj != null) {
            objectMap.put("ttlRequestDataObj", ttlRequestDataObj.objectToMap());
        }

        return objectMap;
    }
}
