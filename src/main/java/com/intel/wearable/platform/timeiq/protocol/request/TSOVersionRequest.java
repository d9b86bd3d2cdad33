/*
 * Holds an OS type and a version string and maps them under "osType" and "version". The OS type is
 * stored as its enum constant name so that eOSType.valueOf can restore it.
 */
package com.intel.wearable.platform.timeiq.protocol.request;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.eOSType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the cloud for the latest app version of an OS type, telling it the running version.
 */
public class TSOVersionRequest implements IMappable {

    private static final String OS_TYPE = "osType";
    private static final String VERSION = "version";

    private eOSType osType;
    private String version;

    public TSOVersionRequest() {
    }

    public eOSType getOsType() {
        return osType;
    }

    public void setOsType(eOSType osType) {
        this.osType = osType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            String osTypeStr = (String) map.get(OS_TYPE);
            // valueOf throws IllegalArgumentException for a string that names no eOSType constant;
            // only a missing value gives null.
            osType = osTypeStr != null ? eOSType.valueOf(osTypeStr) : null;
            version = (String) map.get(VERSION);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        // name() is the exact form valueOf reads back, so a round trip keeps the constant; a null
        // type is written as a null value under the key.
        map.put(OS_TYPE, osType != null ? osType.name() : null);
        map.put(VERSION, version);
        return map;
    }

    @Override
    public String toString() {
        return "TSOVersionRequest{osType=" + osType + ", version='" + version + "'}";
    }
}
