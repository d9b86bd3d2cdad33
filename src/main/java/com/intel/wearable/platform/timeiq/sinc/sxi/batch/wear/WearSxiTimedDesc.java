/*
 * Entry variant for the wear target that rebuilds its description as a WearSxiDesc when loaded
 * from a map.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi.batch.wear;

import com.intel.wearable.platform.timeiq.sinc.sxi.batch.SxiTimedDesc;
import com.intel.wearable.platform.timeiq.sinc.sxi.text.ISxiDesc;
import com.intel.wearable.platform.timeiq.sinc.sxi.text.wear.WearSxiDesc;

import java.util.Map;

public class WearSxiTimedDesc extends SxiTimedDesc {

    public WearSxiTimedDesc() {
    }

    /**
     * Takes a primitive long, so an entry built this way always has a time.
     */
    public WearSxiTimedDesc(long time, ISxiDesc desc) {
        super(time, desc);
    }

    @Override
    protected ISxiDesc descFromMap(Map<String, Object> descMap) {
        WearSxiDesc desc = new WearSxiDesc();
        desc.initObjectFromMap(descMap);
        return desc;
    }
}
