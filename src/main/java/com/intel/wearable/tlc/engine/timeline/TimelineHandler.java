package com.intel.wearable.tlc.engine.timeline;

import com.intel.wearable.platform.timeiq.sinc.timeline.IMultiDayTimeLine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the latest timeline that the SDK created, for the watch link to send, and tells the
 * screens that show the day (the main screen) that it changed.
 */
public class TimelineHandler {

    /** Told each new timeline; called on the thread the SDK's message comes on. */
    public interface TimelineListener {
        void onTimelineChanged(IMultiDayTimeLine multiDayTimeLine);
    }

    // Process-wide: the background service makes the handler, the screens come and go.
    private static final List<TimelineListener> listeners = new CopyOnWriteArrayList<>();

    private volatile IMultiDayTimeLine lastTimeline;

    public static void addListener(TimelineListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(TimelineListener listener) {
        listeners.remove(listener);
    }

    public void handleTimeline(IMultiDayTimeLine multiDayTimeLine) {
        lastTimeline = multiDayTimeLine;
        for (TimelineListener listener : listeners) {
            listener.onTimelineChanged(multiDayTimeLine);
        }
    }

    public IMultiDayTimeLine getLastTimeline() {
        return lastTimeline;
    }
}
