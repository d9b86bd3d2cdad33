/*
 * Map conversion that stores nothing. Reading ignores the map, and writing returns null rather
 * than an empty map.
 */
package com.intel.wearable.platform.timeiq.ask;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.Map;

public class AskCallExtraData implements IMappable {

    @Override
    public void initObjectFromMap(Map<String, Object> docAsMap) {

    }

    @Override
    public Map<String, Object> objectToMap() {
        return null;
    }
}
