package com.intel.wearable.platform.timeiq.momentos;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.contact.PhoneNumber;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.reminders.RemindersResult;
import com.intel.wearable.platform.timeiq.api.reminders.referenceReminder.ReferenceReminder;
import com.intel.wearable.platform.timeiq.api.reminders.referenceReminder.ReferenceReminderType;
import com.intel.wearable.platform.timeiq.api.timeline.Criteria;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.mot.MotTransition;
import com.intel.wearable.platform.timeiq.api.triggers.mot.MotTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.wakeUp.IWakeUpUtils;
import com.intel.wearable.platform.timeiq.api.triggers.wakeUp.WakeUpTrigger;
import com.intel.wearable.platform.timeiq.common.calls.CallData;
import com.intel.wearable.platform.timeiq.common.calls.CallState;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.system.IPlatformPhoneNumberUtils;
import com.intel.wearable.platform.timeiq.common.time.TimeTriggerUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.momentos.moments.LogicalAndMoment;
import com.intel.wearable.platform.timeiq.momentos.moments.Moment;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentType;
import com.intel.wearable.platform.timeiq.momentos.moments.MotMoment;
import com.intel.wearable.platform.timeiq.momentos.moments.PhoneMoment;
import com.intel.wearable.platform.timeiq.momentos.moments.PhoneMomentType;
import com.intel.wearable.platform.timeiq.momentos.moments.PlaceMoment;
import com.intel.wearable.platform.timeiq.momentos.moments.TimeMoment;
import com.intel.wearable.platform.timeiq.momentos.moments.WakeUpMoment;
import com.intel.wearable.platform.timeiq.momentos.registry.MomentsRegistry;
import com.intel.wearable.platform.timeiq.momentos.registry.RegisteredMoment;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 *  Gets Registered Moments (RegisteredMoment objects) or events that were triggered from the
 *  main app (Reminders, phone calls) and verifies if corresponding active moments (ActiveMoment)
 *  exists, and if so notifies them to moments aware components in the main app
 */
public class ActiveMomentsNotifier implements IMessageListener {
    private static final String TAG = "ActiveMomentsNotifier";

    /**
     * Only these four message types are queued. onReceive ignores all others.
     */
    private final List<MessageType> handledMessageTypes = Arrays.asList(
        MessageType.MOMENT_REGISTERED,
        MessageType.MOMENT_UNREGISTERED,
        MessageType.ON_REMINDERS_TRIGGERED,
        MessageType.PHONE_CALL_STATE_CHANGE);

    private final IExternalMessageEngine externalEngine;
    private final IRemindersManager remindersManager;
    private final MomentsRegistry momentsRegistry;
    private final ActiveMomentsProvider activeMomentsProvider;
    private final IWakeUpUtils wakeUpUtils;
    private final ITSOLogger logger;
    private final ITSOTimeUtil timeUtil;
    private final IPlatformPhoneNumberUtils platformPhoneNumberUtils;
    private final ExecutorService executorService;

    /**
     * ctor
     */
    public ActiveMomentsNotifier(IExternalMessageEngine externalEngine,
                                 IRemindersManager remindersManager,
                                 MomentsRegistry momentsRegistry,
                                 ActiveMomentsProvider activeMomentsProvider,
                                 IWakeUpUtils wakeUpUtils,
                                 ITSOLogger logger,
                                 ITSOTimeUtil timeUtil,
                                 IPlatformPhoneNumberUtils platformPhoneNumberUtils,
                                 ExecutorService executorService) {
        this.externalEngine = externalEngine;
        this.remindersManager = remindersManager;
        this.momentsRegistry = momentsRegistry;
        this.activeMomentsProvider = activeMomentsProvider;
        this.wakeUpUtils = wakeUpUtils;
        this.logger = logger;
        this.timeUtil = timeUtil;
        this.platformPhoneNumberUtils = platformPhoneNumberUtils;
        this.executorService = executorService;
    }

    private ActiveMomentsNotifier() {
        this(ClassFactory.getInstance());
    }

    /**
     * ctor
     * @param classFactory
     */
    public ActiveMomentsNotifier(ClassFactory classFactory) {
        this(classFactory.resolve(IExternalMessageEngine.class),
             classFactory.resolve(IRemindersManager.class),
             classFactory.resolve(MomentsRegistry.class),
             classFactory.resolve(ActiveMomentsProvider.class),
             classFactory.resolve(IWakeUpUtils.class),
             classFactory.resolve(ITSOLogger.class),
             classFactory.resolve(ITSOTimeUtil.class),
             classFactory.resolve(IPlatformPhoneNumberUtils.class),
             createDefaultExecutor());
    }

    /**
     * A single thread runs the handlers one at a time in arrival order. Registration,
     * unregistration, reminder and call handling therefore never overlap.
     */
    private static ExecutorService createDefaultExecutor(){
        return Executors.newSingleThreadExecutor();
    }

