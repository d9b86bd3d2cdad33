/*
 * Builds the list of snooze choices offered for a reminder and turns a chosen choice into a
 * trigger. getSnoozeOptionsByReminderId looks the reminder up and passes it to getSnoozeOptions.
 * That method reads the current mode of transport, the visited places, the charging method and the
 * current time once. It then runs a fixed sequence of add* helpers for the reminder type, each
 * appending zero or more options to one shared list, so list order is call order. getSnoozeTrigger
 * later maps each option type to a charge, motion, place or time trigger, using the same home and
 * work lookups through the place repository.
 */
package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.callReminder.CallReminder;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.ISnoozeOptionsProvider;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.PlaceSnoozeOption;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeOption;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeTimeRange;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeType;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.TimeDelaySnoozeOption;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.TimeRangeSnoozeOption;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.api.triggers.BaseTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.mot.MotTransition;
import com.intel.wearable.platform.timeiq.api.triggers.mot.MotTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.api.userstate.VisitedPlaces;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.ChargeMethod;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.time.TimeTriggerUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds only the seven collaborators assigned at construction; every option list and trigger is
 * recomputed from their current answers on each call.
 */
public class SnoozeOptionsProvider implements ISnoozeOptionsProvider {

    protected final static String TAG = "TSO " + SnoozeOptionsProvider.class.getSimpleName();

    private final ITSOLogger m_logger;
    private final ITSOTimeUtil m_timeUtil;
    private final IUserStateManagerModule m_userStateManager;
    private final IDeviceStateManager m_deviceStateManager;
    private final IPlaceRepoModule m_placesRepo;
    private final IRemindersManagerModule m_remindersManager;
    /**
     * Passed to RemindersTriggerOptionsUtils both to decide whether WHEN_FREE and AFTER_MEETING
     * are offered and to get the meeting end time used for the AFTER_MEETING trigger.
     */
    private final ITimeLineManager m_sincManager;

    private SnoozeOptionsProvider(){
        // Resolves each collaborator from the ClassFactory singleton and delegates, in the same
        // order as the injecting constructor's parameters.
        this(ClassFactory.getInstance().resolve(ITSOLogger.class),
                ClassFactory.getInstance().resolve(ITSOTimeUtil.class),
                ClassFactory.getInstance().resolve(IUserStateManagerModule.class),
                ClassFactory.getInstance().resolve(IDeviceStateManager.class),
                ClassFactory.getInstance().resolve(IPlaceRepoModule.class),
                ClassFactory.getInstance().resolve(IRemindersManagerModule.class),
                ClassFactory.getInstance().resolve(ITimeLineManager.class));
    }

    //inject external components
    public SnoozeOptionsProvider(ITSOLogger logger, ITSOTimeUtil timeUtil,
                                 IUserStateManagerModule userStateManager,
                                 IDeviceStateManager deviceStateManager,
                                 IPlaceRepoModule placesRepo,
                                 IRemindersManagerModule remindersManager, ITimeLineManager sincManager) {
        m_logger = logger;
        m_timeUtil = timeUtil;
        m_userStateManager = userStateManager;
        m_deviceStateManager = deviceStateManager;
        m_placesRepo = placesRepo;
        m_remindersManager = remindersManager;
        m_sincManager = sincManager;
    }

    @Override
    public ResultData<List<SnoozeOption>> getSnoozeOptionsByReminderId(String reminderId) {

        ResultData<List<SnoozeOption>> result;

        // A null id is rejected with GENERAL_NULL_ERROR before the reminders manager is asked.
        if(reminderId == null){
            result = new ResultData<>(ResultCode.GENERAL_NULL_ERROR, "Reminder ID cannot be null", null);
            return result;
        }

        ResultData<IReminder> reminder = m_remindersManager.getReminder(reminderId);

        // Both a failed lookup and a successful one carrying null data are reported as
        // REMINDER_NOT_FOUND.
        if (reminder.isSuccess() && reminder.getData() != null) {

            // Any exception from building the options, including the IllegalArgumentException or a
            // failed cast, is wrapped in the result, so this method returns rather than throws.
            try {
                result = getSnoozeOptions(reminder.getData());
            } catch (Exception e) {
                result = new ResultData<>(e);
            }
        } else {
            result = new ResultData<>(ResultCode.REMINDER_NOT_FOUND, "Could not find the reminder", null);
        }

        return result;
    }

