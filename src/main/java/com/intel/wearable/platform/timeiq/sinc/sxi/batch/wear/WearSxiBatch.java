/*
 * Batch variant for the wear target. Its only change is that loading from a map builds
 * WearSxiTimedDesc entries, and those in turn build WearSxiDesc descriptions.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi.batch.wear;

import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.sinc.sxi.batch.SxiBatch;
import com.intel.wearable.platform.timeiq.sinc.sxi.batch.SxiTimedDesc;

import java.util.List;
import java.util.Map;

public class WearSxiBatch extends SxiBatch {

    public WearSxiBatch() {
    }

    public WearSxiBatch(TimeRange validityTime, List<SxiTimedDesc> timedDescList) {
        super(validityTime, timedDescList);
    }

    /**
     * Reads the same list key as the base class, so wear and plain batches share one map layout.
     */
    @Override
    protected SxiTimedDesc[] timesDescFromMap(Map<String, Object> objectFromMap) {
        return MapConversionUtils.getArray(objectFromMap, TIMED_DESC_LIST_FIELD, WearSxiTimedDesc.class);
    }
}
