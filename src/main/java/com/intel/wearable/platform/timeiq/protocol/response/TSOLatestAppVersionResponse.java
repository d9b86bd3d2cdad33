/*
 * Carries a version string and an expiry string as a map-convertible message, passing both plain
 * strings through unchanged. objectToMap always writes both keys, even when their values are null.
 * initObjectFromMap reads them back and sets a field to null when its key is absent. Equality and
 * hashing use both fields.
 */
package com.intel.wearable.platform.timeiq.protocol.response;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * Latest app version response message
 *
 */
public class TSOLatestAppVersionResponse implements IMappable{

    /** Latest app version */
    private String version;
    /** Expiration date */
    private String expireDate;

    public TSOLatestAppVersionResponse() {}

    @Override
    public void initObjectFromMap(Map<String, Object> objectAsMap) {
        version = (String) objectAsMap.get("version");
        // A value that is not a String throws ClassCastException.
        expireDate = (String) objectAsMap.get("expireDate");
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String,Object> objectAsMap = new HashMap<>();
        objectAsMap.put("version", version);
        objectAsMap.put("expireDate", expireDate);
        return objectAsMap;
    }


    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public TSOLatestAppVersionResponse(String v, String ed) {
        this.version = v;
        this.expireDate = ed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof, unlike the getClass checks in the other response classes, lets a subclass
        // instance equal this one when both strings match; it also returns false for null.
        if (!(o instanceof TSOLatestAppVersionResponse)) return false;

        TSOLatestAppVersionResponse that = (TSOLatestAppVersionResponse) o;

        if (version != null ? !version.equals(that.version) : that.version != null) return false;
        return !(expireDate != null ? !expireDate.equals(that.expireDate) : that.expireDate != null);

    }

    @Override
    public int hashCode() {
        int result = version != null ? version.hashCode() : 0;
        result = 31 * result + (expireDate != null ? expireDate.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TSOLatestAppVersionResponse{" +
                "version='" + version + '\'' +
                ", expireDate='" + expireDate + '\'' +
                '}';
    }
}