    @Override
    public ResultData<List<SnoozeOption>> getSnoozeOptions(IReminder reminder) {

        // Unlike the id-based variant, a direct call with null throws instead of returning an
        // error result.
        if(reminder == null){
            throw new IllegalArgumentException("reminder cannot be null");
        }

        // Both stay null when the user state or its parts are missing, and the helpers treat null
        // as unknown: no FROM_CAR, no NEXT_DRIVE and no FROM_PLACE options are added.
        MotType motType = null;
        VisitedPlaces visitedPlaces = null;

        UserState userState = m_userStateManager.currentState();

        if (userState != null) {

            UserStateData<MotType> mot = userState.getMot();

            if (mot != null) {
                motType = mot.getData();
            }

            UserStateData<VisitedPlaces> visits = userState.getVisits();

            if(visits != null){
                visitedPlaces = visits.getData();
            }

        }

        // Only the call-reminder path receives the charging method.
        ChargeMethod chargingMethod = m_deviceStateManager.getChargingMethod();

        // Read once so the time-range choice for this list is based on a single instant.
        long currentTime = m_timeUtil.getCurrentTimeMillis();

        List<SnoozeOption> snoozeOptions = new ArrayList<>();

        // The casts rely on the reminder type matching the reminder's class; any other reminder
        // type falls through and yields SUCCESS with an empty list.
        if (reminder.getReminderType() == ReminderType.CALL) {

            CallReminder callReminder = (CallReminder) reminder;
            addCallReminderSnoozeOptions(callReminder, snoozeOptions, motType, visitedPlaces, chargingMethod, currentTime);
        } else if (reminder.getReminderType() == ReminderType.DO) {
            DoReminder doReminder = (DoReminder) reminder;
            addDoReminderSnoozeOptions(doReminder, snoozeOptions, motType, visitedPlaces, currentTime);
        }

        return new ResultData<>(ResultCode.SUCCESS, snoozeOptions);
    }

    /**
     * Starts with a 30-minute delay, then time and calendar options, then place options, then car
     * options.
     */
    protected void addDoReminderSnoozeOptions(DoReminder doReminder, List<SnoozeOption> snoozeOptions,
                                              MotType motType, VisitedPlaces visitedPlaces, long currentTime) {

        addInXMinues(snoozeOptions, 30);
        addTimeRange(snoozeOptions, currentTime);
        addWhenFree(snoozeOptions);
        addAfterMeeting(snoozeOptions);
        addNextTimeHome(snoozeOptions, visitedPlaces, doReminder.getTrigger());
        addFromHome(snoozeOptions, visitedPlaces);
        addLeaveHere(snoozeOptions, motType, visitedPlaces);
        addFromWork(snoozeOptions, visitedPlaces);
        addFromTheCar(snoozeOptions, motType);
        addNextDrive(snoozeOptions, motType);

    }

    /**
     * Differs from the do-reminder sequence by a 15-minute delay, car options placed before place
     * options, and the addWhenCharging step.
     */
    protected void addCallReminderSnoozeOptions(CallReminder callReminder, List<SnoozeOption> snoozeOptions,
                                                MotType motType, VisitedPlaces visitedPlaces, ChargeMethod chargingMethod, long currentTime) {

        addInXMinues(snoozeOptions, 15);
        addTimeRange(snoozeOptions, currentTime);
        addWhenFree(snoozeOptions);
        addAfterMeeting(snoozeOptions);
        addFromTheCar(snoozeOptions, motType);
        addNextDrive(snoozeOptions, motType);
        addWhenCharging(snoozeOptions, chargingMethod);
        addFromHome(snoozeOptions, visitedPlaces);
        addNextTimeHome(snoozeOptions, visitedPlaces, callReminder.getTrigger());
        addLeaveHere(snoozeOptions, motType, visitedPlaces);
        addFromWork(snoozeOptions, visitedPlaces);

    }


    /**
     * Offered only when RemindersTriggerOptionsUtils reports a meeting-based option from the
     * timeline manager; getSnoozeTrigger asks the same utility for the meeting end time.
     */
    protected void addAfterMeeting(List<SnoozeOption> snoozeOptions) {

        if(RemindersTriggerOptionsUtils.isAfterMeetingValidOption(m_sincManager)){
            m_logger.d(TAG, "adding AFTER_MEETING option");
            snoozeOptions.add(new SnoozeOption(SnoozeType.AFTER_MEETING));
        }

    }


