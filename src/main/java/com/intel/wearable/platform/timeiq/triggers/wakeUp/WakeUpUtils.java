/*
 * Answers questions about a daily wake-up window whose start and end are hour and minute pairs
 * read from preferences. Each public method first loads the pair it needs through initStart or
 * initEnd, which read preferences once behind separate locks. It then compares the current time,
 * or a given time, with those hours and minutes on the same calendar day. A pair that could not be
 * loaded stays null, and each method then falls back to a fixed answer. onChange, registered in
 * the constructor, replaces one hour or minute of a cached pair when a default preference key
 * changes.
 */
package com.intel.wearable.platform.timeiq.triggers.wakeUp;

import com.intel.wearable.platform.timeiq.api.common.preferences.IPrefs;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.triggers.wakeUp.IWakeUpUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.preferences.IPrefsChangedListener;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.utils.SDKObjectPair;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * mechanism responsible to hold information about wake up time
 */
public class WakeUpUtils implements IWakeUpUtils, IPrefsChangedListener {

    private static final String TAG = "TSO " + WakeUpUtils.class.getSimpleName();
    /**
     * Cached (hour, minute) of the window start. It is null until loaded, or when loading failed,
     * and onChange replaces it with a new pair rather than changing it.
     */
    private SDKObjectPair<Integer, Integer> wakeUpStartHourAndMinute;
    /**
     * Cached (hour, minute) of the window end, with the same null and replacement rules as the
     * start pair.
     */
    private SDKObjectPair<Integer, Integer> wakeUpEndHourAndMinute;
    private final IPrefs prefs;
    /**
     * Set once a load was attempted, whether it succeeded or not, so a failed read is never
     * retried and its pair stays null.
     */
    private boolean isStartInitialized;
    private boolean isEndInitialized;
    /**
     * Start and end each have their own lock so that loading one never waits on the other.
     */
    private final Object startInitLock = new Object();
    private final Object endInitLock = new Object();
    private final ITSOTimeUtil timeUtil;
    private final ITSOLogger logger;


    /**
     * Registering here means onChange can be called as soon as construction ends, even before any
     * pair has been loaded.
     */
    private WakeUpUtils(ITSOTimeUtil timeUtil, ITSOLogger logger, IPrefs prefs, ISdkDefaultPrefs defaultPrefs) {
        this.timeUtil = timeUtil;
        this.logger = logger;
        this.prefs = prefs;
        defaultPrefs.registerForChange(this);
    }

    /**
     * A public ctor that resolves its dependencies from the class factory
     */
    public WakeUpUtils() {
        this(ClassFactory.getInstance());
    }


    private WakeUpUtils(ClassFactory classFactory) {
        // Resolves the four dependencies in the order the private constructor takes them.
        this(classFactory.resolve(ITSOTimeUtil.class), classFactory.resolve(ITSOLogger.class), classFactory.resolve(IPrefs.class), classFactory.resolve(ISdkDefaultPrefs.class));
    }

    @Override
    public long getNextWakeUpDate() {
        // The time comes from timeUtil, so the result follows whatever clock it supplies.
        long currentTime = timeUtil.getCurrentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        //round down to the start of the minute
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Must run before the null check below, because the field stays null until the first load.
        initStart();
        //in case we don't have wakeup hours, we will do simple wakeup in next day and keep the same hour and minutes
        if (wakeUpStartHourAndMinute == null) {
            // With no start time, the result is now with seconds dropped plus 24 hours of
            // milliseconds; at 14:37:42 it returns 14:37:00 the next day.
            return calendar.getTimeInMillis() + TimeUnit.DAYS.toMillis(1);
        }

        // The result is the start time, today if it is still ahead, else tomorrow. For
        // example, with start 07:00, at 06:30:20 it returns 07:00:00 today, and at 07:15:10 it
        // returns 07:00:00 tomorrow.
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);

        int wakeUpHour = wakeUpStartHourAndMinute.getFirst();
        int wakeUpMinute = wakeUpStartHourAndMinute.getSecond();
        calendar.set(Calendar.HOUR_OF_DAY, wakeUpHour);
        calendar.set(Calendar.MINUTE, wakeUpMinute);

        //check if we should wakeup today or tomorrow
        if (currentHour > wakeUpHour || (currentHour == wakeUpHour && currentMinute >= wakeUpMinute)) {
            calendar.setTimeInMillis(calendar.getTimeInMillis() + TimeUnit.DAYS.toMillis(1));
        }

