/*
 * Reads live user state from the platform services on every call, with no caching. Part of day
 * comes from the clock, visits and mode of transport from the user state manager, and the rest
 * from the media player, calls engine, wake-up manager, calendar events and today's timeline
 * tasks. Several getters call getCurrentTime on their own, so separate calls can rest on slightly
 * different clock readings; CachedStateCtx wraps this class to pin them per query. Some getters
 * return null when a service reports failure or returns no data.
 */
package com.intel.wearable.platform.timeiq.momentos;

import com.intel.wearable.platform.timeiq.api.TimedData;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.events.TSOEventsResponse;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.api.userstate.IUserStateManager;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.VisitedPlaces;
import com.intel.wearable.platform.timeiq.common.calls.CallData;
import com.intel.wearable.platform.timeiq.common.calls.ICallsEngine;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.media.IMediaPlayer;
import com.intel.wearable.platform.timeiq.common.time.TimeRangeType;
import com.intel.wearable.platform.timeiq.common.time.TimeTriggerUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.events.IEventsEngineModule;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentStateCtx;
import com.intel.wearable.platform.timeiq.sensors.screen.IWakeUpManager;
import com.intel.wearable.platform.timeiq.sinc.sxi.SxiUtils;
import com.intel.wearable.platform.timeiq.sinc.sxi.TaskStatus;
import com.intel.wearable.platform.timeiq.sinc.sxi.TaskSxiData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CurrentStateCtx implements MomentStateCtx {

    private final ITSOTimeUtil timeUtil;
    private final IUserStateManager stateManager;
    private final IEventsEngineModule eventsEngine;
    private final ICallsEngine callsEngine;
    private final IMediaPlayer mediaPlayer;
    private final ITimeLineManager timeLineManager;
    private final SxiUtils sxiUtils;
    private final IWakeUpManager wakeUpManager;

    @SuppressWarnings("unused")
    CurrentStateCtx() {
        // Resolves every dependency from the global ClassFactory.
        this(ClassFactory.getInstance());
    }

    private CurrentStateCtx(ClassFactory classFactory) {
        this(classFactory.resolve(ITSOTimeUtil.class),
                classFactory.resolve(IUserStateManager.class),
                classFactory.resolve(IEventsEngineModule.class),
                classFactory.resolve(ICallsEngine.class), classFactory.resolve(IMediaPlayer.class),
                classFactory.resolve(ITimeLineManager.class), classFactory.resolve(SxiUtils.class),
                classFactory.resolve(IWakeUpManager.class));
    }

    public CurrentStateCtx(ITSOTimeUtil timeUtil, IUserStateManager stateManager,
            IEventsEngineModule eventsEngine, ICallsEngine callsEngine, IMediaPlayer mediaPlayer,
            ITimeLineManager timeLineManager, SxiUtils sxiUtils, IWakeUpManager wakeUpManager) {

        this.timeUtil = timeUtil;
        this.stateManager = stateManager;
        this.eventsEngine = eventsEngine;
        this.callsEngine = callsEngine;
        this.mediaPlayer = mediaPlayer;
        this.timeLineManager = timeLineManager;
        this.sxiUtils = sxiUtils;
        this.wakeUpManager = wakeUpManager;
    }

    @Override
    public TimedData<TimeRangeType> getPartOfDay() {
        // Reads the clock once so that the type and its range come from the same instant. The
        // start of the matching range becomes the timestamp, telling callers since when the
        // current part of day has held.
        long currentTime = getCurrentTime();
        TimeRangeType partOfDayType = TimeTriggerUtil.getPartOfDayForTime(currentTime);
        long startTime = TimeTriggerUtil.getTimeRangeForType(currentTime, partOfDayType,
                true, currentTime).getStart();
        return new TimedData<>(partOfDayType, startTime);
    }

    @Override
    public TimedData<VisitedPlaces> getVisitedPlaces() {
        // Stays null when the user state query fails or carries no data.
        TimedData<VisitedPlaces> result = null;
        UserState userState = getUserState();
        if (userState != null) {
            result = userState.getVisits();
        }

        return result;
    }

    @Override
    public TimedData<MotType> getMot() {
        // Same null rule as visited places: a failed user state query gives null.
        TimedData<MotType> result = null;
        UserState userState = getUserState();
        if (userState != null) {
            result = userState.getMot();
        }

        return result;
    }

    @Override
    public TimedData<Boolean> isPlayingMusic() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public List<CallData> getActiveCalls() {
        return callsEngine.getActiveCalls();
    }

    @Override
    public long getAwakeningTime() {
        // The manager's value is returned unchanged on both paths, so a -1 from it comes back as
        // -1.
        final long awakeningTime = wakeUpManager.getAwakenTime();

        if (awakeningTime != -1) {
            return awakeningTime;
        }

        return -1;
    }

    @Override
    public List<IEvent> getOnGoingEvents() {

        final long currentTime = getCurrentTime();

        // calendar events between 10 minutes ago and now
        long fromDate = currentTime - TimeUnit.MINUTES.toMillis(10);

        // With now = 1,000,000 ms, fromDate is 1,000,000 − 600,000 = 400,000, so calendar events
        // in the window 400,000 to 1,000,000 are requested.
        ResultData<TSOEventsResponse> eventsResult = eventsEngine
                .getEventsByDates(TSOEventType.CALENDAR, fromDate, currentTime);
        // A failed result or a response without data yields null, not an empty list.
        if (eventsResult.isSuccess()) {
            TSOEventsResponse data = eventsResult.getData();

            if (data != null) {
                return data.getEventsList();
            }
        }

        return null;
    }

    @Override
    public MomentStateCtx.NeedToLeaveTasksData getNeedToLeaveTasks() {
        // Starts empty, so a timeline with no qualifying tasks still returns a data object holding
        // an empty list.
        List<TaskSxiData> needToLeaveTasksData = new ArrayList<>();
        // get the current timeLine
        ITimeLine currentTimeLine = timeLineManager.getTodaysTimeLine();
        // get tasks the user needs to leave for.
        for (ITask task : currentTimeLine.getOrderedTasks()) {
            // Only NEED_TO_LEAVE tasks are considered. Iterating the ordered tasks keeps the
            // result in timeline order. The clock is re-read for each matching task.
            if (task.getStatus() == TaskStatus.NEED_TO_LEAVE) {
                TaskSxiData taskSxiData = sxiUtils.createTaskSxiData(currentTimeLine, getCurrentTime(), task);
                // only relevant if travel starts within the next 60 minutes
                if (taskSxiData.timeToTravelStartMinutes() <= 60) {
                    // Travel starting in 45 minutes passes and 61 minutes does not. Any value at
                    // or below 60, including zero or negative, is kept.
                    needToLeaveTasksData.add(taskSxiData);
                }
            }
        }
        // The same 60 used as the filter cut-off above is passed along with the list.
        return new MomentStateCtx.NeedToLeaveTasksData(needToLeaveTasksData, 60);
    }

    @Override
    public long getCurrentTime() {
        // The single clock source behind part of day, the calendar window and the task timing in
        // this class.
        return timeUtil.getCurrentTimeMillis();
    }

    private UserState getUserState() {
        // Failure maps to null, which the visited-places and mode-of-transport getters pass on as
        // null results.
        ResultData<UserState> userStateResult = stateManager.getCurrentState();
        return userStateResult.isSuccess() ? userStateResult.getData() : null;
    }
}
