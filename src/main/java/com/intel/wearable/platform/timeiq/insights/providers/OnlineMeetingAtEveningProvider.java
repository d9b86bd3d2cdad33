/*
 * Flags online or phone meetings that start at or after 19:00, taken from the timeline at index 0,
 * from 09:00 onward. Generation filters the ordered tasks down to inactive calendar tasks marked
 * online or phone that have an event. It then compares each start time with 19:00 on the current
 * date. Matching events become items that replace mData, and the listener is notified. The
 * timeline-created message reruns the same generation.
 */
package com.intel.wearable.platform.timeiq.insights.providers;

import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.insights.IInsightsProviderListener;
import com.intel.wearable.platform.timeiq.insights.InsightActionType;
import com.intel.wearable.platform.timeiq.insights.InsightDataItem;
import com.intel.wearable.platform.timeiq.insights.InsightSourceType;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IOnlineMeetingAtEveningProvider;
import com.intel.wearable.platform.timeiq.sinc.tasks.CalendarEventTask;
import com.intel.wearable.platform.timeiq.sinc.timeline.IMultiDayTimeLine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OnlineMeetingAtEveningProvider implements IOnlineMeetingAtEveningProvider {
    private static final String TAG = "OnlineMeetingAtEveningProvider";
    private IInsightsProviderListener mListener;
    private ArrayList<InsightDataItem> mData = new ArrayList<>();
    private final ITSOLogger mLogger;
    private final ITimeLineManager mSincManager;
    private final ITSOTimeUtil mTimeUtil;

    public OnlineMeetingAtEveningProvider() {
        mSincManager = ClassFactory.getInstance().resolve(ITimeLineManager.class);
        mLogger = ClassFactory.getInstance().resolve(ITSOLogger.class);
        mTimeUtil = ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
    }

    @Override
    public void setListener(IInsightsProviderListener listener) {
        mListener = listener;
    }

    @Override
    public ArrayList<InsightDataItem> getLatestInsightsData() {
        mLogger.d(TAG, "getLatestInsightsData() called");
        return mData;
    }

    @Override
    public void generateData() {
        mLogger.d(TAG, "generateData() called");
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The hour comes from the system default calendar; before 09:00 the previous data is kept
        // and no notification is sent.
        if (hour >= 9) { // after 9:00
            IMultiDayTimeLine mdtl = mSincManager.getMultiDayTimeLine();
            if (mdtl != null) {
                // Index 0 is the day this provider's log messages call today; missing timelines
                // are only logged and leave mData unchanged.
                ITimeLine timeLine = mdtl.getTimeLine(0);
                if (timeLine != null) {
                    // A fresh list is assigned on each run, and setListener must have been called
                    // because mListener is used unchecked.
                    mData = addOnlineMeetingItem(timeLine);
                    mListener.onProviderUpdated(getSourceType());
                } else
                    mLogger.d(TAG, "addOnlineMeetingItem() => no timeline for today, multiDayTimeLine.getTimeLine() returned null");
            } else
                mLogger.d(TAG, "generateData() => no timeline, mSincManager.getMultiDayTimeLine() returned null");
        }
    }

    @Override
    public void onSincTimelineCreatedMsg() {
        mLogger.d(TAG, "onSincTimelineCreatedMsg() called");
        generateData();
    }

    private ArrayList<InsightDataItem> addOnlineMeetingItem(ITimeLine timeLine) {
        mLogger.d(TAG, "addOnlineMeetingItem() called");
        ArrayList<InsightDataItem> data = new ArrayList<>();
        List<ITask> tasks = timeLine.getOrderedTasks();
        mLogger.d(TAG, "addOnlineMeetingItem() => Checking " + tasks.size() + " items");
        for (ITask task : tasks) {
            // Filtering by task type before the cast assumes that every CALENDAR task is a
            // CalendarEventTask.
            if (task.getType() != TaskType.CALENDAR) {
                continue;
            }
            CalendarEventTask calTask = (CalendarEventTask) task;
            // A meeting passes this check if it is online, phone, or both; all other meetings are
            // skipped.
            if (!calTask.isOnlineMeeting() && !calTask.isPhoneMeeting()) {
                continue;
            }
            // Active tasks are skipped, and the null-event check guards the getEvent calls that
            // follow.
            if (calTask.isActive() || calTask.getEvent() == null) {
                continue;
            }
            // Only the interval start matters; a meeting that begins at 18:30 and runs past 19:00
            // is not flagged.
            long startTime = calTask.getTimeInterval().getStart();
            if (isAtEvening(startTime, calTask.getEvent().getSubject())) {
                // The item key prefixes the event id with the source type, and the event id alone
                // is the second argument.
                InsightDataItem item = new InsightDataItem(
                        getSourceType() + " @ " + calTask.getEvent().getId(),
                        calTask.getEvent().getId(), calTask.getEvent(),
                        getSourceType(), InsightActionType.ACTION_OPEN_TIMELINE_AND_SCROLL_TO_ITEM);
                data.add(item);
            }
        }
        return data;
    }

    /**
     * eventName is used only in the log line, and the decision rests solely on startTime.
     */
    private boolean isAtEvening(long startTime, String eventName) {
        mLogger.d(TAG, "isAtEvening() called");
        boolean res = false;
        Calendar t = Calendar.getInstance();
        // Starts from mTimeUtil's current time and keeps its date, then zeroes the time down to
        // 19:00:00.000 in the default time zone.
        t.setTimeInMillis(mTimeUtil.getCurrentTimeMillis());
        t.set(Calendar.HOUR_OF_DAY, 19);
        t.set(Calendar.MINUTE, 0);
        t.set(Calendar.SECOND, 0);
        t.set(Calendar.MILLISECOND, 0);
        long eveningStart = t.getTimeInMillis();
        // Inclusive bound: an event at exactly 19:00 today counts as evening, while one at 18:59
        // does not.
        if (startTime >= eveningStart)
            res = true;
        mLogger.d(TAG, "isAtEvening() return " + res + " for =>" + eventName);
        return res;
    }


    @Override
    public InsightSourceType getSourceType() {
        return InsightSourceType.OnlineMeeting;
    }
}
