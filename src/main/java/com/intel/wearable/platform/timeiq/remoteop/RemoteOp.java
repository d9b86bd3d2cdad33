/*
 * Describes one remote operation received as a push message: a RemoteOpType, a string payload and
 * a version, converted to and from a string-keyed map.
 */
package com.intel.wearable.platform.timeiq.remoteop;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.push.IPushMessage;

import java.util.HashMap;
import java.util.Map;

public class RemoteOp implements IPushMessage {
    private RemoteOpType type;
    private String data;
    private String version;

    public RemoteOpType getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // The type is read through the enum helper, while data and version are cast directly and
        // throw ClassCastException for non-String values.
        type = MapConversionUtils.getEnum(map,"type", RemoteOpType.class);
        data = (String) map.get("data");
        version = (String) map.get("version");
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String,Object> map = new HashMap<>();
        // The type is written by its constant name and left out when null, while data and version
        // are always written, possibly as null.
        if (type!=null) {
            map.put("type", type.name());
        }
        map.put("data", data);
        map.put("version",version);
        return map;
    }

    public void setType(RemoteOpType type) {
        this.type = type;
    }
}
