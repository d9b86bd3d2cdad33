/*
 * Builds a batch of timed text descriptions for one event task by stepping minute by minute from a
 * start time up to the timeline's next update time. Each minute it asks SxiUtils for event data
 * and the text producer for a status string. A new entry is recorded only when the string changes,
 * so runs of equal minutes collapse into one entry. init must be called before getEventSxi,
 * because it sets up the text producer.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi.batch;

import com.intel.wearable.platform.timeiq.api.timeline.IEventTask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.sinc.sxi.EventSxiData;
import com.intel.wearable.platform.timeiq.sinc.sxi.SxiUtils;
import com.intel.wearable.platform.timeiq.sinc.sxi.text.EventSxiTextConstants;
import com.intel.wearable.platform.timeiq.sinc.sxi.text.EventSxiTextProducer;
import com.intel.wearable.platform.timeiq.sinc.sxi.text.SxiDesc;
import com.intel.wearable.platform.timeiq.sinc.sxi.text.SxiFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EventSxiBatchProducer {

    private final SxiUtils sxiUtils;
    private final EventSxiTextProducer eventSxiTextProducer;

    /**
     * Resolves both collaborators from the shared ClassFactory instance and delegates to the
     * public constructor.
     */
    private EventSxiBatchProducer() {
        this(ClassFactory.getInstance());
    }

    private EventSxiBatchProducer(ClassFactory classFactory) {
        this(classFactory.resolve(SxiUtils.class), classFactory.resolve(EventSxiTextProducer.class));
    }

    public EventSxiBatchProducer(SxiUtils sxiUtils, EventSxiTextProducer textProducer) {
        this.sxiUtils = sxiUtils;
        eventSxiTextProducer = textProducer;
    }

    public void init(SxiFormat format, EventSxiTextConstants constants) {
        eventSxiTextProducer.init(format, constants);
    }

    /**
     * Each entry stores the text that held before its own time. Example: with texts A at 0 and 1
     * min, then B at 2 min, and the end at 2 min, the result is (2 min, A) and then (2 min, B).
     */
    public SxiBatch getEventSxi(ITimeLine originalTimeLine, long startMillis, IEventTask pendingTask) {
        List<SxiTimedDesc> sxiList = new ArrayList();
        String currentDesc = null;
        // The end is inclusive. If startMillis is past it, the loop never runs and the batch has
        // an empty list over the given range.
        long endMillis = originalTimeLine.getNextUpdateTime();
        long millis = startMillis;
        while (millis <= endMillis) {
            EventSxiData eventSxiData = sxiUtils.createEventSxiData(originalTimeLine, millis, pendingTask);
            String newDesc = eventSxiTextProducer.getTaskSxiStatus(eventSxiData);
            // On the first pass currentDesc is null, so equals is false and the else-if skips
            // recording; only the text is remembered.
            if (newDesc.equals(currentDesc)) {
                newDesc = currentDesc;
            } else if (currentDesc != null) {
                SxiDesc desc = new SxiDesc();
                desc.addLine(currentDesc);
                sxiList.add(new SxiTimedDesc(Long.valueOf(millis), desc));
            }
            millis += TimeUnit.MINUTES.toMillis(1);
            currentDesc = newDesc;
        }
        // The last text is stamped with the range end, so it covers the tail of the range.
        if (currentDesc != null) {
            SxiDesc desc = new SxiDesc();
            desc.addLine(currentDesc);
            sxiList.add(new SxiTimedDesc(Long.valueOf(endMillis), desc));
        }
        return new SxiBatch(new TimeRange(startMillis, endMillis), sxiList);
    }
}
