/*
 * Holds one audit entry (version, time, timezone, collection label, payload, user id, id and an
 * int short date) and converts it to and from a map keyed by String through IMappable. objectToMap
 * turns a payload that is IMappable into its own nested map. initObjectFromMap stores the "data"
 * entry exactly as found, so after a round trip the payload is that map rather than the original
 * object. The copy constructor copies field references, so both copies share the same payload.
 */
package com.intel.wearable.platform.timeiq.tsoaudit.protocol;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

public class TSOAuditObject implements IMappable {
    private String auditVersion;
    private long currentTime;
    private String timezone;
    private eAuditLabels collectionAlias;
    /**
     * Typed Object because initObjectFromMap may store any map value here, while setData only
     * accepts IMappable.
     */
    private Object data;
    private String userId;
    private String _id;
    private int shortDate;

    public TSOAuditObject() {
    }

    //copy constructor
    public TSOAuditObject(TSOAuditObject tsoAuditObject) {
        this.auditVersion = tsoAuditObject.getAuditVersion();
        this.collectionAlias = tsoAuditObject.getCollectionAlias();
        this.data = tsoAuditObject.getData();
        this.currentTime = tsoAuditObject.getCurrentTime();
        this.timezone = tsoAuditObject.getTimezone();
        this.userId = tsoAuditObject.userId;
        this._id = tsoAuditObject._id;
        this.shortDate = tsoAuditObject.shortDate;
    }


    /**
     * Holds the same text as the "data" literal used in objectToMap; changing one without the
     * other breaks the round trip.
     */
    private static final Object DATA = "data";

    //region getters & setters
    public Object getData() {
        return data;
    }

    public void setData(IMappable data) {
        this.data = data;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getAuditVersion() {
        return auditVersion;
    }

    public void setAuditVersion(String auditVersion) {
        this.auditVersion = auditVersion;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public eAuditLabels getCollectionAlias() {
        return collectionAlias;
    }

    public void setCollectionAlias(eAuditLabels collectionAlias) {
        this.collectionAlias = collectionAlias;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getShortDate() {
        return shortDate;
    }

    public void setShortDate(int shortDate) {
        this.shortDate = shortDate;
    }

    //endregion


    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        this.auditVersion = (String) map.get("auditVersion");
        this._id = (String) map.get("_id");
        this.currentTime = MapConversionUtils.getLong(map, "currentTime");
        this.timezone = (String) map.get("timezone");
        // Enum valueOf throws when collectionAlias is missing or is not a constant name of
        // eAuditLabels.
        this.collectionAlias = eAuditLabels.valueOf((String) map.get("collectionAlias"));
        // The payload is kept as stored, typically the nested map written by objectToMap, and is
        // not rebuilt into an object.
        this.data = map.get(DATA);
        this.userId = (String) map.get("userId");
        this.shortDate = MapConversionUtils.getInteger(map, "shortDate");

    }

    @Override
    public Map<String, Object> objectToMap() {
        // A HashMap, so the order in which keys were put is not kept.
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("auditVersion", auditVersion);
        resultMap.put("shortDate", shortDate);
        resultMap.put("_id", _id);
        resultMap.put("currentTime", currentTime);
        resultMap.put("timezone", timezone);
        // Throws if collectionAlias is null. The stored string must match a constant name, because
        // initObjectFromMap reads it back with valueOf.
        resultMap.put("collectionAlias", this.collectionAlias.toString());
        // An IMappable payload is flattened to its own map; any other value, including null, is
        // stored as is.
        if (data instanceof IMappable) {
            Map<String, Object> dataMap = ((IMappable) data).objectToMap();
            resultMap.put("data", dataMap);
        } else {
            resultMap.put("data", this.data);
        }

        resultMap.put("userId", this.userId);

        return resultMap;
    }

}