    protected void addWhenFree(List<SnoozeOption> snoozeOptions) {

        if(RemindersTriggerOptionsUtils.isWhenFreeValidOption(m_sincManager)){
            m_logger.d(TAG, "adding WHEN_FREE option");
            snoozeOptions.add(new SnoozeOption(SnoozeType.WHEN_FREE));
        }
    }

    /**
     * With no place tagged as work, DEFINE_WORK is offered instead of FROM_PLACE; getSnoozeTrigger
     * turns it into arrival at work once work has been defined.
     */
    protected void addFromWork(List<SnoozeOption> snoozeOptions, VisitedPlaces visitedPlaces) {

        PlaceID workId = getWorkId();

        if (workId == null) {
            m_logger.d(TAG, "adding DEFINE_WORK option since no work is defined");
            snoozeOptions.add(new SnoozeOption(SnoozeType.DEFINE_WORK));
            return;//do not add as from place
        }

        addFromPlace(workId, snoozeOptions, visitedPlaces);
    }

    protected void addFromPlace(PlaceID placeID, List<SnoozeOption> snoozeOptions, VisitedPlaces visitedPlaces) {

        // Without visit data there is no way to tell whether the user is already at the place, so
        // nothing is added.
        if (placeID == null || visitedPlaces == null) {
            return;
        }

        // FROM_PLACE becomes an arrive trigger, so it is offered only for a place the user is not
        // in now.
        if (!visitedPlaces.contains(placeID)) { //shouldn't be currently at that place
            m_logger.d(TAG, "adding FROM_PLACE option for: " + placeID.getIdentifier());
            snoozeOptions.add(new PlaceSnoozeOption(
                    SnoozeType.FROM_PLACE, placeID));
        } else {
            m_logger.d(TAG, "not adding FROM_PLACE option for: " + placeID.getIdentifier() + " since currently at this place");
        }

    }

    /**
     * A null mode of transport is not excluded here; only the first visited place is treated as
     * the current one, and with no visits nothing is added.
     */
    protected void addLeaveHere(List<SnoozeOption> snoozeOptions, MotType motType, VisitedPlaces visitedPlaces) {

        if(motType == MotType.CAR || motType == MotType.PUBLIC_TRANSPORT){
            return; //if in car/train cannot leave place
        }

        PlaceID currentPlace = getVisitedPlaceId(visitedPlaces);

        if(currentPlace != null){
            m_logger.d(TAG, "adding LEAVE_CURRENT_PLACE option");
            snoozeOptions.add(new PlaceSnoozeOption(SnoozeType.LEAVE_CURRENT_PLACE, currentPlace));
        }
    }

    /**
     * All three checks must pass: home is defined, the user is at home now, and the reminder's own
     * trigger is an arrive trigger for home. Example: a reminder set for arriving home, opened
     * while at home, gets NEXT_TIME_AT_CURRENT_PLACE for home.
     */
    protected void addNextTimeHome(List<SnoozeOption> snoozeOptions, VisitedPlaces visitedPlaces, ITrigger reminderTrigger) {

        PlaceID homeId = getHomeId();

        if (homeId == null) {
            m_logger.d(TAG, "not adding NEXT_TIME_AT_CURRENT_PLACE option for home since no HOME is defined");
            return;
        }

        if(visitedPlaces == null || !visitedPlaces.contains(homeId)){
            m_logger.d(TAG, "not adding NEXT_TIME_AT_CURRENT_PLACE option for home since not at HOME right now");
            return; //no need to add current home
        }

        if(reminderTrigger == null || reminderTrigger.getTriggerType() != TriggerType.PLACE){
            return; //not place trigger
        }

        PlaceTrigger placeTrigger = (PlaceTrigger)reminderTrigger;
        PlaceTriggerType placeTriggerType = ((PlaceTrigger)reminderTrigger).getPlaceTriggerType();
        PlaceID triggerPlaceId = placeTrigger.getPlaceId();

        //add the option only if the reminder is triggered on arriving home
        if (triggerPlaceId.equals(homeId) && placeTriggerType == PlaceTriggerType.ARRIVE) {
            m_logger.d(TAG, "adding NEXT_TIME_AT_CURRENT_PLACE option for home");
            snoozeOptions.add(new PlaceSnoozeOption(SnoozeType.NEXT_TIME_AT_CURRENT_PLACE, homeId));
        }

    }

