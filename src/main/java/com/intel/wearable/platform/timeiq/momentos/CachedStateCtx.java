/*
 * Wraps another MomentStateCtx and memoizes it lazily: each getter asks the wrapped context only
 * on first use and then returns the stored value for the life of this object. Null marks "not yet
 * fetched" for the object fields, and 0 does the same for the current time. So a delegate that
 * returns null, or 0 for time, is asked again on every call. ActiveMomentsProvider creates one
 * instance per query, so values stay frozen only within that query.
 */
package com.intel.wearable.platform.timeiq.momentos;

import com.intel.wearable.platform.timeiq.api.TimedData;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.userstate.VisitedPlaces;
import com.intel.wearable.platform.timeiq.common.calls.CallData;
import com.intel.wearable.platform.timeiq.common.time.TimeRangeType;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentStateCtx;

import java.util.List;

public class CachedStateCtx implements MomentStateCtx {

    /**
     * The live context whose answers are cached; every getter falls through to it on a miss.
     */
    private final MomentStateCtx ctx;
    /**
     * Zero means the time has not been read yet. The first non-zero reading is then fixed, so
     * every moment in a query sees the same "now".
     */
    private long currentTime = 0L;

    private TimedData<TimeRangeType> partOfDay;
    private TimedData<VisitedPlaces> vips;
    private TimedData<MotType> mot;
    private TimedData<Boolean> isPlayingMusic;
    private List<CallData> activeCalls;
    /**
     * Boxed so that null can mean "not fetched". A fetched value such as -1 is cached like any
     * other.
     */
    private Long awakeningTime;
    private List<IEvent> onGoingEventTasks;
    private NeedToLeaveTasksData needToLeaveTasks;

    public CachedStateCtx(MomentStateCtx ctx) {
        this.ctx = ctx;
    }

    @Override
    public TimedData<TimeRangeType> getPartOfDay() {
        if (partOfDay == null) {
            partOfDay = ctx.getPartOfDay();
        }

        return partOfDay;
    }

    @Override
    public TimedData<VisitedPlaces> getVisitedPlaces() {
        if (vips == null) {
            vips = ctx.getVisitedPlaces();
        }

        return vips;
    }

    @Override
    public TimedData<MotType> getMot() {
        if (mot == null) {
            mot = ctx.getMot();
        }

        return mot;
    }

    @Override
    public TimedData<Boolean> isPlayingMusic() {
        if (isPlayingMusic == null) {
            isPlayingMusic = ctx.isPlayingMusic();
        }

        return isPlayingMusic;
    }

    @Override
    public List<CallData> getActiveCalls() {
        if (activeCalls == null) {
            activeCalls = ctx.getActiveCalls();
        }

        return activeCalls;
    }

    @Override
    public long getAwakeningTime() {
        if (awakeningTime == null) {
            awakeningTime = ctx.getAwakeningTime();
        }

        // Auto-unboxed on return. The field is non-null here because it was just filled from the
        // delegate's primitive long.
        return awakeningTime;
    }

    @Override
    public List<IEvent> getOnGoingEvents() {
        if (onGoingEventTasks == null) {
            onGoingEventTasks = ctx.getOnGoingEvents();
        }

        return onGoingEventTasks;
    }
    
    @Override
    public NeedToLeaveTasksData getNeedToLeaveTasks() {
        if (needToLeaveTasks == null) {
            needToLeaveTasks = ctx.getNeedToLeaveTasks();
        }
    
        return needToLeaveTasks;
    }
    
    @Override
    public long getCurrentTime() {
        if (currentTime == 0L) {
            currentTime = ctx.getCurrentTime();
        }
    
        return currentTime;
    }
}
