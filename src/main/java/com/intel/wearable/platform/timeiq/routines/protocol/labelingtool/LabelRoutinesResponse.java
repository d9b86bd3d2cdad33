/*
 * Carries a batch of LabelRoutine entries together with a processing timestamp, and converts both
 * to and from the string-keyed map form used by IMappable. Setters return this so calls can be
 * chained. equals and hashCode both combine the timestamp with an element-wise view of the array.
 */
package com.intel.wearable.platform.timeiq.routines.protocol.labelingtool;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LabelRoutinesResponse implements IMappable {
    private static final String LABEL_ROUTINES = "labelRoutines";

    private static final String PROCESS_TIMESTAMP = "processTimestamp";

    private long                processTimestamp;

    /**
     * May be null; objectToMap then leaves the key out, and equals treats two null arrays as
     * equal.
     */
    private LabelRoutine[]      labelRoutines;

    public LabelRoutinesResponse() {
    }

    public LabelRoutinesResponse(long timeStamp, LabelRoutine[] labelRoutines) {
        this.processTimestamp = timeStamp;
        this.labelRoutines = labelRoutines;
    }

    public LabelRoutine[] getLabelRoutines() {
        return labelRoutines;
    }

    public long getProcessTimestamp() {
        return processTimestamp;
    }

    public LabelRoutinesResponse setProcessTimestamp(long processTimestamp) {
        this.processTimestamp = processTimestamp;
        return this;

    }

    public LabelRoutinesResponse setLabelRoutines(LabelRoutine[] labelRoutines) {
        this.labelRoutines = labelRoutines;
        return this;
    }

    @Override
    public String
    toString() {
        return "LabelRoutinesResponse{" +
               "labelRoutines=" + Arrays.toString(labelRoutines) +
               ", processTimestamp=" + processTimestamp +
               '}';
    }

    @Override
    public boolean
    equals(Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            LabelRoutinesResponse response = (LabelRoutinesResponse)o;
            // Arrays.equals compares element by element, so two responses holding distinct but
            // equal arrays are equal.
            if (processTimestamp == response.processTimestamp) {
                result = Arrays.equals(labelRoutines, response.labelRoutines);
            }
        }
        return result;
    }

    @Override
    public int
    hashCode() {
        // The timestamp is folded the way Long.hashCode does it: 4294967298 (2^32 + 2) gives high
        // word 1 XOR low word 2, which is 3. Arrays.hashCode of a null array is 0.
        return 31 * Arrays.hashCode(labelRoutines) + (int)(processTimestamp ^ (processTimestamp >>> 32));
    }

    @Override
    public void
    initObjectFromMap(Map<String, Object> map) {
        // A null map leaves both fields unchanged; otherwise both are overwritten, with 0L passed
        // as the fallback timestamp.
        if (map != null) {
            processTimestamp = MapConversionUtils.getLong(map, PROCESS_TIMESTAMP, 0L);
            labelRoutines = MapConversionUtils.getArray(map, LABEL_ROUTINES, LabelRoutine.class);
        }
    }

    @Override
    public Map<String, Object>
    objectToMap() {
        Map<String, Object> map = new HashMap<>(3);
        if (labelRoutines != null) {
            // The array itself is stored under the key, not a list of per-element maps.
            map.put(LABEL_ROUTINES, labelRoutines);
        }
        map.put(PROCESS_TIMESTAMP, processTimestamp);
        return map;
    }
}
