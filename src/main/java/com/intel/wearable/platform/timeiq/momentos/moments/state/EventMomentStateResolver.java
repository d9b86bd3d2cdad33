/*
 * Resolves an event moment by its subtype: DURING_EVENT looks for the moment's event among the
 * ongoing events, and TIME_TO_LEAVE looks at the tasks the context says need leaving. Missing
 * context data gives UNKNOWN, present data without a match gives INACTIVE, and a match gives
 * ACTIVE with a timestamp. Any other subtype stays UNKNOWN with timestamp 0.
 */
package com.intel.wearable.platform.timeiq.momentos.moments.state;

import com.intel.wearable.platform.timeiq.api.TimedData;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.momentos.moments.EventMoment;
import com.intel.wearable.platform.timeiq.momentos.moments.EventMomentType;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentRegistrationCtx;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentState;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentStateCtx;
import com.intel.wearable.platform.timeiq.sinc.sxi.TaskSxiData;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Resolves {@link EventMoment} state.
 */
public class EventMomentStateResolver implements MomentStateResolver {

    private final EventMoment moment;

    public EventMomentStateResolver(EventMoment moment) {
        this.moment = moment;
    }

    @Override
    public TimedData<MomentState> getState(MomentStateCtx ctx, MomentRegistrationCtx registrationCtx) {
        MomentState state = MomentState.UNKNOWN;
        long timeStamp = 0;
        if (this.moment.getSubType() == EventMomentType.DURING_EVENT) {
            List<IEvent> onGoingEvents = ctx.getOnGoingEvents();
            // A null list means ongoing events are not known, so the state stays UNKNOWN; an empty
            // list yields INACTIVE.
            if (onGoingEvents != null) {
                state = MomentState.INACTIVE;
                for (IEvent onGoingEvent : onGoingEvents) {
                    // Null entries are skipped, and the first event whose id matches supplies its
                    // arrival time as the timestamp.
                    if (onGoingEvent != null && onGoingEvent.getId() == this.moment.getEventId()) {
                        state = MomentState.ACTIVE;
                        timeStamp = onGoingEvent.getArrivalTime();
                        break;
                    }
                }
            }
        } else if (this.moment.getSubType() == EventMomentType.TIME_TO_LEAVE) {
            MomentStateCtx.NeedToLeaveTasksData needToLeaveTasks = ctx.getNeedToLeaveTasks();
            if (needToLeaveTasks != null) {
                state = MomentState.INACTIVE;
                List<TaskSxiData> tasks = needToLeaveTasks.getTasks();
                if (tasks != null && tasks.size() > 0) {
                    state = MomentState.ACTIVE;
                    // Only the first task is used. Example: a travelStartTime of 3,600,000 ms with
                    // 15 minutes before leave gives 3,600,000 - 900,000 = 2,700,000.
                    timeStamp = tasks.get(0).travelStartTime() - TimeUnit.MINUTES.toMillis(needToLeaveTasks.getMinutesBeforeLeave());
                }
            }
        }
        return new TimedData<>(state, timeStamp);
    }

}
