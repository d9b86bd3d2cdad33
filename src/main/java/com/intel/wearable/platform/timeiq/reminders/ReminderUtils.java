/*
 * Derives new reminders and triggers from existing ones and leaves the originals untouched. Each
 * reminder method follows the same path. It takes a copy builder for the original from
 * ReminderBuilderUtils, overrides a few fields, then builds through
 * ReminderBuilderUtils.buildBaseBuilder. A null original, or a copy builder that cannot be made,
 * gives a null result instead of an exception. For recurring series, buildRecurrentTrigger
 * rebuilds the original trigger around one RecurrenceInstance's time or time range, and
 * buildRecurrentReminder pairs that trigger with a copy of the reminder under a given id.
 */
package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.api.common.recurrence.RecurrenceDetails;
import com.intel.wearable.platform.timeiq.api.reminders.BaseReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuilderUtils;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.triggers.BaseTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.wakeUp.WakeUpTrigger;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.recurrence.RecurrenceInstance;

public class ReminderUtils {

    /**
     * Log tag for the error written when buildRecurrentTrigger meets a trigger type it has no case
     * for.
     */
    private static final String TAG = "TSO_ReminderUtils";

    /**
     * Copies originReminder, swapping in trigger and reminderId; every other field stays as the
     * copy builder holds it. Build failures surface as ReminderBuildException, while a null
     * original or a null copy builder yields null.
     */
    public static IReminder buildReminder(IReminder originReminder, ITrigger trigger, String reminderId) throws ReminderBuildException {
        IReminder newReminder = null;

        if (originReminder == null)
            return newReminder;

        BaseReminder.BaseReminderBuilder builder = null;
        builder = ReminderBuilderUtils.getCopyBuilderForExistingReminder(originReminder);
        if (builder == null)
            return newReminder;

        builder.setTrigger(trigger).setId(reminderId);

        newReminder = ReminderBuilderUtils.buildBaseBuilder(builder);

        return newReminder;
    }

    //use original Id
    public static IReminder buildReminder(IReminder originReminder, ITrigger trigger) throws ReminderBuildException {
        // Needs a non-null originReminder: its id is read here before the three-argument overload
        // reaches its null check, so a null original ends in a NullPointerException rather than a
        // null result.
        return buildReminder(originReminder, trigger, originReminder.getId());
    }

    public static IReminder buildReminderWithNewId(IReminder originReminder, ITrigger trigger) throws ReminderBuildException {
        IReminder newReminder = null;

        if (originReminder == null)
            return newReminder;

        BaseReminder.BaseReminderBuilder builder = null;
        builder = ReminderBuilderUtils.getCopyBuilderForExistingReminder(originReminder);
        if (builder == null)
            return newReminder;

        // resetId is called in place of setId, so the copy does not take the original's id; which
        // id it ends up with is left to the builder.
        builder.setTrigger(trigger).resetId();

        newReminder = ReminderBuilderUtils.buildBaseBuilder(builder);

        return newReminder;
    }


    public static IReminder updateStatus(IReminder originReminder, ReminderStatus status) throws ReminderBuildException {
        IReminder newReminder = null;

        if (originReminder == null)
            return newReminder;

        BaseReminder.BaseReminderBuilder builder = null;
        builder = ReminderBuilderUtils.getCopyBuilderForExistingReminder(originReminder);
        if (builder == null)
            return newReminder;

        // Trigger and id are set back from the original, the status is replaced, and the added,
        // triggered and end times are all set to -1, so none of the original's timestamps carry
        // over.
        builder.setTrigger(originReminder.getTrigger()).setId(originReminder.getId()).setStatus(status).setAddedTime(-1).setTriggeredTime(-1).setEndTime(-1);

        newReminder = ReminderBuilderUtils.buildBaseBuilder(builder);

        return newReminder;
    }


    public static IReminder updateRecurrentSeriesRule(IReminder originReminder, RecurrenceDetails recurrenceDetails) throws ReminderBuildException {
        IReminder newReminder = null;

        if (originReminder == null)
            return newReminder;

        BaseReminder.BaseReminderBuilder builder = null;
        builder = ReminderBuilderUtils.getCopyBuilderForExistingReminder(originReminder);
        if (builder == null)
            return newReminder;

        // Only the recurrence details change; trigger and id are restated from the original, while
        // status and timestamps stay as the copy builder holds them.
        builder.setTrigger(originReminder.getTrigger()).setId(originReminder.getId()).setRecurrenceDetails(recurrenceDetails);

        newReminder = ReminderBuilderUtils.buildBaseBuilder(builder);

        return newReminder;
    }