        return calendar.getTimeInMillis();
    }

    @Override
    public boolean isDuringWakeUpTime(long time) {
        // Both ends are needed; if either is missing, no time counts as inside the window.
        initStart();
        initEnd();
        if (wakeUpStartHourAndMinute == null || wakeUpEndHourAndMinute == null) {
            return false;
        }

        // This calendar keeps the full precision of time, while the bounds built below are cut to
        // whole minutes.
        Calendar createdTimeCalendar = Calendar.getInstance();
        createdTimeCalendar.setTimeInMillis(time);

        Calendar wakeUpStartTimeCalendar = Calendar.getInstance();
        wakeUpStartTimeCalendar.setTimeInMillis(time);
        wakeUpStartTimeCalendar.set(Calendar.HOUR_OF_DAY, wakeUpStartHourAndMinute.getFirst());
        wakeUpStartTimeCalendar.set(Calendar.MINUTE, wakeUpStartHourAndMinute.getSecond());
        wakeUpStartTimeCalendar.set(Calendar.SECOND, 0);
        wakeUpStartTimeCalendar.set(Calendar.MILLISECOND, 0);

        Calendar wakeUpEndTimeCalendar = Calendar.getInstance();
        wakeUpEndTimeCalendar.setTimeInMillis(time);
        wakeUpEndTimeCalendar.set(Calendar.HOUR_OF_DAY, wakeUpEndHourAndMinute.getFirst());
        wakeUpEndTimeCalendar.set(Calendar.MINUTE, wakeUpEndHourAndMinute.getSecond());
        wakeUpEndTimeCalendar.set(Calendar.SECOND, 0);
        wakeUpEndTimeCalendar.set(Calendar.MILLISECOND, 0);

        // The test is the half-open range [start, end) on the day of time; with 07:00 to 09:00,
        // 07:00:00 and 08:59:59 match but 09:00:00 does not. When end is not after start, no time
        // passes both tests.
        return (createdTimeCalendar.equals(wakeUpStartTimeCalendar) || createdTimeCalendar.after(wakeUpStartTimeCalendar)) && createdTimeCalendar.before(wakeUpEndTimeCalendar);
    }

    @Override
    public boolean isTodaysWakeUpTimeHasPassed() {
        //only the end time is checked
        initEnd();
        // With no end time known, today's window is reported as not yet passed.
        if (wakeUpEndHourAndMinute == null) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeUtil.getCurrentTimeMillis());
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);

        int wakeUpEndHour = wakeUpEndHourAndMinute.getFirst();
        int wakeUpEndMinute = wakeUpEndHourAndMinute.getSecond();

        // Reaching the end minute counts as passed; with end 09:00, 08:59 gives false and 09:00
        // gives true.
        return currentHour > wakeUpEndHour || (currentHour == wakeUpEndHour && currentMinute >= wakeUpEndMinute);
    }

    @Override
    public boolean isTimeValidAsWakeUpDate(long time) {
        long currentTime = timeUtil.getCurrentTimeMillis();
        // A time on the same day as now is valid only while today's window end has not passed,
        // whether or not the time itself is earlier than now. A time on another day is valid only
        // if it is not before now.
        boolean wakeUpIsInTheSameDay = timeUtil.isInSameDay(currentTime, time);
        //a time on another day is valid only if it is in the future
        if (wakeUpIsInTheSameDay || time >= currentTime) {
            //in the same day we need to verify that it is not in the past
            return !wakeUpIsInTheSameDay || !isTodaysWakeUpTimeHasPassed();
        }

        // Reached only for a time on a different day that is earlier than now.
        return false;
    }


    @Override
    public void onChange(final String key, final Object value) {
        // Loading first gives the change a pair to update; when a pair is still null after
        // loading, changes to its keys are ignored.
        initStart();
        initEnd();
        if (this.wakeUpStartHourAndMinute!=null && "WakeUpManager.LONG_WAKE_UP_START_HOUR".equals(key)) {
            // The value is cast to Double and truncated by intValue, so 7.0 becomes 7. Only the
            // hour is replaced and the minute is kept, and keys outside these four leave both
            // pairs unchanged.
            this.wakeUpStartHourAndMinute = new SDKObjectPair<>(((Double) value).intValue(), wakeUpStartHourAndMinute.getSecond());

        } else if (this.wakeUpStartHourAndMinute!=null && "WakeUpManager.LONG_WAKE_UP_START_MINUTE".equals(key)) {
            this.wakeUpStartHourAndMinute = new SDKObjectPair<>(wakeUpStartHourAndMinute.getFirst(), ((Double) value).intValue());

        } else if (this.wakeUpEndHourAndMinute!=null && "WakeUpManager.LONG_WAKE_UP_END_HOUR".equals(key)) {
            this.wakeUpEndHourAndMinute = new SDKObjectPair<>(((Double) value).intValue(), wakeUpEndHourAndMinute.getSecond());

        } else if (this.wakeUpEndHourAndMinute!=null && "WakeUpManager.LONG_WAKE_UP_END_MINUTE".equals(key)) {
            this.wakeUpEndHourAndMinute = new SDKObjectPair<>(wakeUpEndHourAndMinute.getFirst(), ((Double) value).intValue());
        }

    }

    /**
     * initialize the start time
     */
    private void initStart() {
        // Fast path with no locking once a load has been attempted.
        if (isStartInitialized) {
            return;
        }

        synchronized (startInitLock) {
            // Checked again under the lock so that threads racing past the first check read
            // preferences only once.
            if (!isStartInitialized) {
                ResultData<SDKObjectPair<Integer, Integer>> wakeUpStartHourAndMinuteResult = prefs.getWakeUpStartHourAndMinute();
                if (wakeUpStartHourAndMinuteResult.isSuccess()) {
                    this.wakeUpStartHourAndMinute = wakeUpStartHourAndMinuteResult.getData();
                } else {
                    // On failure only the message is logged, and the start pair keeps its current
                    // value.
                    this.logger.e(TAG, wakeUpStartHourAndMinuteResult.getMessage());
                }

                isStartInitialized = true;
            }
        }
    }

    /**
     * initialize the end time
     */
    private void initEnd() {
        if (isEndInitialized) {
            return;
        }

        synchronized (endInitLock) {
            if (!isEndInitialized) {
                // Same once-only pattern as initStart, applied to the end pair under its own lock.
                ResultData<SDKObjectPair<Integer, Integer>> wakeUpEndHourAndMinuteResult = prefs.getWakeUpEndHourAndMinute();
                if (wakeUpEndHourAndMinuteResult.isSuccess()) {
                    this.wakeUpEndHourAndMinute = wakeUpEndHourAndMinuteResult.getData();
                } else {
                    logger.e(TAG, wakeUpEndHourAndMinuteResult.getMessage());
                }
                isEndInitialized = true;
            }
        }
    }
}