    /**
     * Mirrors addFromWork; while at home, addFromPlace skips home, and addNextTimeHome may offer
     * the next arrival instead.
     */
    protected void addFromHome(List<SnoozeOption> snoozeOptions, VisitedPlaces visitedPlaces) {

        PlaceID homeId = getHomeId();

        if (homeId == null) {
            m_logger.d(TAG, "adding DEFINE_HOME option since no HOME is defined");
            snoozeOptions.add(new SnoozeOption(SnoozeType.DEFINE_HOME));
            return; //do not add as from home
        }

        addFromPlace(homeId, snoozeOptions, visitedPlaces);
    }

    protected void addWhenCharging(List<SnoozeOption> snoozeOptions, ChargeMethod chargingMethod) {
    }

    /**
     * Together with addFromTheCar: CAR gives NEXT_DRIVE only, any other known mode gives FROM_CAR
     * only, and null gives neither; both map to the same car-start trigger.
     */
    protected void addNextDrive(List<SnoozeOption> snoozeOptions, MotType motType) {

        if(motType == MotType.CAR){
            m_logger.d(TAG, "adding NEXT_DRIVE option");
            snoozeOptions.add(new SnoozeOption(SnoozeType.NEXT_DRIVE));
        }else{
            m_logger.d(TAG, "not adding NEXT_DRIVE option since current mot is: " + motType);
        }

    }

    protected void addFromTheCar(List<SnoozeOption> snoozeOptions, MotType motType) {

        if (motType != null && motType != MotType.CAR) {
            m_logger.d(TAG, "adding FROM_CAR option");
            snoozeOptions.add(new SnoozeOption(SnoozeType.FROM_CAR));
        }else{
            m_logger.d(TAG, "not adding FROM_CAR option since current mot is: " + motType);
        }
    }

    protected void addTimeRange(List<SnoozeOption> snoozeOptions, long currentTimeMills) {

        // Calendar.getInstance uses the default time zone, so the hour and minute read below
        // depend on the device's zone.
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(currentTimeMills);

        // Minutes since midnight, e.g. 17:15 gives 17*60+15 = 1035.
        long timeInMinutes = currentTime.get(Calendar.HOUR_OF_DAY)*60;
        timeInMinutes += currentTime.get(Calendar.MINUTE);

        // Thresholds 240, 990, 1080 and 1260 are 04:00, 16:30, 18:00 and 21:00; 1035 falls in
        // THIS_EVENING, and from 21:00 on no range is chosen.
        SnoozeTimeRange timeRange = null;

        // thresholds are minutes since midnight
        if (timeInMinutes < 240L) {
            timeRange = SnoozeTimeRange.THIS_MORNING;
        }else if(timeInMinutes < 990L){
            timeRange = SnoozeTimeRange.TODAY;
        }else if(timeInMinutes < 1080L){
            timeRange = SnoozeTimeRange.THIS_EVENING;
        }else if(timeInMinutes < 1260L){
            timeRange = SnoozeTimeRange.THIS_NIGHT;
        }

        if (timeRange != null) {
            m_logger.d(TAG, "adding TimeRangeSnoozeOption option with: " + timeRange);
            snoozeOptions.add(new TimeRangeSnoozeOption(timeRange));
        }

        // Strictly greater, so exactly 18:00 (1080) gets THIS_NIGHT alone, 19:00 (1140) gets
        // THIS_NIGHT plus TOMORROW_MORNING, and 22:00 (1320) gets TOMORROW_MORNING alone.
        if(timeInMinutes > 1080L){
            m_logger.d(TAG, "adding TOMORROW_MORNING option");
            snoozeOptions.add(new TimeRangeSnoozeOption(SnoozeTimeRange.TOMORROW_MORNING));
        }
    }

    /**
     * Added unconditionally, so every list for a call or do reminder starts with this delay
     * option.
     */
    protected void addInXMinues(List<SnoozeOption> snoozeOptions, int minutes) {
        m_logger.d(TAG, "adding TimeDelaySnoozeOption option with: " + minutes + " minutes");
        snoozeOptions.add(new TimeDelaySnoozeOption(minutes));
    }

