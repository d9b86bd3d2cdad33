/*
 * Turns one reminder trigger into TaskConstraints by filling only the constraint that matches the
 * trigger type. MOT triggers set a single movement constraint, and time and range triggers set a
 * time constraint with zero duration. Place triggers look the place up in the place repository and
 * may add the trigger's time range. Wake-up triggers move the wake-up date to the preferred start
 * hour and minute. A null trigger, or a trigger type not handled here, yields a TaskConstraints
 * whose isEmpty is true.
 */
package com.intel.wearable.platform.timeiq.sinc.constraints;

import com.intel.wearable.platform.timeiq.api.common.preferences.IPrefs;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.mot.MotTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.wakeUp.WakeUpTrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.common.utils.SDKObjectPair;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;

import java.util.Calendar;

public class ReminderConstraintsFactory implements IReminderConstraintsFactory {

    private static final String TAG = "ReminderConstraintsFactory";
    /**
     * The place repository, preferences and logger come from ClassFactory through the constructor
     * chain and are used only by the PLACE and WAKE_UP cases.
     */
    private final IPlaceRepoModule placeRepo;
    private final IPrefs prefs;
    private final ITSOLogger logger;


    public ReminderConstraintsFactory() {
        this(ClassFactory.getInstance());
    }

    private ReminderConstraintsFactory(ClassFactory classFactory) {
        this(classFactory.resolve(IPlaceRepoModule.class), classFactory.resolve(IPrefs.class), classFactory.resolve(ITSOLogger.class));
    }

    private ReminderConstraintsFactory(IPlaceRepoModule placeRepo, IPrefs prefs, ITSOLogger logger) {
        this.placeRepo = placeRepo;
        this.prefs = prefs;
        this.logger = logger;
    }

    @Override
    public TaskConstraints createConstraints(ITrigger trigger) {
        // Starts with all four constraints null, so each case sets only what it needs.
        TaskConstraints constraints = new TaskConstraints();

        if(trigger!=null) {
            TriggerType type = trigger.getTriggerType();

            switch (type) {
                case MOT:
                    MotTrigger motTrigger = (MotTrigger) trigger;
                    // setMotConstraint replaces the movement set with a new set holding only this
                    // type.
                    constraints.setMotConstraint(new MotConstraint(motTrigger.getMotType()));
                    break;
                case LATER_TODAY:
                case BEFORE_LEAVE_TO:
                case EXACT_TIME:
                case AFTER_MEETING:
                    TimeTrigger timeTrigger = (TimeTrigger) trigger;
                    // Point triggers use the trigger time as the start; a time of UNDEFINED_TIME
                    // leaves the constraint without a start.
                    constraints.setTimeConstraint(new TimeConstraint(timeTrigger.getTriggerTime(), 0));
                    break;
                case PART_OF_DAY:
                case TIME_RANGE:
                case WHEN_FREE:
                    timeTrigger = (TimeTrigger) trigger;
                    // Range triggers keep the whole range as the start, so isStartWithRange
                    // reports true for a non-zero range.
                    constraints.setTimeConstraint(new TimeConstraint(timeTrigger.getTimeRange(), 0));
                    break;
                case PLACE:
                    PlaceTrigger placeTrigger = (PlaceTrigger) trigger;
                    PlaceConstraint placeConstraint = null;
                    PlaceID placeId = placeTrigger.getPlaceId();
                    // A failed lookup sets no place constraint and, through the check below, no
                    // time constraint either.
                    ResultData<TSOPlace> placeData = placeRepo.getPlace(placeId);
                    if (placeData.isSuccess()) {
                        TSOPlace tsoPlace = placeData.getData();
                        PlaceTriggerType ptType = placeTrigger.getPlaceTriggerType();
                        // A null place trigger type skips both the switch and the setter.
                        if (ptType != null) {
                            switch (ptType) {
                                case ARRIVE:
                                    // Arriving maps to ENTER and leaving maps to LEAVE; any other
                                    // place trigger type leaves placeConstraint null, and that
                                    // null is still set.
                                    placeConstraint = new PlaceConstraint(tsoPlace, TransitionType.ENTER);
                                    break;
                                case LEAVE:
                                    placeConstraint = new PlaceConstraint(tsoPlace, TransitionType.LEAVE);
                                    break;
                            }
                            constraints.setPlaceConstraint(placeConstraint);
                        }
                    } else {
                        logger.i(TAG, "failed to get place from place repo for place trigger with id: " + placeId);
                    }
                    //the trigger's time range is used only when a place constraint was created
                    if(placeConstraint!=null) {
                        TimeRange timeRange = placeTrigger.getTimeRange();
                        if (timeRange != null) {
                            constraints.setTimeConstraint(new TimeConstraint(timeRange, 0));
                        }
                    }
                    break;
                case WAKE_UP:
                    WakeUpTrigger wakeUpTrigger = (WakeUpTrigger) trigger;
                    long startTime = wakeUpTrigger.getWakeUpDate();
                    // The wake-up date keeps its calendar day in the default time zone, while hour
                    // and minute come from preferences and seconds and milliseconds are zeroed.
                    // For example, a date at 07:43:12.500 with a preference pair of (6, 30)
                    // becomes 06:30:00.000 on the same day.
                    ResultData<SDKObjectPair<Integer,Integer>> wakeUpStartData = prefs.getWakeUpStartHourAndMinute();
                    TimeConstraint timeConstraint;
                    if (wakeUpStartData.isSuccess()) {
                        SDKObjectPair<Integer, Integer> timePair = wakeUpStartData.getData();
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(startTime);
                        cal.set(Calendar.HOUR_OF_DAY, timePair.getFirst());
                        cal.set(Calendar.MINUTE, timePair.getSecond());
                        cal.set(Calendar.SECOND, 0);
                        cal.set(Calendar.MILLISECOND, 0);
                        startTime = cal.getTimeInMillis();
                        timeConstraint = new TimeConstraint(startTime, 0);
                    } else {
                        timeConstraint = new TimeConstraint(startTime, 0);
                    }
                    constraints.setTimeConstraint(timeConstraint);
            }
        }

        return constraints;
    }

}
