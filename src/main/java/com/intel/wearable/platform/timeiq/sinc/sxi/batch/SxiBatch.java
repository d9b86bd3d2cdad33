/*
 * A serializable batch made of a validity time range and an ordered list of timed descriptions,
 * where each entry's description holds until that entry's time. getSxi finds the description in
 * force at a moment. initObjectFromMap and objectToMap convert the batch to and from a
 * string-keyed map. A subclass can change the entry class built on load by overriding
 * timesDescFromMap.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi.batch;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SxiBatch implements IMappable {

    /**
     * Protected so subclasses read the list under the same key when they override
     * timesDescFromMap.
     */
    protected static final String TIMED_DESC_LIST_FIELD = "timedDescList";
    private static final String VALIDITY_TIME_FIELD = "validityTime";
    private TimeRange validityTime;
    private List<SxiTimedDesc> timedDescList;

    public SxiBatch(TimeRange validityTime, List<SxiTimedDesc> timedDescList) {
        this.validityTime = validityTime;
        this.timedDescList = timedDescList;
    }

    public SxiBatch() {
    }

    public TimeRange getValidityTime() {
        return validityTime;
    }

    public List<SxiTimedDesc> getTimeDescList() {
        return Collections.unmodifiableList(timedDescList);
    }

    /**
     * Returns null outside the validity range or when either field is unset. The list is assumed
     * ascending, as the producers add it. Example: with entries (10:05, A) and (10:30, B), 10:02
     * gives A and 10:12 gives B. A time equal to an entry's time skips to the next entry.
     */
    public SxiTimedDesc getSxi(long timeInMillis) {
        if (timedDescList == null || validityTime == null || !validityTime.contains(timeInMillis)) {
            return null;
        }
        // the first entry whose time lies after the requested time is the one in effect
        for (SxiTimedDesc timedDesc : timedDescList) {
            if (timedDesc.getTime() > timeInMillis) {
                return timedDesc;
            }
        }
        return null;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            // The range is stored as a nested map. It is left untouched when the key is absent.
            Map<String, Object> validityMap = (Map<String, Object>) map.get(VALIDITY_TIME_FIELD);
            if (validityMap != null) {
                validityTime = new TimeRange();
                validityTime.initObjectFromMap(validityMap);
            }
            SxiTimedDesc[] timedDescs = timesDescFromMap(map);
            if (timedDescs != null) {
                // Arrays.asList gives a fixed-size list backed by the loaded array.
                timedDescList = Arrays.asList(timedDescs);
            }
        }
    }

    /**
     * Hook that decides which entry class the array elements are built as.
     */
    protected SxiTimedDesc[] timesDescFromMap(Map<String, Object> map) {
        return MapConversionUtils.getArray(map, TIMED_DESC_LIST_FIELD, SxiTimedDesc.class);
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Null fields are left out of the map, so they stay null after loading it back.
        Map<String, Object> map = new HashMap<String, Object>();
        if (validityTime != null) {
            map.put(VALIDITY_TIME_FIELD, validityTime.objectToMap());
        }
        if (timedDescList != null) {
            List<Map<String, Object>> timedDescMapList = new ArrayList<Map<String, Object>>();
            for (SxiTimedDesc timedDesc : timedDescList) {
                timedDescMapList.add(timedDesc.objectToMap());
            }
            map.put(TIMED_DESC_LIST_FIELD, timedDescMapList);
        }
        return map;
    }

    @Override
    public String toString() {
        return "SxiBatch2{" +
                "validityTime=" + validityTime +
                ", \ntimedDescList=" + (timedDescList == null ? "null" : timedDescList.toString()) +
                '}';
    }
}