    @Override
    public ResultData<ITrigger> getSnoozeTrigger(IReminder reminder, SnoozeOption snoozeOption) {

        // result stays null on every failure path, so error results carry null data.
        BaseTrigger trigger = null;
        ITrigger result = null;

        try {
            // A null option, a null type or a failed cast throws inside this block and yields
            // GENERAL_EXCEPTION_WAS_THROWN.
            switch (snoozeOption.getType()) {
                case WHEN_CHARGING:
                    trigger = new ChargeTrigger.ChargeTriggerBuilder(ChargeTriggerType.CHARGING).build();
                    break;
                // Both car options map to the start of a car trip, whichever one was offered.
                case NEXT_DRIVE:
                case FROM_CAR:
                    trigger = new MotTrigger.MotTriggerBuilder(MotType.CAR, MotTransition.START).build();
                    break;
                case FROM_PLACE:
                    PlaceSnoozeOption placeOption = (PlaceSnoozeOption) snoozeOption;
                    trigger = new PlaceTrigger.PlaceTriggerBuilder(PlaceTriggerType.ARRIVE, placeOption.getPlaceId()).build();
                    break;
                // Home is looked up again at this point, so this succeeds only if home was defined
                // after the option was listed; otherwise trigger stays null and GENERAL_ERROR is
                // returned.
                case DEFINE_HOME: //same as from home
                    PlaceID homeId = getHomeId();
                    if (homeId != null) {
                        trigger = new PlaceTrigger.PlaceTriggerBuilder(PlaceTriggerType.ARRIVE, homeId).build();
                    }else{
                        m_logger.e(TAG, String.format("getSnoozeTrigger (%s) - home is undefined", snoozeOption.getType()));
                    }
                    break;
                case DEFINE_WORK: //same as from work
                    PlaceID workId = getWorkId();
                    if (workId != null) {
                        trigger = new PlaceTrigger.PlaceTriggerBuilder(PlaceTriggerType.ARRIVE, workId).build();
                    }else{
                        m_logger.e(TAG, String.format("getSnoozeTrigger (%s) - work is undefined", snoozeOption.getType()));
                    }
                    break;
                // Same arrive trigger as FROM_PLACE; only LEAVE_CURRENT_PLACE below uses a leave
                // trigger.
                case NEXT_TIME_AT_CURRENT_PLACE:
                    PlaceSnoozeOption nextTimePlaceOption = (PlaceSnoozeOption) snoozeOption;
                    trigger = new PlaceTrigger.PlaceTriggerBuilder(PlaceTriggerType.ARRIVE, nextTimePlaceOption.getPlaceId()).build();
                    break;
                case LEAVE_CURRENT_PLACE:
                    PlaceSnoozeOption leaveHerePlaceOption = (PlaceSnoozeOption) snoozeOption;
                    trigger = new PlaceTrigger.PlaceTriggerBuilder(PlaceTriggerType.LEAVE, leaveHerePlaceOption.getPlaceId()).build();
                    break;
                case IN_X_MIN:
                    TimeDelaySnoozeOption timeDelaySnoozeOption = (TimeDelaySnoozeOption) snoozeOption;
                    // Example: a 30-minute delay gives 30*60*1000 = 1,800,000 ms added to the
                    // current time.
                    long minutesInMills = timeDelaySnoozeOption.getDelayMinutes() * 60 * 1000;
                    long triggerTime = m_timeUtil.getCurrentTimeMillis() + minutesInMills;
                    // Only the fixed delay is built with isExact(true); the time-range trigger
                    // below is left to the builder's setting.
                    trigger = new TimeTrigger.TimeTriggerBuilder(triggerTime).isExact(true).build();
                    break;
                case TIME_RANGE:
                    TimeRangeSnoozeOption timeRangeSnoozeOption = (TimeRangeSnoozeOption) snoozeOption;
                    long triggerTimeForRange = getSnoozeTimeForTimeRange(timeRangeSnoozeOption.getTimeRange());
                    trigger = new TimeTrigger.TimeTriggerBuilder(triggerTimeForRange).build();
                    break;
                case WHEN_FREE: //on time trigger, with trigger type when free
                    trigger = new TimeTrigger.TimeTriggerBuilder(TriggerType.WHEN_FREE).build();
                    break;
                case AFTER_MEETING:
                    long meetingEndTime = RemindersTriggerOptionsUtils.getAfterMeetingTime(m_sincManager);
                    // The utility returns -1 when there is no meeting, leaving trigger null so
                    // GENERAL_ERROR is returned.
                    if(meetingEndTime != -1) {
                        trigger = new TimeTrigger.TimeTriggerBuilder(meetingEndTime).setTriggerType(TriggerType.AFTER_MEETING).build();
                    }
                    else{
                        m_logger.e(TAG, "cannot create after meeting snooze when no meeting exists");
                    }
                    break;
            }
        } catch (Exception e) {
            m_logger.e(TAG, "failed to create trigger", e);
            return new ResultData<>(ResultCode.GENERAL_EXCEPTION_WAS_THROWN, result);
        }

        // Types with no case in the switch, and cases whose place or meeting was missing, also end
        // here with GENERAL_ERROR.
        if (trigger != null) {
            result = trigger;
            return new ResultData<>(ResultCode.SUCCESS, result);
        } else {
            return new ResultData<>(ResultCode.GENERAL_ERROR, result);
        }

    }

