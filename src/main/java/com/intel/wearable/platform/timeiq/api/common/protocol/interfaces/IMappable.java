package com.intel.wearable.platform.timeiq.api.common.protocol.interfaces;

import java.util.Map;

/**
 * an interface to convert to map and vice versa
 */
public interface IMappable {

    /**
     * The shown implementations leave the object unchanged when given a null map.
     */
    void initObjectFromMap(Map<String, Object> objectAsMap);

    Map<String, Object> objectToMap();
}
