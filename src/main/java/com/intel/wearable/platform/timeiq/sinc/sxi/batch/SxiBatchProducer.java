/*
 * Like the event batch producer, steps minute by minute over a multi-day timeline and records an
 * entry only when the description changes. init must run before getMeaningOfTime: it sets the text
 * producer and whether output is for the wear target. The three factory methods use that flag so a
 * batch, its entries and their descriptions are all of one family. That matters because
 * WearSxiBatch and WearSxiTimedDesc rebuild wear classes when loaded from maps.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi.batch;

import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.sinc.sxi.SxiData;
import com.intel.wearable.platform.timeiq.sinc.sxi.SxiDataProducer;
import com.intel.wearable.platform.timeiq.sinc.sxi.batch.wear.WearSxiBatch;
import com.intel.wearable.platform.timeiq.sinc.sxi.batch.wear.WearSxiTimedDesc;
import com.intel.wearable.platform.timeiq.sinc.sxi.text.ISxiDesc;
import com.intel.wearable.platform.timeiq.sinc.sxi.text.SxiDesc;
import com.intel.wearable.platform.timeiq.sinc.sxi.text.SxiTarget;
import com.intel.wearable.platform.timeiq.sinc.sxi.text.SxiTextProducer;
import com.intel.wearable.platform.timeiq.sinc.sxi.text.wear.WearSxiDesc;
import com.intel.wearable.platform.timeiq.sinc.timeline.IMultiDayTimeLine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SxiBatchProducer {

    private final SxiDataProducer dataProducer;
    /**
     * Not final because it is set by init, after construction.
     */
    private SxiTextProducer textProducer;
    private boolean isWearProducer;
    private static final long MILLIS_IN_MINUTE = TimeUnit.MINUTES.toMillis(1);

    private SxiBatchProducer() {
        this(ClassFactory.getInstance());
    }

    private SxiBatchProducer(ClassFactory classFactory) {
        this(classFactory.resolve(SxiDataProducer.class));
    }

    public SxiBatchProducer(SxiDataProducer dataProducer) {
        this.dataProducer = dataProducer;
    }

    public void init(SxiTextProducer textProducer) {
        this.textProducer = textProducer;
        isWearProducer = textProducer.getTarget().equals(SxiTarget.WEAR);
    }

    /**
     * Returns null when the timeline for day 0 is absent. The end is the earlier of the multi-day
     * next update and the main timeline's end time. Example: a next update at 10:40 and an end at
     * 10:30 give 10:30.
     */
    public SxiBatch getMeaningOfTime(IMultiDayTimeLine multiDayTimeline, long millis, boolean takeNewTasks) {
        SxiBatch batch = null;
        List<SxiTimedDesc> timedDescList = new ArrayList();
        ITimeLine mainTimeline = multiDayTimeline.getTimeLine(0);
        if (mainTimeline != null) {
            long nextTimelineTime = multiDayTimeline.getNextUpdateTime();
            long timelineExpirationTime = mainTimeline.getParams().getEndTime();
            long endMillis = Math.min(nextTimelineTime, timelineExpirationTime);
            ISxiDesc currentDesc = null;
            long batchTimeMillis = millis;
            while (batchTimeMillis <= endMillis) {
                SxiData sxiData = dataProducer.getSxi(multiDayTimeline, batchTimeMillis, takeNewTasks);
                // A fresh description each minute is needed because the text producer fills the
                // one passed in. Reusing it would mutate currentDesc too, and every comparison
                // would then match.
                ISxiDesc newDesc = newSxiDesc();
                textProducer.getMeaningOfTime(sxiData, newDesc);
                if (newDesc.equals(currentDesc)) {
                    newDesc = currentDesc;
                } else if (currentDesc != null) {
                    // The change time is rounded down to the minute because the start need not be
                    // on a minute boundary. Example: a start of 10:00:30 with a change found at
                    // 10:02:30 is stored as 10:02:00. The final entry at endMillis is not rounded.
                    timedDescList.add(newSxiTimedDesc(roundDownToMinute(batchTimeMillis), currentDesc));
                }
                batchTimeMillis += MILLIS_IN_MINUTE;
                currentDesc = newDesc;
            }
            if (currentDesc != null) {
                timedDescList.add(newSxiTimedDesc(endMillis, currentDesc));
            }
            batch = newSxiBatch(new TimeRange(millis, endMillis), timedDescList);
        }
        return batch;
    }

    private long roundDownToMinute(long batchTimeMillis) {
        // Integer division drops the remainder. Example: 90000 ms becomes 60000 ms.
        return batchTimeMillis / MILLIS_IN_MINUTE * MILLIS_IN_MINUTE;
    }

    protected SxiBatch newSxiBatch(TimeRange range, List<SxiTimedDesc> timedDescList) {
        return isWearProducer ? new WearSxiBatch(range, timedDescList) : new SxiBatch(range, timedDescList);
    }

    protected ISxiDesc newSxiDesc() {
        return isWearProducer ? new WearSxiDesc() : new SxiDesc();
    }

    protected SxiTimedDesc newSxiTimedDesc(long time, ISxiDesc desc) {
        return isWearProducer ? new WearSxiTimedDesc(time, desc) : new SxiTimedDesc(time, desc);
    }
}