    public void start() {
        externalEngine.register(this);
    }

    @Override
    public void onReceive(final IMessage message) {
        // Returns at once and leaves the work to the executor. An exception thrown by
        // handleMessage stays in the discarded Future, so it is neither logged nor rethrown.
        if (handledMessageTypes.contains(message.getType())) {
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    handleMessage(message);
                }
            });
        }
    }

    /**
     * handle incoming messages
     * @param message
     */
    private void handleMessage(IMessage message) {
        if (message.getType() == MessageType.MOMENT_REGISTERED) {
            // Each cast assumes the data for that message type is of this class. A mismatch throws
            // ClassCastException on the executor thread.
            RegisteredMoment registeredMoment = (RegisteredMoment)message.getData();
            onMomentRegistered(registeredMoment);
        }

        else if (message.getType() == MessageType.MOMENT_UNREGISTERED) {
            RegisteredMoment registeredMoment = (RegisteredMoment)message.getData();
            onMomentUnRegistered(registeredMoment);
        }

        else if (message.getType() == MessageType.ON_REMINDERS_TRIGGERED) {
            RemindersResult reminderIds = (RemindersResult)message.getData();
            onRemindersTriggered(reminderIds);
        }

        else if (message.getType() == MessageType.PHONE_CALL_STATE_CHANGE) {
            CallData callData = (CallData)message.getData();
            onPhoneCallStateChanged(callData);
        }
    }

    /**
     * Called when a new moment was registered
     * @param moment - new registered moment
     */
    private void onMomentRegistered(RegisteredMoment moment){
        // An already active moment is announced immediately. Otherwise start reminders are armed,
        // and they trigger a recheck later.
        ActiveMoment activeMoment = getActiveMoment(moment);
        if (activeMoment != null){
            sendMomentStartMessage(activeMoment);
        }
        else {
            //we need to set him a reminder for it to be triggered in the future and notify he is active.
            createRemindersForMomentStart(moment);
        }
    }

    /**
     * creates proper reminders for a moment that should be triggered once the moment starts
     * @param moment - moment to creates reminders for
     */
    private void createRemindersForMomentStart(RegisteredMoment moment) {
        Collection<ITrigger> triggers = createTriggersForMomentStart(moment.getMoment());
        if (triggers != null) {
            for (ITrigger trigger : triggers) {
                // Each trigger gets its own reminder carrying the moment id. Any one of them
                // firing leads to a recheck of the whole moment, not just that trigger.
                ReferenceReminder.ReferenceReminderBuilder builder = new ReferenceReminder.ReferenceReminderBuilder(trigger, moment.getId(),
                        ReferenceReminderType.MOMENT_START);
                try {
                    //adds the reminder to the manager and removes it when it's triggered. (this is a temp reminder)
                    remindersManager.addReminder(builder.build());
                }
                catch (ReminderBuildException e) {
                    logger.e(TAG, "Failed to create start reminder for moment "+ moment.getMoment(), e);
                }
            }
        }
    }

    /**
     * create trigger/s that should be triggered once a moment starts.
     * for Logical And moments, we want to trigger an activation notification if the composite moment matches the
     * Current time + context, so we will return a list of trigger than when each/all of them are triggered, we can
     * think that the composite moment is triggered.
     * for simple moments such as time, place, mot we dont care about the rest of the context, as we will create
     * a general trigger based of the base type of the moment
     * @param moment - moment to create triggers for
     * @return list of triggers that need to be registered
     */
    private Collection<ITrigger> createTriggersForMomentStart(Moment moment) {
        // Triggers that are equal collapse into one, so duplicates across sub-moments do not
        // create duplicate reminders.
        Collection<ITrigger> triggers = new HashSet<>();

        try {
            // PHONE and any other type get no trigger. Phone moments are checked on call-state
            // changes instead.
            switch (moment.getType()) {
                case LOGICAL_AND :
                    triggers.addAll(createTriggersForAndMomentStart((LogicalAndMoment)moment));
                    break;

                case TIME :
                    triggers.add(createTriggerForTimeMomentStart((TimeMoment)moment));
                    break;

                case PLACE :
                    triggers.add(createTriggerForPlaceMomentStart((PlaceMoment)moment));
                    break;

                case MOT :
                    triggers.add(createTriggerForMotMomentStart((MotMoment)moment));
                    break;

                case WAKE_UP :
                    triggers.add(createTriggerForWakeUpMoment((WakeUpMoment)moment));
                    break;

                default:
                    break;
            }
        }
        catch (TriggerBuildException e) {
            logger.e(TAG, "Failed to create triggers for moment " + moment, e);
        }

        return triggers;
    }

    /**
     * create trigger/s that should be triggered once a Logical And moment starts.
     * @param moment - moment to create triggers for
     * @return list of triggers that need to be registered
     */
    private Collection<ITrigger> createTriggersForAndMomentStart(LogicalAndMoment moment) {
        Collection<ITrigger> triggers = new HashSet<>();
        // Nested AND moments recurse further. An AND with no sub-moments yields no triggers.
        for(Moment subMoment : moment.getMoments()) {
            //recursive call
            triggers.addAll(createTriggersForMomentStart(subMoment));
        }

        return triggers;
    }

    /**
     * creates a new wakeup trigger builder with wakeup time
     * @param moment - wake up moment to build trigger for
     * @return wakeup trigger instance
     * @throws TriggerBuildException if something went wrong while building the trigger
     */
    private ITrigger createTriggerForWakeUpMoment(WakeUpMoment moment) throws TriggerBuildException {
        // The trigger time is the next wake-up date from wakeUpUtils.
        long wakeUpTime = wakeUpUtils.getNextWakeUpDate();
        WakeUpTrigger.WakeUpTriggerBuilder builder = new WakeUpTrigger.WakeUpTriggerBuilder(wakeUpTime);
        return builder.build();
    }

    /**
     * creates a new mot trigger builder with mot type and start transition
     * @param moment - mot moment to build trigger for
     * @return mot trigger instance
     * @throws TriggerBuildException if something went wrong while building the trigger
     */
    private ITrigger createTriggerForMotMomentStart(MotMoment moment) throws TriggerBuildException {
        // Fires when a MOT of the moment's type starts.
        MotTrigger.MotTriggerBuilder builder = new MotTrigger.MotTriggerBuilder(moment.getMotType(), MotTransition.START);
        return builder.build();
    }

    /**
     * creates a new place trigger with the triggers corresponding place id
     * @param moment - place moment to build trigger for
     * @return place trigger instance
     * @throws TriggerBuildException - if something went wrong while building the trigger
     */
    private ITrigger createTriggerForPlaceMomentStart(PlaceMoment moment) throws TriggerBuildException {
        ITrigger trigger;
        // Fires on arrival at the moment's place.
        PlaceTrigger.PlaceTriggerBuilder builder = new PlaceTrigger.PlaceTriggerBuilder(PlaceTriggerType.ARRIVE, moment.getPlaceId());
        trigger = builder.build();
        return trigger;
    }

    /**
     * creates a new time trigger at the next start of the moment's part of day
     * @param momentTime - time moment to build trigger for
     * @return time trigger instance
     * @throws TriggerBuildException - if something went wrong while building the trigger
     */
    private ITrigger createTriggerForTimeMomentStart(TimeMoment momentTime) throws TriggerBuildException {
        long curTime = timeUtil.getCurrentTimeMillis();
        // Steps forward by fixed 24-hour amounts until the time is strictly after now. Example: at
        // 14:00, a part of day starting 08:00 gives 08:00 today, which becomes 08:00 tomorrow. A
        // start equal to now also moves one day.
        long triggerTime = TimeTriggerUtil.getTimeRangeForType(curTime, momentTime.getPartOfDay(), false, curTime).getStart();
        while (triggerTime <= curTime) {
            triggerTime += TimeUnit.DAYS.toMillis(1);
        }

        TimeTrigger.TimeTriggerBuilder builder = new TimeTrigger.TimeTriggerBuilder(triggerTime);
        return builder.build();
    }

    /**
     * called when a moment was no longer available
     * @param moment
     */
    private void onMomentUnRegistered(RegisteredMoment moment) {
        //remove potential start reminder for moment
        ResultData<Collection<IReminder>> allReminders = remindersManager.getReminders(EnumSet.allOf(ReminderStatus.class),
                EnumSet.of(ReminderType.REFERENCE));

        // All statuses are fetched, so reminders that fired but were not yet removed go too. A
        // failed query removes nothing.
        if (allReminders.isSuccess()) {
            Collection<IReminder> reminders = allReminders.getData();
            if (reminders != null) {
                String currentMomentId = moment.getId();
                for (IReminder iReminder : reminders) {
                    // The cast relies on the query being restricted to REFERENCE reminders.
                    ReferenceReminder referenceReminder = (ReferenceReminder) iReminder;
                    //check if the reference is to the moment that is not anymore
                    if (referenceReminder.getReferenceType().equals(ReferenceReminderType.MOMENT_START) &&
                            referenceReminder.getReference().equals(currentMomentId)) {
                        //remove the reference reminder id
                        remindersManager.removeReminder(referenceReminder.getId(), "MOMENT_UNREGISTERED");
                    }
                }
            }
        }
    }

    /**
     * called when reminders have been triggered
     * @param triggeredReminders - the reminders triggered
     */
    private void onRemindersTriggered(RemindersResult triggeredReminders){
        Collection<IReminder> triggeredRemindersCollection = triggeredReminders.getResult();
        if (triggeredRemindersCollection != null) {
            for (IReminder reminder : triggeredRemindersCollection) {
                //handler should be triggered for each of the triggered reminders
                onReminderTriggered(reminder);
            }
        }
    }

    //handles a single reminder and forwards the notification to the matching handler
    private void onReminderTriggered(IReminder reminder) {
        // Only MOMENT_START reference reminders are handled. Every other reminder is ignored.
        if (reminder.getReminderType().equals(ReminderType.REFERENCE)) {
            ReferenceReminder referenceReminder = (ReferenceReminder) reminder;
            if (referenceReminder.getReferenceType().equals(ReferenceReminderType.MOMENT_START)) {
                onMomentStartReminderTriggered(referenceReminder);
            }
        }
    }

    /**
     * handle trigger/s event that mark moment start event.
     * @param reminder - reminder triggered
     */
    private void onMomentStartReminderTriggered(ReferenceReminder reminder) {
        //remove the start reminder that fired
        remindersManager.removeReminder(reminder.getId(), "MOMENT_STARTED");

        // The fired reminder is removed before new ones are created below, so the removal cannot
        // hit a new reminder. If the moment is no longer registered, nothing else happens.
        RegisteredMoment moment = momentsRegistry.getMoment(reminder.getReference());
        if (moment != null) {
            //the trigger that fired might not match the whole moment, so the moment is checked again
            ActiveMoment activeMoment = getActiveMoment(moment);
            if (activeMoment != null){
                sendMomentStartMessage(activeMoment);
            }
            else {
                logger.w(TAG, "Moment start reminder was triggered but moment is not ACTIVE " + moment);
            }

            //remove the remaining start reminders of the moment, as reminders for all its triggers are created again
            onMomentUnRegistered(moment);
            //recalculate new reminders for moment, in case its periodical moment and we need to create more reminders
            createRemindersForMomentStart(moment);
        }
    }

    /**
     * returns an active moment that matches the moment (if none return null)
     * @param moment
     * @return
     */
    private ActiveMoment getActiveMoment(RegisteredMoment moment) {
        // Every check uses a fresh CurrentStateCtx, so it reflects the state at call time.
        return activeMomentsProvider.getActiveMoment(moment, new CurrentStateCtx());
    }

    /**
     * send a message notifying that the moment was started
     * @param moment
     */
    private void sendMomentStartMessage(ActiveMoment moment) {
        // The ActiveMoment itself is the message payload.
        externalEngine.addMessage(new MessageImpl(MessageType.MOMENT_STARTED, moment));
    }

    private void onPhoneCallStateChanged(CallData callData) {
        // Only INCOMING or OUTGOING calls start a check. Every other state is ignored.
        if (isNewCall(callData)) {
            final String remotePhoneNumber = callData.getNumber();
            //get all registered moments that are using the contact
            Set<RegisteredMoment> momentsWithPhoneNumber = momentsRegistry.getMoments(new Criteria<RegisteredMoment>() {
                @Override
                public boolean matches(RegisteredMoment registeredMoment) {
                    // Matches only ON_A_CALL phone moments whose contact has a number that
                    // platformPhoneNumberUtils deems equal to the remote number. A null contact or
                    // null number list never matches.
                    Moment moment = registeredMoment.getMoment();
                    if (moment.getType().equals(MomentType.PHONE)) {
                        PhoneMoment phoneMoment = (PhoneMoment) moment;
                        if (phoneMoment.getSubType().equals(PhoneMomentType.ON_A_CALL)) {
                            ContactInfo contactInfo = phoneMoment.getContact();
                            if (contactInfo != null) {
                                Collection<PhoneNumber> numbers = contactInfo.getPhoneNumbers();
                                if (numbers != null) {
                                    for (PhoneNumber number : numbers) {
                                        if (platformPhoneNumberUtils.compare(number.getCleanPhoneNumber(), remotePhoneNumber)) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return false;
                }
            });

            if (momentsWithPhoneNumber != null) {
                //verify if any of the registered moments applies to current state
                for (RegisteredMoment moment : momentsWithPhoneNumber) {
                    // A matching number does not make a moment active, so each candidate is
                    // checked against the current state before it is announced.
                    ActiveMoment activeMoment = getActiveMoment(moment);
                    if (activeMoment != null) {
                        sendMomentStartMessage(activeMoment);
                    }
                }
            }
        }

    }

    /**
     * checks if this is a new call
     * @param callData
     * @return
     */
    private boolean isNewCall(CallData callData){
        CallState callState = callData.getCallState();
        return callState == CallState.INCOMING || callState == CallState.OUTGOING;
    }
}
