/*
 * Holds one snapshot of three integer memory figures (used, available and total) and converts it
 * to and from a string-keyed map through the IMappable interface. objectToMap writes each figure
 * under a fixed key, and initObjectFromMap reads the same keys back into the fields. A null map
 * leaves the fields unchanged.
 */
package com.intel.wearable.platform.timeiq.memory;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

public class MemoryStateAudit implements IMappable {
    // keys of the data map with the following contents:
    private static final String USED = "used";
    private static final String AVAILABLE = "available";
    private static final String TOTAL = "total";
    private int used;
    private int available;
    private int total;

    public MemoryStateAudit() {
    }

    public MemoryStateAudit(int used, int available, int total) {
        this.available = available;
        this.total = total;
        this.used = used;
    }

    @Override
    public String toString(){
        return "MemoryStateAudit{"+
                "available=" + available +
                ", total=" + total +
                ", used=" + used +
                '}';
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            // The third argument, -1, is the fallback passed for a key that is absent, so missing
            // figures become -1 rather than 0.
            this.available = MapConversionUtils.getInt(map, AVAILABLE, -1);
            this.total = MapConversionUtils.getInt(map, TOTAL, -1);
            this.used = MapConversionUtils.getInt(map, USED, -1);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // A capacity of 4 covers the three entries, and the keys match those that
        // initObjectFromMap reads back.
        Map<String, Object> mapObj = new HashMap<String, Object>(4);
        mapObj.put(AVAILABLE, available);
        mapObj.put(TOTAL, total);
        mapObj.put(USED, used);
        return mapObj;
    }
}
