/*
 * One entry of a batch: a timestamp and the description that holds until then. It converts to and
 * from a string-keyed map. The descFromMap hook lets a subclass pick the concrete description
 * class built on load.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi.batch;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.sinc.sxi.text.ISxiDesc;
import com.intel.wearable.platform.timeiq.sinc.sxi.text.SxiDesc;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SxiTimedDesc implements IMappable {

    private static final String TIME_FIELD = "time";
    private static final String DESC_FIELD = "desc";

    /**
     * Boxed so it can be absent. A null time is left out of the map and printed as NA.
     */
    private Long time;
    private ISxiDesc desc;

    public SxiTimedDesc() {
    }

    public SxiTimedDesc(Long time, ISxiDesc desc) {
        this.time = time;
        this.desc = desc;
    }

    public Long getTime() {
        return time;
    }

    public ISxiDesc getDesc() {
        return desc;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            time = MapConversionUtils.getLong(map, TIME_FIELD);
            // When the key is absent, desc keeps its previous value.
            Map<String, Object> descMap = (Map<String, Object>) map.get(DESC_FIELD);
            if (descMap != null) {
                desc = descFromMap(descMap);
            }
        }
    }

    protected ISxiDesc descFromMap(Map<String, Object> descMap) {
        SxiDesc desc = new SxiDesc();
        desc.initObjectFromMap(descMap);
        return desc;
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        if (time != null) {
            map.put(TIME_FIELD, time);
        }
        if (desc != null) {
            map.put(DESC_FIELD, desc.objectToMap());
        }
        return map;
    }

    @Override
    public String toString() {
        // A new formatter on each call avoids sharing a SimpleDateFormat, which is not
        // thread-safe. It formats in the default time zone.
        return toString(new SimpleDateFormat("HH:mm:ss"));
    }

    public String toString(SimpleDateFormat dateFormat) {
        // Prints the time as formatted, then a space, then the description's own toString.
        return String.format("%s %s", time != null ? dateFormat.format(new Date(time)).toString() : "NA", desc);
    }

}