    /**
     * Computes from the current time: THIS_MORNING sets 08:00 of the current day, which lies ahead
     * since that range is offered only before 04:00; THIS_EVENING and THIS_NIGHT add 90 minutes,
     * e.g. 19:12 becomes 20:42; TOMORROW_MORNING sets 08:00 and then adds one day.
     */
    protected long getSnoozeTimeForTimeRange(SnoozeTimeRange timeRange) {

        Calendar snoozeTime = Calendar.getInstance();
        snoozeTime.setTimeInMillis(m_timeUtil.getCurrentTimeMillis());

        switch (timeRange){

            case THIS_MORNING:
                snoozeTime.set(Calendar.HOUR_OF_DAY, 8);
                snoozeTime.set(Calendar.MINUTE, 0);
                snoozeTime.set(Calendar.SECOND, 0);
                snoozeTime.set(Calendar.MILLISECOND, 0);
                break;
            case TODAY:
                snoozeTime.setTimeInMillis(TimeTriggerUtil.calculateLaterTodayTime());
                break;
            case THIS_NIGHT:
            case THIS_EVENING:
                snoozeTime.add(Calendar.MINUTE, 90);
                break;
            case TOMORROW_MORNING:
                snoozeTime.set(Calendar.HOUR_OF_DAY, 8);
                snoozeTime.set(Calendar.MINUTE, 0);
                snoozeTime.set(Calendar.SECOND, 0);
                snoozeTime.set(Calendar.MILLISECOND, 0);
                snoozeTime.add(Calendar.DAY_OF_MONTH, 1);
                break;
            default:
                // A null range throws NullPointerException at the switch instead of reaching this
                // branch.
                throw new IllegalArgumentException(String.format("Unhandled time range: %s", timeRange));
        }

        long currentTimeMillis = snoozeTime.getTimeInMillis();
        int roundToMinutes = 5;
        // The computed time passes through roundToNearestMinutes with a 5-minute step before being
        // returned.
        currentTimeMillis = PlacesTimeFormatUtil.roundToNearestMinutes(currentTimeMillis, roundToMinutes);
        return currentTimeMillis;
    }

    private PlaceID getVisitedPlaceId(VisitedPlaces visitedPlaces){

        PlaceID currentPlaceId = null;

        // Index 0 is taken as the current place, in whatever order VisitedPlaces holds its
        // entries.
        if(visitedPlaces != null && !visitedPlaces.isEmpty()) {
            currentPlaceId = visitedPlaces.get(0);
        }

        return currentPlaceId;
    }

    protected PlaceID getHomeId(){
        return getPlaceIdBySemanticTag(SemanticTag.PLACE_SEMATIC_HOME);
    }

    protected PlaceID getWorkId(){
        return getPlaceIdBySemanticTag(SemanticTag.PLACE_SEMATIC_WORK);
    }

    /**
     * Null data from the repository gives a null id, which callers treat as the place not being
     * defined.
     */
    private PlaceID getPlaceIdBySemanticTag(SemanticTag tag){

        PlaceID result = null;

        TSOPlace locationForTag = m_placesRepo.getPlaceBySemanticTag(tag).getData();

        if(locationForTag != null){
            result = locationForTag.getPlaceId();
        }

        return result;
    }

}