    public static IReminder createIndependentReminderInstance(IReminder originReminder) throws ReminderBuildException {
        IReminder newReminder = null;

        if (originReminder == null)
            return newReminder;

        BaseReminder.BaseReminderBuilder builder = null;
        builder = ReminderBuilderUtils.getCopyBuilderForExistingReminder(originReminder);
        if (builder == null)
            return newReminder;

        // Detaches one occurrence from its series: the id is reset, status becomes NA, the three
        // timestamps become -1 and recurrence details are cleared, while the original trigger is
        // kept.
        builder.setTrigger(originReminder.getTrigger()).resetId().setStatus(ReminderStatus.NA).setAddedTime(-1).setTriggeredTime(-1).setEndTime(-1).setRecurrenceDetails(null);

        newReminder = ReminderBuilderUtils.buildBaseBuilder(builder);

        return newReminder;
    }


    /**
     * Builds a trigger of the same kind as originTtrigger but timed from instance. originTtrigger
     * must not be null, and its runtime class must match its type (TimeTrigger or PlaceTrigger),
     * or the casts below throw ClassCastException. Any type without a case gives null.
     */
    public static ITrigger buildRecurrentTrigger(ITSOLogger logger, ITrigger originTtrigger, RecurrenceInstance instance) throws TriggerBuildException {
        BaseTrigger newTrigger = null;
        TimeTrigger.TimeTriggerBuilder timeTriggerBuilder = null;
        PlaceTrigger.PlaceTriggerBuilder placeTriggerBuilder = null;
        WakeUpTrigger.WakeUpTriggerBuilder wakeUpTriggerBuilder = null;

        TriggerType triggerType = originTtrigger.getTriggerType();
        switch (triggerType) {
            case EXACT_TIME:
                TimeTrigger timeTrigger = (TimeTrigger) originTtrigger;
                // For an exact-time trigger only the instance time is used; nothing else of the
                // original is read.
                timeTriggerBuilder = new TimeTrigger.TimeTriggerBuilder(instance.getTime());
                break;
            case AFTER_MEETING:
                timeTrigger = (TimeTrigger) originTtrigger;
                // Keeps the original's type and exactness flag and moves the trigger time to the
                // instance.
                timeTriggerBuilder = new TimeTrigger.TimeTriggerBuilder(timeTrigger.getTriggerType()).setTriggerTime(instance.getTime()).isExact(timeTrigger.isExact());
                break;
            case PART_OF_DAY:
            case TIME_RANGE:
                timeTrigger = (TimeTrigger) originTtrigger;
                // Part of day and time range share this branch: the instance time is paired with
                // the original's range type.
                timeTriggerBuilder = new TimeTrigger.TimeTriggerBuilder(timeTrigger.getTriggerType()).setTimeRangeType(instance.getTime(), timeTrigger.getTimeRangeType());
                break;
            case PLACE:
                PlaceTrigger placeTrigger = (PlaceTrigger) originTtrigger;
                // Keeps the original place trigger type and place id; only the time range comes
                // from the instance.
                placeTriggerBuilder = new PlaceTrigger.PlaceTriggerBuilder(placeTrigger.getPlaceTriggerType(), placeTrigger.getPlaceId()).setTimeRange(instance.getTimeRange());
                break;
            case WAKE_UP:
                wakeUpTriggerBuilder = new WakeUpTrigger.WakeUpTriggerBuilder(instance.getTime());
                break;
            case LATER_TODAY:
            case WHEN_FREE:
                timeTrigger = (TimeTrigger) originTtrigger;
                timeTriggerBuilder = new TimeTrigger.TimeTriggerBuilder(timeTrigger.getTriggerType(), instance.getTime());
                break;
            default:
                // No builder is set on this path, so after logging the method returns null.
                logger.e(TAG, "buildRecurrentTrigger: unsupported trigger type: " + triggerType);
        }

        // Each case fills at most one builder, so this chain builds whichever one was set.
        if(timeTriggerBuilder != null)
            newTrigger = timeTriggerBuilder.build();
        else if(placeTriggerBuilder != null)
            newTrigger = placeTriggerBuilder.build();
        else if(wakeUpTriggerBuilder != null)
            newTrigger = wakeUpTriggerBuilder.build();

        return newTrigger;
    }

    /**
     * Gives one occurrence of a recurring reminder: the trigger is rebuilt for instance and the
     * reminder copied under reminderId. For an unsupported trigger type the rebuilt trigger is
     * null, and that null is what the copy receives.
     */
    public static IReminder buildRecurrentReminder(ITSOLogger logger, IReminder originReminder, RecurrenceInstance instance, String reminderId) throws TriggerBuildException, ReminderBuildException {
        //build recurrentTrigger
        ITrigger trigger = ReminderUtils.buildRecurrentTrigger(logger, originReminder.getTrigger(), instance);
        //build recurrentReminder
        return ReminderUtils.buildReminder(originReminder, trigger, reminderId);
    }
}
