/*
 * Coordinates reminders of four kinds, call, notify, do and reference, by sending each operation
 * to the per-kind manager that stores it, while keeping each reminder's trigger registered with
 * the triggers manager under one listener id. Successful adds, ends, updates, snoozes and removals
 * are announced on both the internal and external message engines and recorded through the audit
 * manager, which reads the reminder back by id. A recurrent series keeps one stored reminder per
 * rule, and its other occurrences are rebuilt from the rule on lookup. Editing, ending or removing
 * one occurrence splits off an independent reminder and drops that occurrence from the rule.
 * Trigger callbacks drive status changes, and place or backup-restore messages drive trigger
 * rewrites and reloads.
 */
package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.recurrence.IRecurrenceDetails;
import com.intel.wearable.platform.timeiq.api.common.recurrence.RecurrenceDetails;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderEndReason;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.reminders.RemindersResult;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.callReminder.CallReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.notificationReminder.NotificationReminder;
import com.intel.wearable.platform.timeiq.api.reminders.referenceReminder.ReferenceReminder;
import com.intel.wearable.platform.timeiq.api.reminders.referenceReminder.ReferenceReminderType;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.utils.SDKUtils;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.places.modules.externalplaces.ManualPlacesModule;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.places.repo.PlaceChangeTagMsg;
import com.intel.wearable.platform.timeiq.places.repo.PlaceReplaceMsg;
import com.intel.wearable.platform.timeiq.recurrence.IRecurrableInstance;
import com.intel.wearable.platform.timeiq.recurrence.IRecurrenceDetailsInner;
import com.intel.wearable.platform.timeiq.recurrence.IRecurrenceManager;
import com.intel.wearable.platform.timeiq.recurrence.RecurrenceDetailsInner;
import com.intel.wearable.platform.timeiq.recurrence.RecurrenceInstance;
import com.intel.wearable.platform.timeiq.recurrence.RecurrenceInstancesCollection;
import com.intel.wearable.platform.timeiq.recurrence.RecurrenceUtils;
import com.intel.wearable.platform.timeiq.reminders.doReminder.DoReminderInner;
import com.intel.wearable.platform.timeiq.reminders.doReminder.IDoRemindersManager;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder.CallReminderInner;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder.ICallRemindersManager;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.notificationReminder.INotificationRemindersManager;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.notificationReminder.NotificationReminderInner;
import com.intel.wearable.platform.timeiq.reminders.refrenceReminder.IReferenceReminderManager;
import com.intel.wearable.platform.timeiq.reminders.refrenceReminder.ReferenceReminderInner;
import com.intel.wearable.platform.timeiq.sinc.audit.DynamicTriggerAudit;
import com.intel.wearable.platform.timeiq.sinc.audit.DynamicTriggerAuditType;
import com.intel.wearable.platform.timeiq.triggers.ITriggerListener;
import com.intel.wearable.platform.timeiq.triggers.ITriggersManager;
import com.intel.wearable.platform.timeiq.triggers.ITriggersManagerInner;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Plays three roles at once: the public reminders API, the listener the triggers manager calls
 * when triggers fire or go overdue, and a receiver of internal messages about places and backup
 * restore. All reminder state lives in the four per-kind managers and the recurrence manager; this
 * class holds no reminder collections of its own.
 */
public class RemindersManagerModule implements IMessageListener, IRemindersManagerModule, ITriggerListener {
    /**
     * Removal reason recorded in the audit when a reminder is removed only as a step of
     * restructuring a recurrence, as in updateActiveInstance and handleAddRemoveRecurrence, rather
     * than as a removal asked for by the caller.
     */
    private static final String REMOVE_REASON_RECURRENT_LIFECYCLE = "RECURRENT_LIFECYCLE";

    private static final String TAG = "TSO " + RemindersManagerModule.class.getSimpleName();
    /**
     * Separate log tag used by the paths that add or drop recurrence on update.
     */
    private static final String REC_TAG = TAG + "_RECURRENCE";

    /**
     * Id under which this module registers as a trigger listener and adds every trigger it owns.
     * removeAllReminders passes the same id to removeAllTriggers, so changing it here changes
     * which triggers that call clears.
     */
    private static final String LISTENER_ID = "Reminders Manager";

    private final ITSOLogger m_logger;

    private final ITriggersManagerInner m_triggersManager;
    private final IDoRemindersManager m_doReminderManager;
    private final ICallRemindersManager m_callReminderManager;
    private final INotificationRemindersManager m_notificationReminderManager;
    private final IReferenceReminderManager m_referenceReminderManager;
    private final IExternalMessageEngine m_messenger;
    private final IInternalMessageEngine m_internalMsgHandler;
    private final IAuditManager m_auditManager;
    private final ITSOTimeUtil m_timeUtil;
    private final IRecurrenceManager m_recurrenceManager;

    private final ManualPlacesModule m_manualPlacesModule;
    private final IPlaceRepoModule m_placeRepoModule;
    private final ILocationProvider m_locationProvider;
    private final IUserStateManagerModule m_userStateManagerModule;

    /**
     * Resolves each collaborator from the ClassFactory container, except the logger from
     * CommonClassPool and the manual places module from its own singleton, then delegates to the
     * injecting constructor. The triggers manager is resolved by its public interface and cast to
     * the inner one, so the bound implementation must implement ITriggersManagerInner or
     * construction fails with a ClassCastException.
     */
    public RemindersManagerModule() {
        this(CommonClassPool.getTSOLogger(), (ITriggersManagerInner) ClassFactory.getInstance().resolve(
                ITriggersManager.class), ClassFactory.getInstance().resolve(IDoRemindersManager.class), ClassFactory
                .getInstance().resolve(ICallRemindersManager.class), ClassFactory.getInstance().resolve(
                INotificationRemindersManager.class), ClassFactory.getInstance().resolve(IReferenceReminderManager.class),
                ClassFactory.getInstance().resolve(IExternalMessageEngine.class), ClassFactory.getInstance().resolve(
                        IInternalMessageEngine.class), ClassFactory.getInstance().resolve(IAuditManager.class), ClassFactory
                        .getInstance().resolve(ITSOTimeUtil.class), ClassFactory.getInstance().resolve(
                                IRecurrenceManager.class), ManualPlacesModule.getInstance(), ClassFactory.getInstance().resolve(
                                        IPlaceRepoModule.class), ClassFactory.getInstance().resolve(ILocationProvider.class),
                ClassFactory.getInstance().resolve(IUserStateManagerModule.class));
    }

    /**
     * Injecting constructor, usable with test doubles. None of the arguments is null-checked, and
     * the triggers manager and internal message engine are called straight away, so those two must
     * not be null.
     */
    public RemindersManagerModule(ITSOLogger logger, ITriggersManagerInner triggersManager,
            IDoRemindersManager doReminderManager, ICallRemindersManager callReminderManager,
            INotificationRemindersManager notificationReminderManager, IReferenceReminderManager referenceReminderManager,
            IExternalMessageEngine messenger, IInternalMessageEngine internalMsgHandler, IAuditManager auditManager,
            ITSOTimeUtil timeUtil, IRecurrenceManager recurrenceManager, ManualPlacesModule manualPlacesModule,
            IPlaceRepoModule placeRepoModule, ILocationProvider locationProvider, IUserStateManagerModule userStateManagerModule) {
        m_logger = logger;
        m_triggersManager = triggersManager;
        m_doReminderManager = doReminderManager;
        m_callReminderManager = callReminderManager;
        m_notificationReminderManager = notificationReminderManager;
        m_referenceReminderManager = referenceReminderManager;
        m_messenger = messenger;
        m_internalMsgHandler = internalMsgHandler;
        // Registers this module for onTrigger and onTriggerOverdue callbacks; triggers later added
        // with LISTENER_ID report back here.
        m_triggersManager.addTriggerListener(LISTENER_ID, this);
        m_auditManager = auditManager;
        m_timeUtil = timeUtil;
        m_recurrenceManager = recurrenceManager;
        m_manualPlacesModule = manualPlacesModule;
        m_placeRepoModule = placeRepoModule;
        m_locationProvider = locationProvider;
        m_userStateManagerModule = userStateManagerModule;

        // Subscribes to internal messages, which arrive in onReceive: place tag updates, place
        // replacement and backup restore.
        m_internalMsgHandler.register(this);
    }

    /**
     * Adds a reminder with the given data
     * @param reminder - the reminder to add
     * @return {@link Result}
     */
    @Override
    public Result addReminder(IReminder reminder) {
        Result result;

        // The checks run in this order and the first failure decides the result. A new reminder
        // must look untouched: status NA, and added and triggered times at the -1 sentinel. The
        // duplicate check searches all four managers, so an id already held by any kind is
        // rejected. Recurrence is accepted only with a trigger implementing IRecurrableInstance; a
        // recurrent reminder with no trigger at all passes this check.
        if (reminder == null) {
            result = new Result(ResultCode.GENERAL_NULL_ERROR, "Reminder is null");
        } else if (reminder.getId() == null) {
            result = new Result(ResultCode.GENERAL_NULL_ERROR, "Reminder id is null");
        } else if (!reminder.getStatus().equals(ReminderStatus.NA)) {
            result = new Result(ResultCode.COULD_NOT_ADD_REMINDER, "Can't add reminder with status that is not NA");
        } else if (reminder.getAddedTime() != -1) {
            result = new Result(ResultCode.COULD_NOT_ADD_REMINDER, "Can't add reminder with added time != -1");
        } else if (reminder.getTriggeredTime() != -1) {
            result = new Result(ResultCode.COULD_NOT_ADD_REMINDER, "Can't add reminder with triggered time != -1");
        } else if (getReminderInner(reminder.getId()) != null) {
            result = new Result(ResultCode.REMINDER_ALREADY_ADDED,
                    "This reminder was already added. can't add same reminder twice!");
        } else if (reminder.getRecurrenceDetails() != null && reminder.getTrigger() != null
                && !(reminder.getTrigger() instanceof IRecurrableInstance)) {
            result = new Result(ResultCode.COULD_NOT_ADD_REMINDER, "recurrence reminder is only supported for time based trigger");
        } else {
            m_logger.d(TAG, "addReminder: " + reminder);

            // The recurrence rule is registered before the per-kind add. If the reminder's kind is
            // not one of the four handled by convertToInnerReminder, inner is null and
            // addReminderInternal throws IllegalArgumentException instead of returning a failed
            // result.
            BaseReminderInner inner = convertToInnerReminder(reminder);
            if (reminder.getRecurrenceDetails() != null) {
                m_recurrenceManager.addRecurrenceRule(reminder.getRecurrenceDetails(), reminder);
            }
            result = addReminderInternal(inner);
        }

        // The audit runs only after success, and because audit reads the reminder back by id it
        // records the stored state. When reminder is null the result is already a failure, so the
        // getId call here is not reached.
        if (result.isSuccess()) {
            audit(reminder.getId(), ReminderChangeType.ADDED, false);
        }

        return result;
    }

    /**
     * Audit with the series flag left null in the audit object.
     */
    private void audit(String reminderId, ReminderChangeType reminderChangeType, boolean isSnoozed) {
        audit(reminderId, reminderChangeType, isSnoozed, null);
    }

    /**
     * Audit with no reason attached.
     */
    private void audit(String reminderId, ReminderChangeType reminderChangeType, boolean isSnoozed, Boolean recurrentSeriesChange) {
        audit(reminderId, reminderChangeType, isSnoozed, recurrentSeriesChange, null);
    }

    /**
     * Builds a ReminderAuditObj from the reminder as it is currently stored and sends it under the
     * reminders audit label. The lookup goes through getReminder, so occurrences rebuilt from a
     * rule are resolved too; if the id is not found nothing is audited, which is why callers that
     * remove a reminder audit before removing it. Callers pass TRUE for whole-series operations,
     * FALSE for single-occurrence ones and null otherwise.
     */
    private void audit(String reminderId, ReminderChangeType reminderChangeType, boolean isSnoozed, Boolean recurrentSeriesChange,
            String reason) {
        ResultData<IReminder> reminderResult = getReminder(reminderId);
        if (reminderResult.isSuccess()) {
            IReminder reminder = reminderResult.getData();

            ReminderType reminderType = reminder.getReminderType();

            // The do action, and the reference text and type, exist only on their own kinds, so
            // they are read by casting and left null for other kinds.
            String doAction = null;
            if (ReminderType.DO == reminderType) {
                doAction = ((DoReminder) reminder).getDoAction();
            }

            String referenceText = null;
            ReferenceReminderType referenceType = null;
            if (ReminderType.REFERENCE == reminderType) {
                ReferenceReminder referenceReminder = (ReferenceReminder) reminder;
                referenceText = referenceReminder.getReference();
                referenceType = referenceReminder.getReferenceType();
            }
            ReminderAuditObj auditObj = new ReminderAuditObj(reminder.getId(), reminderType, reminder.getTag(),
                    reminder.isNotificationAsAlarm(), reminder.getNote(), doAction, referenceText, referenceType,
                    m_timeUtil.getCurrentTimeMillis(), reminder.getStatus(), reminder.getAddedTime(),
                    reminder.getTriggeredTime());
            // Trigger id and type are recorded only when a trigger exists; reminders without one
            // are audited with these unset.
            if (reminder.getTrigger() != null) {
                auditObj.setTriggerId(reminder.getTrigger().getId());
                auditObj.setTriggerType(reminder.getTrigger().getTriggerType());
            }
            auditObj.setReminderChangeType(reminderChangeType);
            auditObj.setIsSnoozed(isSnoozed);
            auditObj.setRecurrentSeriesChange(recurrentSeriesChange);
            // Attaches the full inner rule from the recurrence manager, not just the details on
            // the reminder, so the audit shows the rule as currently stored.
            if (reminder.getRecurrenceDetails() != null) {
                auditObj.setRecurrenceDetails(m_recurrenceManager.getInnerRecurrenceRule(reminder.getRecurrenceDetails().getId()));
            }

            auditObj.setReason(reason);
            m_auditManager.audit(auditObj, eAuditLabels.REMINDERS_AUDIT);
        }
    }

    /**
     * Adds the given reminder to the appropiate add reminder function by specific type
     */
    private Result addReminderInternal(IReminderInner inner) {
        // Stores the inner reminder in its per-kind manager, then registers its trigger and
        // announces the addition. Both addReminder and addNextRecurrentInstance come through here,
        // and nothing on this path writes an audit record, so each of those callers audits on its
        // own.
        boolean reminderAdded = false;
        Result result;

        // convertToInnerReminder returns null for a kind it does not handle, and that case
        // surfaces here as an exception.
        if (inner == null) {
            throw new IllegalArgumentException("reminderInner cannot be null - missing creation of this reminder type");
        }

        ITrigger trigger = inner.getTrigger();
        ReminderType type = inner.getType();
        // Each cast matches the kind, so an inner whose type disagrees with its class throws
        // ClassCastException. A kind outside the four leaves reminderAdded false and takes the
        // failure branch below.
        switch (type) {
            case CALL:
                reminderAdded = m_callReminderManager.addReminder((CallReminderInner) inner);
                break;

            case NOTIFY:
                reminderAdded = m_notificationReminderManager.addReminder((NotificationReminderInner) inner);
                break;

            case DO:
                reminderAdded = m_doReminderManager.addReminder((DoReminderInner) inner);
                break;

            case REFERENCE:
                reminderAdded = m_referenceReminderManager.addReminder((ReferenceReminderInner) inner);
                break;

            default:
                break;
        }

        if (reminderAdded) {
            if (trigger != null) {
                TriggerType triggerType = trigger.getTriggerType();

                // WHEN_FREE triggers are not registered with the triggers manager and count as
                // success, so such a reminder is stored with no trigger that manager could fire.
                if (!triggerType.equals(TriggerType.WHEN_FREE)) {
                    result = m_triggersManager.addTrigger(trigger, LISTENER_ID);

                    // A time trigger of type PART_OF_DAY also gets a dynamic-trigger audit
                    // carrying its trigger time, baseline time and range type, written whatever
                    // the registration result was.
                    if (trigger instanceof TimeTrigger && triggerType.equals(TriggerType.PART_OF_DAY)) {
                        TimeTrigger timeTrigger = (TimeTrigger) trigger;
                        DynamicTriggerAudit dynamicAudit = new DynamicTriggerAudit(
                                DynamicTriggerAuditType.DYNAMIC_TRIGGER_NEW_NO_TIME, inner.getId(), timeTrigger.getId(), null,
                                timeTrigger.getTriggerTime(), timeTrigger.getBaseLineTime(), timeTrigger.getTimeRangeType());
                        m_auditManager.audit(dynamicAudit, eAuditLabels.TRIGGER_TIME_DYNAMIC);
                    }
                } else {
                    result = new Result(ResultCode.SUCCESS);
                }
            } else {
                // A reminder without a trigger is still a success; the message text marks the
                // case.
                result = new Result(ResultCode.SUCCESS, "REMINDER_ADDED_WITHOUT_TRIGGER");
            }

            // Change messages are sent only when the trigger step succeeded. The published
            // reminder is a fresh snapshot from createReminder, and the same ADDED change goes to
            // internal and to external listeners.
            if (result.isSuccess()) {
                IReminder reminder = inner.createReminder();

                IMessage internalMessage = new MessageImpl<>(InnerMessageType.REMINDER_CHANGE, new ReminderChangeMsg(
                        ReminderChangeType.ADDED, reminder));
                m_internalMsgHandler.addMessage(internalMessage);

                IMessage message = new MessageImpl<>(MessageType.REMINDER_CHANGE, new ReminderChangeMsg(
                        ReminderChangeType.ADDED, reminder));
                m_messenger.addMessage(message);
            }
        } else {
            // The per-kind manager refused the reminder, so whatever is stored under the id, with
            // its trigger and rule, is cleared through removeReminderInternal with notifyChange
            // false, which sends no REMOVED message for a reminder that was never announced.
            removeReminderInternal(inner.getId(), false);
            result = new Result(ResultCode.COULD_NOT_ADD_REMINDER, "could not add the reminder with this specific type");

            m_logger.e(TAG, "addReminder: could not add reminder to the specific manager!");
        }

        return result;
    }

    /**
     * Wraps a public reminder in the inner class of its kind; returns null for any kind other than
     * the four.
     */
    BaseReminderInner convertToInnerReminder(IReminder reminder) {
        BaseReminderInner inner = null;
        switch (reminder.getReminderType()) {
            case CALL:
                inner = new CallReminderInner((CallReminder) reminder);
                break;

            case NOTIFY:
                inner = new NotificationReminderInner((NotificationReminder) reminder);
                break;

            case DO:
                inner = new DoReminderInner((DoReminder) reminder);
                break;

            case REFERENCE:
                inner = new ReferenceReminderInner((ReferenceReminder) reminder);
                break;

            default:
                break;
        }
        return inner;
    }

    /**
     * Ends a specific reminder with the given reason
     * @param reminderId - id for reminder to end
     * @param reason - {@link ReminderEndReason}
     * @return {@link Result}
     */
    @Override
    public Result endReminder(final String reminderId, final ReminderEndReason reason, boolean endAllInstances) {
        // Routes by recurrence. A plain reminder is ended directly. For a recurrent one the stored
        // series reminder is found through the rule id; with endAllInstances that stored reminder
        // is ended and audited as a series change, otherwise only the given occurrence is ended.
        // reminderId may name an occurrence that is not stored, since getReminder rebuilds it from
        // the rule.
        final Result result;
        if (reminderId == null) {
            result = new Result(ResultCode.GENERAL_NULL_ERROR, "Reminder ID cannot be null");
        } else {
            ResultData<IReminder> reminderResult = getReminder(reminderId);
            if (reminderResult.isSuccess()) {
                IReminder reminder = reminderResult.getData();
                if (reminder.getRecurrenceDetails() == null) {
                    // Non-recurrent path: the audit gets a null series flag.
                    result = endReminder(reminderId, reason);
                } else {
                    final ResultData<IReminder> recurrentReminder = getRecurrentReminder(reminder.getRecurrenceDetails().getId());
                    if (recurrentReminder.isSuccess()) {
                        final IReminder recurrentSeriesReminder = recurrentReminder.getData();
                        if (endAllInstances) {
                            result = endReminder(recurrentSeriesReminder.getId(), reason, Boolean.TRUE);
                        } else {
                            result = endReminderInstance(reminder, recurrentSeriesReminder, reason);
                        }
                    } else {
                        result = new Result(ResultCode.GENERAL_ERROR,
                                "Could not find active reminder for end reminder action on recurrence. Reminder id: " + reminderId);
                    }
                }

            } else {
                result = new Result(ResultCode.GENERAL_ERROR,
                        "Could not find reminder to end. Reminder id: " + reminderId);
            }
        }

        return result;
    }

    /**
     * Ends one occurrence of a series. If it is the stored active reminder, the next occurrence is
     * added first so the series keeps a stored reminder, and then this one is ended as a
     * single-occurrence change. Any other occurrence exists only as a rebuild from the rule, so an
     * independent copy is added and ended, and the occurrence is then dropped from the rule so it
     * is not produced again.
     */
    private Result endReminderInstance(IReminder reminder, IReminder recurrentReminder, ReminderEndReason reason) {
        Result result;
        try {
            if (reminder.getId().equals(recurrentReminder.getId())) {
                IReminderInner reminderInner = getReminderInner(reminder.getId());
                if (addNextRecurrentInstance(reminderInner).isSuccess()) {
                    result = endReminder(reminder.getId(), reason, Boolean.FALSE);
                } else {
                    result = new Result(ResultCode.GENERAL_ERROR,
                            "End Reminder Instance Failed. Could not add independent reminder instance to end");
                }
            } else {
                IReminder independentReminder = ReminderUtils.createIndependentReminderInstance(reminder);
                if (addReminder(independentReminder).isSuccess()) {
                    audit(independentReminder.getId(), ReminderChangeType.ADDED, false);
                    result = endReminder(independentReminder.getId(), reason, Boolean.FALSE);
                    if (result.isSuccess()) {
                        result = updateInstanceRemoved(recurrentReminder, reminder);
                    }
                } else {
                    result = new Result(ResultCode.GENERAL_ERROR,
                            "End Reminder Instance Failed. Could not add independent reminder instance to end");
                }
            }
        } catch (ReminderBuildException e) {
            result = new Result(ResultCode.GENERAL_ERROR,
                    "End Reminder Instance Failed. Could not create independent reminder instance to end");
        }
        return result;
    }

    /**
     * Ends the reminder with the given reason
     */
    @Override
    public Result endReminder(final String reminderId, final ReminderEndReason reason) {
        return endReminder(reminderId, reason, null);
    }

    /**
     * Ends a stored reminder by id; recurrentSeriesChange is only passed on to the audit written
     * after success.
     */
    public Result endReminder(final String reminderId, final ReminderEndReason reason, Boolean recurrentSeriesChange) {

        final Result result;
        if (reminderId == null) {
            result = new Result(ResultCode.GENERAL_NULL_ERROR, "Reminder ID cannot be null");
        } else if (reason == null) {
            result = new Result(ResultCode.GENERAL_NULL_ERROR, "Reminder end reason cannot be null");
        } else {

            final IReminderInner reminderInner = getReminderInner(reminderId);

            if (reminderInner != null) {
                if (reminderInner.getTrigger() != null) {
                    final TriggerType triggerType = reminderInner.getTrigger().getTriggerType();
                    if (triggerType == TriggerType.PLACE) {
                        final PlaceTrigger placeTrigger = (PlaceTrigger) reminderInner.getTrigger();
                        placeTrigger.getPlaceId();
                    }
                }

                // An ended reminder may be ended again only with a different reason, which is
                // passed to the per-kind manager again. Ending twice with the same reason reports
                // an error.
                if (reminderInner.getStatus() == ReminderStatusInner.Ended) {
                    if (reminderInner.getEndReason() == reason) {
                        result = new Result(ResultCode.GENERAL_ERROR, "Cannot end a reminder that was already ended");
                    } else if (endReminder(reminderInner, reason)) {
                        result = Result.SUCCESS;
                    } else {
                        result = new Result(ResultCode.GENERAL_ERROR, "Failed to end the reminder");
                    }
                } else {
                    if (endReminder(reminderInner, reason)) {
                        result = Result.SUCCESS;
                    } else {
                        result = new Result(ResultCode.GENERAL_ERROR, "Failed to end the reminder");
                    }
                }

            } else {
                result = new Result(ResultCode.GENERAL_ERROR, "Could not find the reminder");
            }
        }

        // Audits also when the reminder was already ended and only the reason changed.
        if (result.isSuccess()) {
            audit(reminderId, ReminderChangeType.UPDATED, false, recurrentSeriesChange);
        }

        return result;

    }

    /**
     * Updates recurrent reminder series without the removed instance and adds a new reminder with instance changes
     */
    public Result updateRecurrentInstance(final IReminder instance, final IReminder updatedReminder) {
        // Splits one occurrence out of its series with the caller's edits: an independent copy of
        // updatedReminder is stored and the original occurrence, instance, is dropped from the
        // rule. Only occurrences whose trigger implements IRecurrableInstance can be split.
        Result result;

        if (instance == null || updatedReminder == null) {
            result = new Result(ResultCode.GENERAL_ERROR, "Could not update null instance");
        } else if (instance.getRecurrenceDetails() == null || !(instance.getTrigger() instanceof IRecurrableInstance)) {
            result = new Result(ResultCode.GENERAL_ERROR, "Update Recurrence is supported only for Time Triggers");
        } else {
            final ResultData<IReminder> recurrentReminder = getRecurrentReminder(instance.getRecurrenceDetails().getId());
            if (recurrentReminder.isSuccess()) {
                try {
                    IReminder independentReminder = ReminderUtils.createIndependentReminderInstance(updatedReminder);
                    // Any trigger already registered under the copy's trigger id is removed before
                    // addReminder registers the copy's own trigger.
                    removeActiveTriggerInstance(independentReminder);
                    if (addReminder(independentReminder).isSuccess()) {
                        // The rule update runs only after the copy was stored, so a failed add
                        // leaves the series untouched; the result returned is that of the rule
                        // update.
                        result = updateInstanceRemoved(recurrentReminder.getData(), instance);
                        audit(independentReminder.getId(), ReminderChangeType.ADDED, false);
                    } else {
                        result = new Result(ResultCode.GENERAL_ERROR, "Couldn't add the new independant reminder instance. No Update.");
                    }
                } catch (ReminderBuildException e) {
                    result = new Result(ResultCode.GENERAL_ERROR, "Couldn't create new independant reminder instance. No Update.");
                }
            } else {
                result = new Result(ResultCode.GENERAL_ERROR, "Couldn't find the recurrent series to update");
            }
        }
        return result;
    }

    /**
     * Looks up the reminder's trigger id in the triggers manager and removes the registered
     * trigger; does nothing when the reminder has no trigger or none is registered under that id.
     */
    private void removeActiveTriggerInstance(IReminder reminder) {
        if (reminder.getTrigger() != null) {
            ITrigger trigger = m_triggersManager.getTrigger(reminder.getTrigger().getId());
            if (trigger != null) {
                m_triggersManager.removeTrigger(trigger.getId());
            }
        }
    }

    /**
     * Updates recurrence rule with the instance removal
     */
    private Result updateInstanceRemoved(IReminder recurrentReminder, IReminder instance) throws ReminderBuildException {

        // Rewrites the series rule without the occurrence at the instance's trigger and stores it
        // on the series reminder through doUpdate, which also swaps triggers and announces the
        // change as coming from this module with a single-occurrence audit flag. A null series,
        // rule, instance or instance trigger gives GENERAL_NULL_ERROR.
        if (recurrentReminder == null || recurrentReminder.getRecurrenceDetails() == null || instance == null
                || instance.getTrigger() == null) {
            return new Result(ResultCode.GENERAL_NULL_ERROR, "Cannot update instance removed since rule or instance is null");
        }

        //create new rule
        RecurrenceDetailsInner ruleInner = m_recurrenceManager.getInnerRecurrenceRule(recurrentReminder.getRecurrenceDetails()
                .getId());
        // The stored rule is fetched fresh from the recurrence manager, and RecurrenceUtils
        // returns it with this instance excluded, so exclusions already in the stored rule are
        // kept.
        ruleInner = RecurrenceUtils.removeRecurrentInstance(ruleInner, instance);
        return doUpdate(recurrentReminder, ruleInner, ChangeMessageSource.REMINDER_MANAGER, Boolean.FALSE);
    }

    /**
     * Generically ends a specific reminder
     * @param endReason - {@link ReminderEndReason}
     */
    boolean endReminder(IReminderInner inner, ReminderEndReason endReason) {
        // Ends one stored reminder: its trigger is ended in the triggers manager, then the
        // per-kind manager marks the reminder ended with the reason. A trigger that cannot be
        // ended is only logged and does not stop the status change; the boolean reflects the
        // per-kind manager alone. A null inner returns false without logging an error.
        boolean success = false;

        m_logger.d(TAG, "endReminder: " + inner + " with reason: " + endReason);

        if (inner != null) {
            ReminderType type = inner.getType();

            ITrigger trigger = inner.getTrigger();
            if (trigger != null) {
                if (!m_triggersManager.endTrigger(trigger.getId())) {
                    m_logger.e(TAG, "endReminder: could not end the trigger of the reminder (triggerId=" + trigger.getId()
                            + " reminderId=" + inner.getId() + ")!");
                }
            }

            switch (type) {
                case CALL:
                    success = m_callReminderManager.setReminderAsEnded((CallReminderInner) inner, endReason);
                    break;

                case NOTIFY:
                    success = m_notificationReminderManager.setReminderAsEnded((NotificationReminderInner) inner, endReason);
                    break;

                case DO:
                    success = m_doReminderManager.setReminderAsEnded((DoReminderInner) inner, endReason);
                    break;

                case REFERENCE:
                    success = m_referenceReminderManager.setReminderAsEnded((ReferenceReminderInner) inner, endReason);
                    break;

                default:
                    break;
            }
            // On success an UPDATED snapshot goes to internal and external listeners; on failure
            // nothing is announced.
            if (success) {
                IReminder reminder = inner.createReminder();

                IMessage internalMessage = new MessageImpl<>(InnerMessageType.REMINDER_CHANGE, new ReminderChangeMsg(
                        ReminderChangeType.UPDATED, reminder));
                m_internalMsgHandler.addMessage(internalMessage);

                IMessage message = new MessageImpl<>(MessageType.REMINDER_CHANGE, new ReminderChangeMsg(
                        ReminderChangeType.UPDATED, reminder));
                m_messenger.addMessage(message);
            } else {
                m_logger.e(TAG, "endReminder: could not end reminder from the specific manager (reminderId=" + inner.getId()
                        + ")!");
            }
        }

        return success;
    }

    /**
     * Removes a specific reminder with the given data
     * @param reminderId - id for reminder to remove
     * @return {@link Result}
     */
    @Override
    public Result removeReminder(final String reminderId, boolean removeSeries, String reason) {
        // Routes removal the way endReminder routes ending. A plain reminder is removed. For a
        // series, removeSeries removes the stored series reminder together with its rule. If the
        // id is the stored active occurrence, the next occurrence is added first and then this one
        // is removed as a single change. Any other occurrence is not stored, so removing it only
        // drops it from the rule.
        final Result result;
        if (reminderId != null) {
            final ResultData<IReminder> reminderResult = getReminder(reminderId);
            if (reminderResult.isSuccess()) {
                IReminder reminder = reminderResult.getData();
                if (reminder.getRecurrenceDetails() == null) {
                    result = doRemoveReminder(reminder.getId(), reason);
                } else {
                    final ResultData<IReminder> recurrentReminder = getRecurrentReminder(reminder.getRecurrenceDetails().getId());
                    if (recurrentReminder.isSuccess()) {
                        final String id = recurrentReminder.getData().getId();
                        if (removeSeries) {
                            result = doRemoveReminder(id, true, reason);
                        } else if (reminderId.equals(id)) {
                            IReminderInner reminderInner = getReminderInner(reminderId);
                            if (addNextRecurrentInstance(reminderInner).isSuccess()) {
                                result = doRemoveReminder(reminderId, false, reason);
                            } else {
                                result = new Result(ResultCode.GENERAL_ERROR, "failed to add next recurrence instance");
                            }
                        } else {
                            result = removeRecurrentInstance(reminder);
                        }
                    } else {
                        result = new Result(ResultCode.GENERAL_ERROR, "Could not find reminder series to remove");
                    }

                }
            } else {
                result = new Result(ResultCode.GENERAL_ERROR, "Could not find reminder to remove");
            }
        } else {
            result = new Result(ResultCode.GENERAL_NULL_ERROR, "Could not remove reminder since id is null");
        }

        return result;
    }

    /**
     * @return {@link Result}
     */
    @Override
    public Result removeReminder(final String reminderId, String reason) {
        // Removes a single reminder or occurrence, not the whole series.
        return removeReminder(reminderId, false, reason);
    }

    private Result doRemoveReminder(String id, String reason) {
        return doRemoveReminder(id, null, reason);
    }

    /**
     * The audit runs first because it reads the reminder back by id, which fails once the reminder
     * is gone. A null id gives GENERAL_NULL_ERROR with a hint that occurrences are removed through
     * rule exceptions.
     */
    private Result doRemoveReminder(String id, Boolean recurrentSeriesChange, String reason) {
        Result result;
        if (id != null) {
            audit(id, ReminderChangeType.REMOVED, false, recurrentSeriesChange, reason);
            result = removeReminderInternal(id, true);
        } else {
            return new Result(ResultCode.GENERAL_NULL_ERROR,
                    "Recurrent Reminder instance cannot be removed. To remove an instance, add an exception to the recurrence rule.");
        }

        return result;
    }

    private Result removeRecurrentInstance(IReminder reminder) {
        // Drops a non-stored occurrence from its series rule; no reminder is removed or announced
        // as removed, only the series reminder is updated.
        Result result;
        if (reminder == null || reminder.getRecurrenceDetails() == null) {
            result = new Result(ResultCode.GENERAL_ERROR, "Could not remove null recurrent instance");
        } else {
            final ResultData<IReminder> recurrentReminder = getRecurrentReminder(reminder.getRecurrenceDetails().getId());
            if (recurrentReminder.isSuccess()) {
                try {
                    result = updateInstanceRemoved(recurrentReminder.getData(), reminder);
                } catch (ReminderBuildException e) {
                    result = new Result(ResultCode.GENERAL_ERROR, "Couldn't create new independant reminder instance. No Update.");
                }
            } else {
                result = new Result(ResultCode.GENERAL_ERROR, "Couldn't find the recurrent series to update");
            }
        }
        return result;
    }

    /**
     * Generically removes a specific reminder
     */
    private Result removeReminderInternal(String reminderId, boolean notifyChange) {
        // Removes a stored reminder from its per-kind manager and its trigger from the triggers
        // manager. A trigger that cannot be removed is logged and the reminder is still removed.
        boolean success = false;

        m_logger.d(TAG, "removeReminder: " + reminderId);

        final IReminderInner reminderInner = getReminderInner(reminderId);

        if (reminderInner != null) {
            ReminderType type = reminderInner.getType();

            ITrigger trigger = reminderInner.getTrigger();

            if (trigger != null) {
                if (!m_triggersManager.removeTrigger(trigger.getId())) {
                    m_logger.e(TAG, "removeReminderInternal: could not remove the trigger of the reminder (triggerId="
                            + trigger.getId() + " reminderId=" + reminderInner.getId() + ")!");
                }
            }

            switch (type) {
                case CALL:
                    success = m_callReminderManager.removeReminder((CallReminderInner) reminderInner);
                    break;

                case NOTIFY:
                    success = m_notificationReminderManager.removeReminder((NotificationReminderInner) reminderInner);
                    break;

                case DO:
                    success = m_doReminderManager.removeReminder((DoReminderInner) reminderInner);
                    break;

                case REFERENCE:
                    success = m_referenceReminderManager.removeReminder((ReferenceReminderInner) reminderInner);
                    break;

                default:
                    break;
            }

            if (!success) {
                m_logger.e(TAG, "removeReminderInternal: could not remove reminder from the specific manager (triggerId="
                        + trigger.getId() + " reminderId=" + reminderInner.getId() + ")!");
            }

            // The rule goes with the reminder that still references it. An inner whose recurrence
            // id was cleared by addNextRecurrentInstance skips this step, so the rule stays with
            // the next occurrence.
            if (reminderInner.getRecurrenceDetailsId() != null) {
                m_recurrenceManager.removeRecurrenceRule(reminderInner.getRecurrenceDetailsId());
            }
        }

        // SUCCESS only when the per-kind manager removed the reminder; an unknown id gives
        // GENERAL_ERROR.
        final ResultCode code = success ? ResultCode.SUCCESS : ResultCode.GENERAL_ERROR;
        final Result result = new Result(code);

        // With notifyChange true, a REMOVED snapshot built from the inner looked up above goes to
        // internal and external listeners; addReminderInternal passes false to undo a failed add
        // without a message.
        if (notifyChange) {
            IReminder reminder = reminderInner.createReminder();

            IMessage internalMessage = new MessageImpl<>(InnerMessageType.REMINDER_CHANGE, new ReminderChangeMsg(
                    ReminderChangeType.REMOVED, reminder));
            m_internalMsgHandler.addMessage(internalMessage);

            IMessage message = new MessageImpl<>(MessageType.REMINDER_CHANGE, new ReminderChangeMsg(
                    ReminderChangeType.REMOVED, reminder));
            m_messenger.addMessage(message);
        }

        return result;
    }

    /**
     * Updates a reminder with the given data
     * @param reminder - new data for the reminder
     */
    @Override
    public Result updateReminder(IReminder reminder, ChangeMessageSource source) {
        // Single-reminder or single-occurrence update; the whole series is not targeted.
        return updateReminder(reminder, source, false);
    }

    @Override
    public Result updateReminder(IReminder reminder, ChangeMessageSource source, boolean updateAllInstances) {
        // Picks one of five paths. Adding or dropping recurrence replaces the stored reminder.
        // updateAllInstances requires a recurrent reminder. A plain reminder is updated in place.
        // A whole-series update is applied to the stored series reminder. Otherwise only one
        // occurrence changes, split off from its series.
        Result result;

        if (isRecurrenceAddedOrRemoved(reminder)) {
            result = handleAddRemoveRecurrence(reminder);
        } else if (updateAllInstances && reminder.getRecurrenceDetails() == null) {
            result = new Result(ResultCode.COULD_NOT_UPDATE_REMINDER, "Update all instances is supported for Recurrent Reminders only");
        } else if (reminder.getRecurrenceDetails() == null) {
            result = doUpdate(reminder, source);
        } else if (updateAllInstances) {
            // An occurrence id cannot be updated in place, because only the series reminder is
            // stored, so the reminder is rebuilt with the caller's fields and trigger under the
            // stored series reminder's id before doUpdate.
            if (m_recurrenceManager.isInstanceId(reminder.getId())) {
                String ruleId = m_recurrenceManager.getRuleId(reminder.getId());
                String recurrentReminderId = m_recurrenceManager.getRecurrentReminderId(ruleId);
                if (recurrentReminderId == null) {
                    return new Result(ResultCode.COULD_NOT_UPDATE_REMINDER, "could no find recurrent reminder id");
                }

                try {
                    reminder = ReminderUtils.buildReminder(reminder, reminder.getTrigger(), recurrentReminderId);
                } catch (ReminderBuildException e) {
                    m_logger.e(TAG, "failed to build updated active reminder instance for reminder : " + reminder, e);
                    return new Result(ResultCode.COULD_NOT_UPDATE_REMINDER,
                            "failed to build updated active reminder instance for reminder");
                }
            }

            // Audited as a series change.
            result = doUpdate(reminder, source, true);

        } else {
            final ResultData<IReminder> recurrentReminder = getRecurrentReminder(reminder.getRecurrenceDetails().getId());
            if (recurrentReminder.isSuccess()) {
                final String id = recurrentReminder.getData().getId();
                // Editing only the stored active occurrence goes through updateActiveInstance; any
                // other occurrence is rebuilt from the rule and split off by
                // updateRecurrentInstance.
                if (reminder.getId().equals(id)) {
                    result = updateActiveInstance(reminder, id);
                } else {
                    IReminder instance = getRecurrentInstance(reminder.getId(), reminder.getRecurrenceDetails().getId());
                    result = updateRecurrentInstance(instance, reminder);
                }
            } else {
                result = new Result(ResultCode.COULD_NOT_UPDATE_REMINDER, "Could not find reminder reminder to update");
            }
        }

        return result;
    }

    private Result updateActiveInstance(IReminder reminder, String id) {
        // Detaches the stored active occurrence with the caller's edits. The next occurrence is
        // added first so the series keeps a stored reminder, then the stored one is removed with
        // the lifecycle reason, and the independent copy, built before the removal, is added as a
        // plain reminder. The result is that of the final add.
        Result result;
        IReminderInner reminderInner = getReminderInner(id);

        if (addNextRecurrentInstance(reminderInner).isSuccess()) {
            try {
                IReminder independentReminder = ReminderUtils.createIndependentReminderInstance(reminder);
                if (doRemoveReminder(id, false, REMOVE_REASON_RECURRENT_LIFECYCLE).isSuccess()) {
                    result = addReminder(independentReminder);
                    audit(independentReminder.getId(), ReminderChangeType.ADDED, false);
                } else {
                    result = new Result(ResultCode.COULD_NOT_UPDATE_REMINDER, "failed to create independent reminder - no update");
                }
            } catch (ReminderBuildException e) {
                result = new Result(ResultCode.COULD_NOT_UPDATE_REMINDER, "failed to create independent reminder - no update");
            }
        } else {
            result = new Result(ResultCode.COULD_NOT_UPDATE_REMINDER, "failed to add next recurrence instance - no update");
        }
        return result;
    }

    private Result handleAddRemoveRecurrence(IReminder reminder) {
        // Applies an update that adds or drops recurrence by replacing the reminder: the existing
        // one is removed, with its whole series if it had one, and the updated reminder is added
        // afresh. Its status is reset to NA first because addReminder refuses any other status.
        Result result;
        if (reminder != null) {
            final ResultData<IReminder> existingResult = getReminder(reminder.getId());
            if (existingResult.isSuccess()) {
                IReminder existingReminder = existingResult.getData();
                Result removeResult;
                if (existingReminder.getRecurrenceDetails() != null) { // Recurrence was removed
                    removeResult = removeReminder(existingReminder.getId(), true, REMOVE_REASON_RECURRENT_LIFECYCLE);
                    m_logger.d(REC_TAG,
                            "Update recurrent reminder to non-recurrent. Removed the series." + removeResult.getResultCode().toString());
                } else // Recurrence was Added
                {
                    removeResult = removeReminder(existingReminder.getId(), REMOVE_REASON_RECURRENT_LIFECYCLE);
                    m_logger.d(REC_TAG,
                            "Update non-recurrent reminder to a recurrent one. Removed the single reminder."
                                    + removeResult.getResultCode().toString());
                }

                if (removeResult.isSuccess()) {

                    try {
                        result = addReminder(ReminderUtils.updateStatus(reminder, ReminderStatus.NA));
                        m_logger.d(REC_TAG, "Added the updated reminder after Recurrence Added/Remove. Reminder Id: " + reminder.getId());
                    } catch (ReminderBuildException e) {
                        result = new Result(ResultCode.GENERAL_ERROR,
                                "Could not create new reminder with status NA for Add/Remove recurrence on update.");
                        m_logger.d(REC_TAG, "Could not create new reminder with status NA for Add/Remove recurrence on update.");
                    }
                } else {
                    result = new Result(ResultCode.GENERAL_ERROR, "Could not remove existing reminder for recurrence udpate.");
                    m_logger.d(REC_TAG, "Could not remove existing reminder for recurrence udpate.");
                }
            } else {
                result = new Result(ResultCode.GENERAL_NULL_ERROR, "Couldn't find existing reminder to update.");
                m_logger.d(REC_TAG, "Couldn't find existing reminder to update.");
            }
        } else {
            result = new Result(ResultCode.GENERAL_NULL_ERROR, "Reminder to update was null. No Update.");
            m_logger.d(REC_TAG, "Reminder to update was null. No Update.");
        }
        return result;
    }

    private boolean isRecurrenceAddedOrRemoved(IReminder reminder) {
        // True when exactly one of the stored reminder and the update carries recurrence details.
        // A null reminder, or an id that getReminder cannot resolve, gives false, so such updates
        // take the ordinary paths.
        if (reminder != null) {
            final ResultData<IReminder> existingResult = getReminder(reminder.getId());
            if (existingResult.isSuccess()) {
                IReminder existingReminder = existingResult.getData();
                if ((existingReminder.getRecurrenceDetails() != null && reminder.getRecurrenceDetails() == null)
                        || (existingReminder.getRecurrenceDetails() == null && reminder.getRecurrenceDetails() != null)) {
                    m_logger.d(REC_TAG, "Removing or Adding Recurrence on update");
                    return true;
                }
            }
        }
        return false;
    }

    private IReminder getRecurrentInstance(String reminderId, String recurrenceDetailsId) {
        // Resolves an occurrence of the series with rule recurrenceDetailsId. The stored series
        // reminder is returned as is; any other id must map, through the recurrence manager, to
        // this same rule and to an instance id, and the occurrence is then rebuilt from the series
        // reminder and that instance. Any mismatch or build failure gives null.
        String recurrentReminderId = m_recurrenceManager.getRecurrentReminderId(recurrenceDetailsId);

        final ResultData<IReminder> recurrentReminderResult = getReminder(recurrentReminderId);
        if (recurrentReminderResult.isSuccess()) {
            IReminder recurrentReminder = recurrentReminderResult.getData();

            if (reminderId.equals(recurrentReminderId)) {
                return recurrentReminder;
            } else {
                String ruleId = m_recurrenceManager.getRuleId(reminderId);
                String instanceId = m_recurrenceManager.getInstanceId(reminderId);

                if (ruleId == null || !ruleId.equals(recurrenceDetailsId) || instanceId == null) {
                    m_logger.d(TAG,
                            "Could not find recurrent instance according to recurrent instance id. Reminder id: " + reminderId
                                    + " Rule Id: " + recurrenceDetailsId);
                } else {
                    RecurrenceInstance recurrentInstance = m_recurrenceManager.getRecurrentInstance(recurrenceDetailsId, instanceId);
                    if (recurrentInstance != null) {
                        try {
                            return ReminderUtils.buildRecurrentReminder(m_logger, recurrentReminder, recurrentInstance, reminderId);
                        } catch (TriggerBuildException e) {
                            m_logger.d(TAG, "Could not create recurrent trigger for reminder id: " + reminderId);
                            return null;
                        } catch (ReminderBuildException e) {
                            m_logger.d(TAG, "Could not create recurrent reminder for reminder id: " + reminderId);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Performs an update on an item with the given data
     * @param reminder - the reminder we wish to change its data
     */
    public Result doUpdate(IReminder reminder, ChangeMessageSource source) {
        // Update with the rule taken from the reminder itself and no series flag for the audit.
        return doUpdate(reminder, null, source, null);
    }

    public Result doUpdate(IReminder reminder, ChangeMessageSource source, Boolean recurrentSeriesChange) {
        // Same, with a series flag for the audit.
        return doUpdate(reminder, null, source, recurrentSeriesChange);
    }

    public Result doUpdate(IReminder reminder, RecurrenceDetailsInner recurrenceDetails, ChangeMessageSource source,
            Boolean recurrentSeriesChange) {
        // Core update. The incoming reminder is converted to an inner; for a recurrent reminder
        // the rule is stored and the trigger may move to the next occurrence. Lifecycle fields are
        // then copied from the stored inner, the status may be reset when the trigger changed, the
        // per-kind manager stores the result, and triggers are swapped in the triggers manager.
        Result result;
        // A null reminder throws here, whereas the public entry points return failure results for
        // bad input.
        if (reminder == null) {
            throw new IllegalArgumentException("reminderToUpdate cannot be null - missing creation of this reminder type");
        }

        if (reminder.getId() == null) {
            result = new Result(ResultCode.COULD_NOT_UPDATE_REMINDER);
        } else {
            m_logger.d(TAG, "updateReminder: " + reminder);

            BaseReminderInner innerReminder = convertToInnerReminder(reminder);
            IReminder existingReminder = null;
            ITrigger existingTrigger = null;
            // The existing trigger comes from getReminder, which also resolves rebuilt
            // occurrences; an unknown id leaves it null.
            ResultData<IReminder> existingResult = getReminder(innerReminder.getId());
            if (existingResult.isSuccess() && ((existingReminder = existingResult.getData()) != null)) {
                existingTrigger = existingReminder.getTrigger();
            }

            ITrigger newTrigger = reminder.getTrigger();
            if (reminder.getRecurrenceDetails() != null) {
                // Rule precedence: the one passed in, else the one stored in the recurrence
                // manager, else a new one built from the reminder's own details.
                if (recurrenceDetails == null) {
                    recurrenceDetails = m_recurrenceManager.getInnerRecurrenceRule(reminder.getRecurrenceDetails().getId());
                    if (recurrenceDetails == null) {
                        recurrenceDetails = new RecurrenceDetailsInner.RecurrenceDetailsInnerBuilder(
                                (RecurrenceDetails) reminder.getRecurrenceDetails()).build();
                    }
                }

                // If the rule or its time update fails, the changes map is not consulted and the
                // update goes on with the reminder as given.
                boolean isUpdated = updateRecurrence(reminder, recurrenceDetails, existingTrigger, newTrigger);
                if (isUpdated) {
                    // When the current occurrence has an entry in the rule's changes map, the
                    // reminder is rebuilt under the same id with a trigger for the next occurrence
                    // after now.
                    ITrigger trigger = checkForActiveInstanceChange(recurrenceDetails, existingTrigger, newTrigger);
                    if (trigger != null && !trigger.equals(newTrigger)) {
                        try {
                            reminder = ReminderUtils.buildReminder(reminder, trigger, reminder.getId());
                            innerReminder = convertToInnerReminder(reminder);
                        } catch (ReminderBuildException e) {
                            return new Result(ResultCode.COULD_NOT_UPDATE_REMINDER, "Recurrence instance change update failed");
                        }
                    }
                }
            }

            // The rebuild above keeps the id, so this lookup finds the same stored reminder either
            // way.
            final IReminderInner reminderInner = getReminderInner(reminder.getId());

            if (reminderInner == null) {
                result = new Result(ResultCode.COULD_NOT_UPDATE_REMINDER, "Couldn't find existing reminder. No update.");
                m_logger.e(TAG, "updateReminder: could not update reminder since existing reminder was not found!");
            } else {
                // Creation time, registration time, status and end reason come from the stored
                // inner, so the caller's values for these are ignored.
                copyInnerReminderData(innerReminder, (BaseReminderInner) reminderInner);

                // When the trigger changed in a way that counts, the reminder returns to
                // registered, but its earlier registration time is kept if it had one.
                if (isShouldResetStatus(existingTrigger, newTrigger, innerReminder)) {
                    innerReminder.setRegistered();

                    if (reminderInner.getRegisterTime() != null) {
                        // Preserve the previous registration time
                        innerReminder.setRegisterTime(reminderInner.getRegisterTime());
                    }
                }

                // The trigger swap is attempted only after the per-kind manager accepted the
                // update, and its result becomes the method's result.
                if (updateReminderInner(innerReminder)) {
                    result = updateTrigger(newTrigger, existingTrigger);
                } else {
                    result = new Result(ResultCode.COULD_NOT_UPDATE_REMINDER, "could not update the reminder with this specific type");
                    m_logger.e(TAG, "updateReminder: could not update reminder!");
                }

                // The caller's source travels in the change message so listeners can tell who made
                // the change.
                IMessage internalMessage = new MessageImpl<>(InnerMessageType.REMINDER_CHANGE, new ReminderChangeMsg(
                        ReminderChangeType.UPDATED, reminder, source));
                m_internalMsgHandler.addMessage(internalMessage);

                IMessage message = new MessageImpl<>(MessageType.REMINDER_CHANGE, new ReminderChangeMsg(ReminderChangeType.UPDATED,
                        reminder, source));
                m_messenger.addMessage(message);

                // A failing audit is logged and does not alter the result already decided.
                try {
                    if (result.isSuccess()) {
                        audit(reminder.getId(), ReminderChangeType.UPDATED, false, recurrentSeriesChange);
                    }
                } catch (Exception e) {
                    m_logger.e(TAG, "audit exception : " + e.getMessage(), e);
                }
            }
        }
        return result;
    }

    boolean isShouldResetStatus(ITrigger existingTrigger, ITrigger newTrigger, BaseReminderInner innerReminder) {
        // Decides whether an update returns the reminder to the registered state. Adding or
        // dropping a trigger resets it. With a trigger before and after, it resets only when the
        // old trigger is still registered and its status differs from the new trigger's. With no
        // trigger before or after, it resets only an ended reminder: an ended trigger-less
        // reminder is reset, while the same reminder still registered is left alone.
        boolean shouldReset;

        final boolean isChanged = (existingTrigger == null && newTrigger != null)
                || (existingTrigger != null && newTrigger == null);

        shouldReset = isChanged;
        if (!shouldReset) {
            if (existingTrigger != null) {

                // Only the copy held by the triggers manager is compared; if that manager no
                // longer holds the old trigger, nothing is reset. newTrigger is not null here,
                // because a null one was already counted as a change.
                final ITrigger ressurectTrigger = m_triggersManager.getTrigger(existingTrigger.getId());
                if (ressurectTrigger != null && ressurectTrigger.getStatus() != newTrigger.getStatus()) {
                    shouldReset = true;
                }
            }
        }

        if (isChanged || existingTrigger != null) {
            return shouldReset;
        }

        shouldReset = ReminderStatusInner.Ended.equals(innerReminder.getStatus());
        return shouldReset;
    }

    /**
     * Returns a trigger for the next occurrence after now when the existing trigger's occurrence
     * time is a key of the rule's instance changes map, otherwise newTrigger unchanged. A build
     * failure is logged and newTrigger is kept.
     */
    private ITrigger checkForActiveInstanceChange(RecurrenceDetailsInner recurrenceDetails, ITrigger existingTrigger,
            ITrigger newTrigger) {
        Map<Long, Long> instanceChangesMap = recurrenceDetails.getInstanceChangesMap();
        if (existingTrigger != null) {
            RecurrenceInstance instance = RecurrenceUtils.createBaseRecurrenceInstanceFromTrigger(m_logger, existingTrigger);
            if (instanceChangesMap != null && instance != null && instanceChangesMap.containsKey(instance.getTime())) {
                try {
                    newTrigger = buildNextRecurrentTrigger(newTrigger, recurrenceDetails.getId(), m_timeUtil.getCurrentTimeMillis());
                } catch (TriggerBuildException e) {
                    m_logger.w(TAG, "couldn't update recurrent trigger : " + e.getMessage(), e);
                }
            }
        }

        return newTrigger;
    }

    /**
     * Stores the rule for the reminder, then, when the old and new triggers fall on different base
     * occurrences, also updates the rule's time from the reminder. Either step failing gives
     * false. When no base occurrence can be made from the old trigger, the time step is skipped.
     */
    private boolean updateRecurrence(IReminder reminder, IRecurrenceDetailsInner recurrenceDetails, ITrigger existingTrigger,
            ITrigger newTrigger) {
        boolean isUpdated = m_recurrenceManager.updateRecurrenceRule(recurrenceDetails, reminder);
        if (isUpdated) {
            RecurrenceInstance oldInstance = RecurrenceUtils.createBaseRecurrenceInstanceFromTrigger(m_logger, existingTrigger);
            RecurrenceInstance newInstance = RecurrenceUtils.createBaseRecurrenceInstanceFromTrigger(m_logger, newTrigger);
            if (oldInstance != null && !oldInstance.isSame(newInstance)) {
                isUpdated = m_recurrenceManager.updateRecurrenceRuleTime(reminder);
            }
        }
        return isUpdated;
    }

    /**
     * Copies the lifecycle fields an update must not change from source, the stored inner, onto
     * target, the incoming inner.
     */
    void copyInnerReminderData(BaseReminderInner targetReminder, BaseReminderInner sourceReminder) {
        targetReminder.setCreationTime(sourceReminder.getCreationTime());
        targetReminder.setRegisterTime(sourceReminder.getRegisterTime());
        targetReminder.setReminderStatus(sourceReminder.getReminderStatus());
        targetReminder.setReminderEndReason(sourceReminder.getReminderEndReason());
    }

    /**
     * Updates the reminder by specific type
     * @param innerReminder - reminder to update with
     * @return boolean true for success, false otherwise
     */
    private boolean updateReminderInner(BaseReminderInner innerReminder) {
        // Hands the inner to its per-kind manager; a kind outside the four gives false.
        boolean success = false;
        ReminderType type = innerReminder.getType();

        switch (type) {
            case CALL:
                success = m_callReminderManager.updateReminder((CallReminderInner) innerReminder);
                break;

            case NOTIFY:
                success = m_notificationReminderManager.updateReminder((NotificationReminderInner) innerReminder);
                break;

            case DO:
                success = m_doReminderManager.updateReminder((DoReminderInner) innerReminder);
                break;

            case REFERENCE:
                success = m_referenceReminderManager.updateReminder((ReferenceReminderInner) innerReminder);
                break;

            default:
                break;
        }
        return success;
    }

    /**
     * Helper method for replacing an existing trigger with an updated one in {@link #m_triggersManager}.<br>
     * If the previous trigger is stored and cannot be removed, the new trigger is not added.
     * @param trigger
     *            trigger to add, or null to add none
     * @param previousTrigger
     *            previous trigger to remove, or null
     * @return {@link Result}
     */
    private Result updateTrigger(final ITrigger trigger, final ITrigger previousTrigger) {
        // Nothing happens when the two triggers are equal or both null. Otherwise the previous
        // trigger is removed only if the triggers manager still holds it, and when it is held but
        // cannot be removed the new trigger is not added. A previous trigger that is no longer
        // held is skipped and the new one is added. A null trigger only removes the previous one.
        Result result = new Result(ResultCode.SUCCESS);
        if (!SDKUtils.equalsWithNullCheck(trigger, previousTrigger)) {
            if (previousTrigger != null && m_triggersManager.getTrigger(previousTrigger.getId()) != null
                    && !m_triggersManager.removeTrigger(previousTrigger.getId())) {
                result = new Result(ResultCode.COULD_NOT_UPDATE_TRIGGER, "did not find the old trigger");
            } else if (trigger != null) {
                // Add the trigger to the triggers manager
                result = m_triggersManager.addTrigger(trigger, LISTENER_ID);
                if (!result.isSuccess()) {
                    m_logger.e(TAG, "updateTrigger failed with code " + result.getResultCode());
                }
            }
        }
        return result;
    }

    Collection<IReminderInner> getAllReminders() {
        // Collects every stored inner reminder in the order do, call, notify, reference; a manager
        // that returns null contributes nothing.
        Collection<IReminderInner> collection = new ArrayList<>();

        Collection<DoReminderInner> doReminders = m_doReminderManager.getAllReminders();
        if (doReminders != null) {
            collection.addAll(doReminders);
        }

        Collection<CallReminderInner> callReminders = m_callReminderManager.getAllReminders();
        if (callReminders != null) {
            collection.addAll(callReminders);
        }

        Collection<NotificationReminderInner> notificationReminders = m_notificationReminderManager.getAllReminders();
        if (notificationReminders != null) {
            collection.addAll(notificationReminders);
        }

        Collection<ReferenceReminderInner> referenceReminders = m_referenceReminderManager.getAllReminders();
        if (referenceReminders != null) {
            collection.addAll(referenceReminders);
        }

        return collection;
    }

    /**
     * Returns the reminders according to the given reminder statuses
     * @param statuses - the array of statuses required
     * @return reminders collection of all reminders for the given statuses
     */
    @Override
    public ResultData<Collection<IReminder>> getReminders(EnumSet<ReminderStatus> statuses) {
        // All reminder kinds.
        EnumSet<ReminderType> es = EnumSet.allOf(ReminderType.class);
        return getReminders(statuses, es);
    }

    /**
     * Returns the reminders according to the given reminder statuses
     * @param statuses - the array of statuses required
     * @return reminders collection of reminders for the given statuses
     */
    @Override
    public ResultData<Collection<IReminder>> getReminders(EnumSet<ReminderStatus> statuses, EnumSet<ReminderType> types) {
        // All trigger kinds, and reminders without a trigger are included.
        EnumSet<TriggerType> es = EnumSet.allOf(TriggerType.class);
        return getReminders(statuses, types, es, true);
    }

    /**
     * Returns the reminders according to the given reminder statuses and types
     * @param statuses - the array of statuses required
     * @param types - types of required reminders
     * @param triggerTypes - the array of trigger types wanted for each reminder
     * @return reminders collection of reminders for the given statuses + types
     */
    @Override
    public ResultData<Collection<IReminder>> getReminders(EnumSet<ReminderStatus> statuses, EnumSet<ReminderType> types,
            EnumSet<TriggerType> triggerTypes) {
        // This overload leaves out reminders without a trigger.
        return getReminders(statuses, types, triggerTypes, false);
    }

    /**
     * Returns the reminders according to the given reminder statuses,types and their trigger types
     * @param statuses - the array of statuses required
     * @param types - types of required reminders
     * @param triggerTypes - the array of trigger types wanted for each reminder
     * @param includeReminderWithNoTrigger - specifies if to include any reminders in result set which don't have a trigger
     *        assigned to them
     * @return reminders collection of reminders for the given statuses +types + trigger types
     */
    @Override
    public ResultData<Collection<IReminder>> getReminders(EnumSet<ReminderStatus> statuses, EnumSet<ReminderType> types,
            EnumSet<TriggerType> triggerTypes, boolean includeReminderWithNoTrigger) {
        // Only stored reminders are searched, so occurrences rebuilt from a rule are not in the
        // result; the stored active occurrence of a series is.
        Collection<IReminderInner> collection = new ArrayList<>();
        // Fast path: with every trigger type wanted and trigger-less reminders included, every
        // reminder with a matching status qualifies, so the per-item filter is skipped. With all
        // trigger types but includeReminderWithNoTrigger false, the filter still runs and drops
        // reminders that have no trigger.
        boolean isAllTimeTriggers = (includeReminderWithNoTrigger && EnumSet.allOf(TriggerType.class).equals(triggerTypes));

        // Each kind named in types is queried by status from its own manager and filtered the same
        // way; kinds not named are not queried.
        if (types.contains(ReminderType.DO)) {
            Collection<DoReminderInner> reminders = m_doReminderManager.getReminders(statuses);

            if (reminders != null) {
                if (isAllTimeTriggers) {
                    collection.addAll(reminders);
                } else {
                    for (Iterator<DoReminderInner> it = reminders.iterator(); it.hasNext();) {
                        DoReminderInner inner = it.next();
                        ITrigger trigger = inner.getTrigger();
                        if (trigger != null && triggerTypes.contains(trigger.getTriggerType())) {
                            collection.add(inner);
                        } else if (trigger == null && includeReminderWithNoTrigger) {
                            collection.add(inner);
                        }
                    }
                }
            }
        }

        if (types.contains(ReminderType.CALL)) {
            Collection<CallReminderInner> reminders = m_callReminderManager.getReminders(statuses);
            if (reminders != null) {
                if (isAllTimeTriggers) {
                    collection.addAll(reminders);
                } else {
                    for (Iterator<CallReminderInner> it = reminders.iterator(); it.hasNext();) {
                        CallReminderInner inner = it.next();
                        ITrigger trigger = inner.getTrigger();
                        if (trigger != null && triggerTypes.contains(trigger.getTriggerType())) {
                            collection.add(inner);
                        } else if (trigger == null && includeReminderWithNoTrigger) {
                            collection.add(inner);
                        }
                    }
                }
            }
        }

        if (types.contains(ReminderType.NOTIFY)) {
            Collection<NotificationReminderInner> reminders = m_notificationReminderManager.getReminders(statuses);

            if (reminders != null) {
                if (isAllTimeTriggers) {
                    collection.addAll(reminders);
                } else {
                    for (Iterator<NotificationReminderInner> it = reminders.iterator(); it.hasNext();) {
                        NotificationReminderInner inner = it.next();
                        ITrigger trigger = inner.getTrigger();
                        if (trigger != null && triggerTypes.contains(trigger.getTriggerType())) {
                            collection.add(inner);
                        } else if (trigger == null && includeReminderWithNoTrigger) {
                            collection.add(inner);
                        }
                    }
                }
            }
        }

        if (types.contains(ReminderType.REFERENCE)) {
            Collection<ReferenceReminderInner> reminders = m_referenceReminderManager.getReminders(statuses);

            if (reminders != null) {
                if (isAllTimeTriggers) {
                    collection.addAll(reminders);
                } else {
                    for (Iterator<ReferenceReminderInner> it = reminders.iterator(); it.hasNext();) {
                        ReferenceReminderInner inner = it.next();
                        ITrigger trigger = inner.getTrigger();
                        if (trigger != null && triggerTypes.contains(trigger.getTriggerType())) {
                            collection.add(inner);
                        } else if (trigger == null && includeReminderWithNoTrigger) {
                            collection.add(inner);
                        }
                    }
                }
            }
        }

        // Each inner becomes a public snapshot through createReminder; the code is SUCCESS even
        // when nothing matched.
        Collection allRemindersDataFromInner = getAllRemindersDataFromInner(collection);
        return new ResultData<Collection<IReminder>>(ResultCode.SUCCESS, allRemindersDataFromInner);
    }

    private Collection<IReminder> getAllRemindersDataFromInner(Collection<IReminderInner> collection) {
        // Converts inners to public snapshots, skipping null inners.
        Collection<IReminder> reminders = new ArrayList<>();
        for (Iterator<IReminderInner> it = collection.iterator(); it.hasNext();) {
            IReminderInner item = it.next();
            IReminder reminder = getReminderDataFromInner(item);
            if (reminder != null) {
                reminders.add(reminder);
            }
        }

        return reminders;
    }

    IReminderInner getReminderInner(String reminderId) {
        // Searches the four managers in the order do, call, notify, reference and returns the
        // first hit, or null when none holds the id. Only stored reminders are found; getReminder
        // also resolves occurrences rebuilt from a rule.
        IReminderInner reminderInner = m_doReminderManager.getReminder(reminderId);

        if (reminderInner == null) {
            reminderInner = m_callReminderManager.getReminder(reminderId);
        }

        if (reminderInner == null) {
            reminderInner = m_notificationReminderManager.getReminder(reminderId);
        }

        return reminderInner != null ? reminderInner : m_referenceReminderManager.getReminder(reminderId);
    }

    /**
     * Returns the reminder according to the given reminder id
     * @param reminderId - id for reminder to get
     * @return reminder instance of ReminderData or null if not found
     */
    @Override
    public ResultData<IReminder> getReminder(final String reminderId) {
        // Resolves any id, including an occurrence that exists only in a rule. When the recurrence
        // manager maps the id to a rule, the series reminder is fetched and the occurrence is
        // rebuilt from it and the matching instance. Build failures and missing instances give
        // REMINDER_NOT_FOUND with null data, as does a null id.
        final IReminder reminder;
        ResultCode code = ResultCode.REMINDER_NOT_FOUND;
        if (reminderId != null) {
            final String ruleId = m_recurrenceManager.getRuleId(reminderId);
            if (ruleId == null) {
                return doGetReminder(reminderId);
            } else {
                final ResultData<IReminder> recurrentReminderResult = getRecurrentReminder(ruleId);
                if (recurrentReminderResult.isSuccess()) {
                    final IReminder recurrentReminder = recurrentReminderResult.getData();
                    final String instanceId = m_recurrenceManager.getInstanceId(reminderId);
                    final RecurrenceInstance recurrentInstance = m_recurrenceManager.getRecurrentInstance(ruleId, instanceId);
                    if (recurrentInstance != null) {
                        reminder = null;
                        try {
                            // The rebuilt occurrence carries the requested id, so callers can pass
                            // that id back to update, end or remove the occurrence.
                            return new ResultData<>(ResultCode.SUCCESS, ReminderUtils.buildRecurrentReminder(m_logger,
                                    recurrentReminder, recurrentInstance, reminderId));
                        } catch (TriggerBuildException e) {
                            m_logger.e(TAG, "Couldn't build trigger for recurrent reminder on Get Reminder. Reminder id: " + reminderId, e);
                        } catch (ReminderBuildException e) {
                            m_logger.e(TAG, "Couldn't build reminder for recurrent reminder on Get Reminder. Reminder id: " + reminderId, e);
                        }
                    } else {
                        m_logger.d(TAG, "Couldn't find a recurrent instance for reminder id: " + reminderId);
                        reminder = null;
                    }
                } else {
                    // With no series reminder found for the rule, the id is looked up among stored
                    // reminders instead.
                    return doGetReminder(reminderId);
                }
            }
        } else {
            reminder = null;
        }

        return new ResultData<>(code, reminder);
    }

    private ResultData<IReminder> doGetReminder(String reminderId) {
        // Direct lookup among stored reminders only.
        final IReminder reminder;
        ResultCode code = ResultCode.REMINDER_NOT_FOUND;

        if (reminderId != null) {
            final IReminderInner reminderInner = getReminderInner(reminderId);

            reminder = getReminderDataFromInner(reminderInner);
            code = reminder != null ? ResultCode.SUCCESS : ResultCode.REMINDER_NOT_FOUND;
        } else {
            reminder = null;
        }

        return new ResultData<>(code, reminder);
    }

    /**
     * Returns the recurrent reminder series item according to the given recurrence details id
     * @param recurrenceDetailsId - id for recurrence details of reminder to get
     * @return recurrent reminder series instance of IReminder or null
     */
    @Override
    public ResultData<IReminder> getRecurrentReminder(final String recurrenceDetailsId) {
        // Maps a rule id to the id of the reminder currently stored for that series and resolves
        // it through getReminder. A null rule id gives GENERAL_NULL_ERROR.
        if (recurrenceDetailsId != null && m_recurrenceManager != null) {
            final String recurrentReminderId = m_recurrenceManager.getRecurrentReminderId(recurrenceDetailsId);
            return getReminder(recurrentReminderId);
        } else {
            return new ResultData<>(ResultCode.GENERAL_NULL_ERROR, null);
        }
    }

    /**
     * Snapshot of an inner, or null for a null inner.
     */
    private IReminder getReminderDataFromInner(IReminderInner inner) {
        return inner != null ? inner.createReminder() : null;
    }

    /**
     * Resets the reminder manager - removes all reminders & triggers
     * @return {@link Result}
     */
    @Override
    public Result removeAllReminders() {
        // Clears what this module registered: every trigger added under LISTENER_ID, then the
        // reminders of every kind.
        Result result;

        m_triggersManager.removeAllTriggers(LISTENER_ID);

        // The non-short-circuit & makes all four managers clear their reminders even after one of
        // them fails; any failure turns the result into GENERAL_ERROR.
        result = new Result(
                (m_doReminderManager.removeAllReminders() & m_callReminderManager.removeAllReminders()
                        & m_notificationReminderManager.removeAllReminders() & m_referenceReminderManager.removeAllReminders())
                        ? ResultCode.SUCCESS : ResultCode.GENERAL_ERROR);

        // The REMOVED_ALL change carries null data and is sent whatever the result.
        IMessage internalMessage = new MessageImpl<>(InnerMessageType.REMINDER_CHANGE, new ReminderChangeMsg(
                ReminderChangeType.REMOVED_ALL, null));
        m_internalMsgHandler.addMessage(internalMessage);

        IMessage message = new MessageImpl<>(MessageType.REMINDER_CHANGE, new ReminderChangeMsg(ReminderChangeType.REMOVED_ALL,
                null));
        m_messenger.addMessage(message);

        return result;
    }

    /**
     * Snoozes an active reminder - changing it's trigger
     * @param reminderId - id for reminder to snooze
     * @param trigger - trigger to snooze this reminder on
     * @return {@link Result}
     */
    @Override
    public Result snoozeReminderWithTrigger(String reminderId, ITrigger trigger) {
        // Replaces the trigger of a reminder that is neither active nor ended. The old trigger is
        // removed, the per-kind manager records the snooze with the new trigger, and the new
        // trigger is then registered under LISTENER_ID. The audit after success is marked as
        // snoozed.
        Result result;

        m_logger.d(TAG, "snoozing reminder: " + reminderId + " with new trigger: " + trigger);

        if (reminderId == null) {
            result = new Result(ResultCode.GENERAL_NULL_ERROR, "Reminder ID cannot be null");
        } else if (trigger == null) {
            result = new Result(ResultCode.GENERAL_NULL_ERROR, "Trigger cannot be null");
        } else {
            IReminderInner reminderInner = getReminderInner(reminderId);
            if (reminderInner != null) {
                if (reminderInner.isActive()) {
                    result = new Result(ResultCode.REMINDER_IS_ACTIVE, "Cannot snooze an active reminder");
                } else if (reminderInner.getStatus() == ReminderStatusInner.Ended) {
                    result = new Result(ResultCode.REMINDER_IS_ENDED, "Cannot snooze an ended reminder");
                } else {

                    boolean success = false;
                    Result typeResult = null;

                    ReminderType type = reminderInner.getType();

                    //trigger is changed on a reminder so we must remove previous trigger
                    if (reminderInner.getTrigger() != null) {
                        // The old trigger is removed before the new one is set; the removal result
                        // is not checked.
                        m_triggersManager.removeTrigger(reminderInner.getTrigger().getId());
                    }

                    switch (type) {
                        case CALL:
                            success = m_callReminderManager.setReminderAsSnoozed((CallReminderInner) reminderInner, trigger);
                            break;

                        case NOTIFY:
                            success = m_notificationReminderManager.setReminderAsSnoozed((NotificationReminderInner) reminderInner,
                                    trigger);
                            break;

                        case DO:
                            success = m_doReminderManager.setReminderAsSnoozed((DoReminderInner) reminderInner, trigger);
                            break;

                        case REFERENCE:
                            success = m_referenceReminderManager.setReminderAsSnoozed((ReferenceReminderInner) reminderInner, trigger);
                            break;

                        default:
                            typeResult = new Result(ResultCode.GENERAL_ERROR, "Cannot snooze the specific reminder type");
                            break;
                    }

                    // The UPDATED changes carry no reminder and are sent before the new trigger is
                    // registered, so listeners have to look the reminder up themselves.
                    IMessage internalMessage = new MessageImpl<>(InnerMessageType.REMINDER_CHANGE, new ReminderChangeMsg(
                            ReminderChangeType.UPDATED, null));
                    m_internalMsgHandler.addMessage(internalMessage);

                    IMessage message = new MessageImpl<>(MessageType.REMINDER_CHANGE, new ReminderChangeMsg(ReminderChangeType.UPDATED,
                            null));
                    m_messenger.addMessage(message);

                    if (success || typeResult != null) {
                        result = m_triggersManager.addTrigger(trigger, LISTENER_ID);
                    } else {
                        result = new Result(ResultCode.GENERAL_ERROR, "Failed ending the reminder");
                    }
                }
            } else {
                result = new Result(ResultCode.GENERAL_ERROR, "Could not find the reminder");
            }
        }

        if (result.isSuccess()) {
            audit(reminderId, ReminderChangeType.UPDATED, true);
        }

        return result;
    }

    @Override
    public void onDestroy() {
        // Only the triggers manager is shut down; the reminder managers are not touched.
        m_triggersManager.onDestroy();
    }

    @Override
    public void onTrigger(Collection<ITrigger> triggers) {
        // Called by the triggers manager with fired triggers registered under LISTENER_ID.
        handleOnTriggerTriggeredOrOverdue(triggers, ReminderStatus.TRIGGERED);
    }

    @Override
    public void onTriggerOverdue(Collection<ITrigger> triggers) {
        // Same, for triggers that went overdue.
        handleOnTriggerTriggeredOrOverdue(triggers, ReminderStatus.OVERDUE);
    }

    /**
     * Handles reminders that are now "triggered"/"overdue", return information accordingly
     * @param status - status (triggered or overdue) to set the status as
     * @param triggers - triggers that must be listened to raise the event
     */
    public void handleOnTriggerTriggeredOrOverdue(Collection<ITrigger> triggers, ReminderStatus status) {
        // Moves the reminders that own the given triggers to triggered or overdue and announces
        // them. Any other status, a null status, or a null or empty trigger collection is ignored.
        MessageImpl message = null;

        if (triggers != null && !triggers.isEmpty() && status != null
                && (status == ReminderStatus.TRIGGERED || status == ReminderStatus.OVERDUE)) {
            m_logger.d(TAG, "handleOnTriggerTriggeredOrOverdue - triggers: " + triggers);

            Collection<IReminderInner> remindersOfTriggers = getRemindersOfTriggers(triggers);
            if (remindersOfTriggers != null && !remindersOfTriggers.isEmpty()) {

                // Next occurrences of recurrent series are added before the status change, which
                // also clears the recurrence id on each inner processed. The result is not
                // checked, and processing stops at the first failure, so later reminders get no
                // next occurrence.
                addNextRecurrentInstance(remindersOfTriggers);

                if (status == ReminderStatus.TRIGGERED) {
                    setRemindersAsTriggered(remindersOfTriggers);
                } else if (status == ReminderStatus.OVERDUE) {
                    setRemindersAsOverdue(remindersOfTriggers);
                }

                // Snapshots are taken after the status change; these are what listeners and the
                // audit receive.
                Collection allRemindersDataFromInner = getAllRemindersDataFromInner(remindersOfTriggers);

                m_logger.d(TAG, "handleOnTriggerTriggeredOrOverdue - reminders that were triggered: " + allRemindersDataFromInner);

                if (allRemindersDataFromInner != null) {
                    RemindersResult remindersResult = new RemindersResult(allRemindersDataFromInner);
                    MessageImpl internalMessage;

                    if (status == ReminderStatus.TRIGGERED) {
                        internalMessage = new MessageImpl<>(InnerMessageType.REMINDER_TRIGGERED, remindersResult);
                        message = new MessageImpl<>(MessageType.ON_REMINDERS_TRIGGERED, remindersResult);
                    } else if (status == ReminderStatus.OVERDUE) {
                        internalMessage = new MessageImpl<>(InnerMessageType.REMINDER_OVERDUE, remindersResult);
                        message = new MessageImpl<>(MessageType.ON_REMINDERS_OVERDUE, remindersResult);
                    } else {
                        internalMessage = null;
                    }

                    m_internalMsgHandler.addMessage(internalMessage);
                    m_messenger.addMessage(message);
                    // Each reminder gets its own UPDATED audit.
                    for (IReminder reminder : (Collection<IReminder>) allRemindersDataFromInner) {
                        audit(reminder.getId(), ReminderChangeType.UPDATED, false);
                    }
                }
            }
        }

    }

    private Result addNextRecurrentInstance(Collection<IReminderInner> reminders) {
        // Adds the next occurrence for each reminder in turn and stops at the first failure;
        // reminders after it are not processed. An empty collection gives SUCCESS.
        Result result = Result.SUCCESS;
        if (reminders != null) {
            Iterator<IReminderInner> iterator = reminders.iterator();
            while (iterator.hasNext()) {
                IReminderInner reminder = iterator.next();
                result = addNextRecurrentInstance(reminder);
                if (!result.isSuccess()) {
                    break;
                }
            }
        } else {
            result = new Result(ResultCode.GENERAL_NULL_ERROR, "Reminders cannot be null");
        }
        return result;
    }

    protected Result addNextRecurrentInstance(IReminderInner reminder) {
        // Moves a series on from the given stored occurrence to a new stored reminder for the next
        // occurrence. A reminder without a recurrence id is left as is and gives SUCCESS.
        // Otherwise the rule loses this occurrence, a reminder with a new id, the next trigger and
        // the updated rule is built, the recurrence manager is pointed at that id, and the new
        // reminder is stored and audited.
        Result result = Result.SUCCESS;
        if (reminder == null) {
            result = new Result(ResultCode.GENERAL_NULL_ERROR, "Reminder cannot be null");
            m_logger.e(TAG, "failed to create next recurrent reminder, inner reminder is null");
        } else {
            String recurrenceDetailsId = reminder.getRecurrenceDetailsId();
            if (recurrenceDetailsId != null) {
                //in case of time trigger:
                //for example t=100 is the first instance and t=600 is the second instance
                //if you trigger the first instance, at t=100 you will get a new trigger with t=600
                //if you trigger the first instance, at t=650 you will get a new trigger with t=1200
                ITrigger trigger = reminder.getTrigger();
                ITrigger nextTrigger;
                try {
                    nextTrigger = null;
                    if (trigger instanceof IRecurrableInstance) {
                        Long endTime = ((IRecurrableInstance) trigger).getRecurrenceInstanceEndTime();
                        if (endTime != null) {
                            long currentTimeMillis = m_timeUtil.getCurrentTimeMillis();
                            // The search starts at the later of the occurrence's end time and now,
                            // so occurrences already in the past are skipped. With an end time of
                            // 100 and now 650, from is 650; with now 50, from is 100.
                            long from = endTime >= currentTimeMillis ? endTime : currentTimeMillis;
                            nextTrigger = buildNextRecurrentTrigger(trigger, recurrenceDetailsId, from);
                        }
                    }

                    // No next trigger means the trigger is not recurrable, has no end time, or the
                    // rule yields no instance from that point; this gives GENERAL_NULL_ERROR,
                    // which removeReminder, endReminderInstance and updateActiveInstance treat as
                    // failure.
                    if (nextTrigger != null) {
                        // The rule is rebuilt as the stored rule minus this occurrence, and its
                        // public details go on the next reminder.
                        RecurrenceDetailsInner ruleInner = buildUpdatedRuleInner(getReminderDataFromInner(reminder));
                        IRecurrenceDetails recurrenceDetails = ruleInner.createRecurrenceDetails();
                        IReminder nextReminder = buildNextRecurrentReminder(getReminderDataFromInner(reminder), nextTrigger,
                                recurrenceDetails);
                        BaseReminderInner nextInner = convertToInnerReminder(nextReminder);
                        String nextRuleDetailsId = nextInner.getRecurrenceDetailsId();
                        // The recurrence manager is updated before the add; if the add then fails,
                        // the rule under the new reminder's details id is removed.
                        if (nextRuleDetailsId != null) {
                            m_recurrenceManager.updateRecurrentReminder(nextInner.getId(), nextRuleDetailsId);
                            m_recurrenceManager.updateRecurrenceRule(ruleInner, nextReminder);
                        }
                        result = addReminderInternal(nextInner);
                        if (result.isSuccess()) {
                            audit(nextInner.getId(), ReminderChangeType.ADDED, false);
                        } else {
                            m_logger.e(TAG, "failed to create next recurrent reminder for inner reminder id : " + reminder.getId()
                                    + "failed to add next reminder");
                            m_recurrenceManager.removeRecurrenceRule(nextRuleDetailsId);
                        }
                    } else {
                        result = new Result(ResultCode.GENERAL_NULL_ERROR, "Reminder trigger cannot be null");
                        m_logger.e(TAG, "failed to create next recurrent reminder for inner reminder id : " + reminder.getId()
                                + " next reminder trigger is null");
                    }
                } catch (ReminderBuildException | TriggerBuildException e) {
                    m_logger.e(TAG, "failed to create next recurrent reminder for inner reminder id : " + reminder.getId(), e);
                    result = new Result(ResultCode.GENERAL_EXCEPTION_WAS_THROWN, "Failed to build recurrent reminder");
                }

                // The given inner is detached from its series whether or not the next occurrence
                // was added.
                reminder.setRecurrenceDetailsId(null);
            }
        }
        return result;
    }

    /**
     * Stored rule for the reminder's series, with the reminder's own occurrence excluded.
     */
    protected RecurrenceDetailsInner buildUpdatedRuleInner(IReminder reminder) {
        RecurrenceDetailsInner ruleInner = m_recurrenceManager.getInnerRecurrenceRule(reminder.getRecurrenceDetails().getId());
        return RecurrenceUtils.removeRecurrentInstance(ruleInner, reminder);
    }

    /**
     * Copy of the reminder with a new id and the next trigger, carrying the given rule details.
     */
    protected IReminder buildNextRecurrentReminder(IReminder reminder, ITrigger nextTrigger, IRecurrenceDetails recurrenceDetails)
            throws ReminderBuildException {
        reminder = ReminderUtils.buildReminderWithNewId(reminder, nextTrigger);
        return ReminderUtils.updateRecurrentSeriesRule(reminder, (RecurrenceDetails) recurrenceDetails);
    }

    /**
     * Builds a trigger shaped like the given one for the instance the series' instance collection
     * returns for from; null when the rule has no instance collection or no such instance.
     */
    protected ITrigger buildNextRecurrentTrigger(ITrigger trigger, String recurrenceDetailsId, long from)
            throws TriggerBuildException {
        ITrigger nextTrigger;
        nextTrigger = null;
        RecurrenceInstancesCollection recurrenceInstances = m_recurrenceManager.getRecurrenceInstances(recurrenceDetailsId);
        if (recurrenceInstances != null) {
            RecurrenceInstance nextInstance = recurrenceInstances.getNextInstance(from);
            if (nextInstance != null) {
                nextTrigger = ReminderUtils.buildRecurrentTrigger(m_logger, trigger, nextInstance);
            }
        }
        return nextTrigger;
    }

    /**
     * Returns the reminders according to the triggers given
     * @param triggers - collection of {@link ITrigger}
     * @return the list of reminders for the triggers
     */
    private Collection<IReminderInner> getRemindersOfTriggers(Collection<ITrigger> triggers) {
        // Asks each per-kind manager for the reminders owning any of the triggers. The triggers
        // are copied into a new Vector, so the managers receive a collection separate from the
        // caller's.
        Collection<IReminderInner> collection = new ArrayList<>(triggers.size());

        Collection<ITrigger> triggerVector = new Vector<>();
        for (ITrigger trigger : triggers) {
            triggerVector.add(trigger);
        }

        Collection<DoReminderInner> doReminders = m_doReminderManager.getRemindersOfTriggers(triggerVector);
        if (doReminders != null) {
            collection.addAll(doReminders);
        }

        Collection<CallReminderInner> callReminders = m_callReminderManager.getRemindersOfTriggers(triggerVector);
        if (callReminders != null) {
            collection.addAll(callReminders);
        }

        Collection<NotificationReminderInner> notificationReminders = m_notificationReminderManager.getRemindersOfTriggers(triggerVector);
        if (notificationReminders != null) {
            collection.addAll(notificationReminders);
        }

        Collection<ReferenceReminderInner> referenceReminders = m_referenceReminderManager.getRemindersOfTriggers(triggerVector);
        if (referenceReminders != null) {
            collection.addAll(referenceReminders);
        }

        return collection;
    }

    /**
     * Sets the set of reminders given as triggered
     * @param reminders
     * @return {@link Result}
     */
    private Result setRemindersAsTriggered(Collection<IReminderInner> reminders) {
        // Marks each reminder triggered and stops at the first failure; an empty collection gives
        // SUCCESS because result stays null.
        Result result = null;
        if (reminders != null) {
            Iterator<IReminderInner> iterator = reminders.iterator();
            while (iterator.hasNext()) {
                IReminderInner reminder = iterator.next();
                result = setReminderAsTriggered(reminder);
                if (!result.isSuccess()) {
                    break;
                }
            }
        } else {
            result = new Result(ResultCode.GENERAL_NULL_ERROR, "Reminders cannot be null");
        }
        return result == null ? Result.SUCCESS : result;
    }

    /**
     * Sets the reminder given as triggered
     * @param inner
     * @return {@link Result}
     */
    Result setReminderAsTriggered(IReminderInner inner) {
        // A null inner, a null type, a kind outside the four, or a refusal by the per-kind manager
        // each give a failure result.
        Result result = Result.SUCCESS;
        if (inner != null) {
            ReminderType type = inner.getType();

            if (type != null) {
                boolean success = false;
                switch (type) {
                    case CALL:
                        success = m_callReminderManager.setReminderAsTriggered((CallReminderInner) inner);
                        break;

                    case NOTIFY:
                        success = m_notificationReminderManager.setReminderAsTriggered((NotificationReminderInner) inner);
                        break;

                    case DO:
                        success = m_doReminderManager.setReminderAsTriggered((DoReminderInner) inner);
                        break;

                    case REFERENCE:
                        success = m_referenceReminderManager.setReminderAsTriggered((ReferenceReminderInner) inner);
                        break;

                    default:
                        result = new Result(ResultCode.GENERAL_ERROR, "Cannot set status for the specific reminder type");
                        break;
                }
                if (!success) {
                    result = new Result(ResultCode.GENERAL_ERROR, "Failed setting status for the reminder");
                }
            } else {
                result = new Result(ResultCode.GENERAL_NULL_ERROR, "Reminder type cannot be null");
            }
        } else {
            result = new Result(ResultCode.GENERAL_NULL_ERROR, "Reminder cannot be null");
        }
        return result;
    }

    /**
     * Sets the set of reminders given as overdue
     * @param reminders
     * @return {@link Result}
     */
    private Result setRemindersAsOverdue(Collection<IReminderInner> reminders) {
        // Same as setRemindersAsTriggered, for the overdue status.
        Result result = null;
        if (reminders != null) {
            Iterator<IReminderInner> iterator = reminders.iterator();
            while (iterator.hasNext()) {
                IReminderInner reminder = iterator.next();
                result = setReminderAsOverdue(reminder);
                if (!result.isSuccess()) {
                    break;
                }
            }
        } else {
            result = new Result(ResultCode.GENERAL_NULL_ERROR, "Reminders cannot be null");
        }
        return result == null ? Result.SUCCESS : result;
    }

    /**
     * Sets the reminder given as overdue
     * @param inner
     * @return {@link Result}
     */
    Result setReminderAsOverdue(IReminderInner inner) {
        // Same rules as setReminderAsTriggered, for the overdue status.
        Result result = Result.SUCCESS;
        if (inner != null) {
            ReminderType type = inner.getType();

            if (type != null) {
                boolean success = false;
                switch (type) {
                    case CALL:
                        success = m_callReminderManager.setReminderAsOverdue((CallReminderInner) inner);
                        break;

                    case NOTIFY:
                        success = m_notificationReminderManager.setReminderAsOverdue((NotificationReminderInner) inner);
                        break;

                    case DO:
                        success = m_doReminderManager.setReminderAsOverdue((DoReminderInner) inner);
                        break;

                    case REFERENCE:
                        success = m_referenceReminderManager.setReminderAsOverdue((ReferenceReminderInner) inner);
                        break;

                    default:
                        result = new Result(ResultCode.GENERAL_ERROR, "Cannot set status for the specific reminder type");
                        break;
                }
                if (!success) {
                    result = new Result(ResultCode.GENERAL_ERROR, "Failed setting status for the reminder");
                }
            } else {
                result = new Result(ResultCode.GENERAL_NULL_ERROR, "Reminder type cannot be null");
            }
        } else {
            result = new Result(ResultCode.GENERAL_NULL_ERROR, "Reminder cannot be null");
        }
        return result;
    }

    /**
     * Exposes LISTENER_ID for debugging.
     */
    public String getListenerIdDebug() {
        return LISTENER_ID;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onReceive(IMessage msg) {
        // A tag change on a place and a place replacement are handled the same way: reminders
        // whose place trigger points at the old place are moved to the new place. Both places and
        // both place ids must be present. The work runs on a new thread, so onReceive returns
        // without waiting for it.
        if (msg.getType() == InnerMessageType.PLACE_UPDATED_TAG) {
            PlaceChangeTagMsg data = (PlaceChangeTagMsg) msg.getData();
            final TSOPlace oldPlace = data.getOldTsoPlace();
            final TSOPlace newPlace = data.getNewTsoPlace();

            if (oldPlace != null && newPlace != null && oldPlace.getPlaceId() != null && newPlace.getPlaceId() != null) {
                new Thread() {
                    @Override
                    public void run() {
                        handlePlaceUpdateMessage(oldPlace, newPlace);
                    }
                }.start();
            }
        }

        if (msg.getType() == InnerMessageType.PLACE_REPLACE) {
            PlaceReplaceMsg data = (PlaceReplaceMsg) msg.getData();
            final TSOPlace oldPlace = data.getOldTsoPlace();
            final TSOPlace newPlace = data.getNewTsoPlace();

            if (oldPlace != null && newPlace != null && oldPlace.getPlaceId() != null && newPlace.getPlaceId() != null) {
                new Thread() {
                    @Override
                    public void run() {
                        handlePlaceUpdateMessage(oldPlace, newPlace);
                    }
                }.start();
            }
        }

        // After a restore, each per-kind manager reloads its storage before any message is sent,
        // so listeners that react by reading reminders get the restored data. Then come an UPDATED
        // change with no reminder, the restore-finished internal message, and the external UPDATED
        // change.
        if (msg.getType() == InnerMessageType.DAO_RESTORED_FROM_BACKUP) {
            m_doReminderManager.reloadStorage();
            m_callReminderManager.reloadStorage();
            m_notificationReminderManager.reloadStorage();
            m_referenceReminderManager.reloadStorage();

            IMessage internalMessage = new MessageImpl<>(InnerMessageType.REMINDER_CHANGE, new ReminderChangeMsg(
                    ReminderChangeType.UPDATED, null));
            m_internalMsgHandler.addMessage(internalMessage);

            IMessage restoreReminderEndedMessage = new MessageImpl<>(
                    InnerMessageType.DAO_RESTORED_FROM_BACKUP_REMINDER_ENDED, null);
            m_internalMsgHandler.addMessage(restoreReminderEndedMessage);

            IMessage message = new MessageImpl<>(MessageType.REMINDER_CHANGE,
                    new ReminderChangeMsg(ReminderChangeType.UPDATED, null));
            m_messenger.addMessage(message);
        }
    }

    private synchronized void handlePlaceUpdateMessage(TSOPlace oldPlace, TSOPlace newPlace) {
        // Synchronized, so place updates running on separate threads take turns on this module.
        // Only ACTIVE stored reminders with a PLACE trigger on the old place id are rewritten:
        // each gets a trigger built for the new place and is updated through updateReminder with
        // this module as the source. A failed update is logged and the loop goes on; a build
        // failure throws RuntimeException and ends this thread's pass over the remaining
        // reminders.
        final ResultData<Collection<IReminder>> reminders = getReminders(EnumSet.of(ReminderStatus.ACTIVE));
        Collection<IReminder> data = reminders.getData();
        if (reminders.isSuccess()) {
            PlaceID oldPlaceId = oldPlace.getPlaceId();
            IReminder newReminder;
            for (IReminder reminder : data) {
                ITrigger trigger = reminder.getTrigger();

                if (trigger != null && trigger.getTriggerType() == TriggerType.PLACE) {
                    PlaceTrigger placeTrigger = (PlaceTrigger) trigger;
                    PlaceID placeId = placeTrigger.getPlaceId();

                    if (placeId != null && placeId.equals(oldPlaceId)) {
                        try {
                            trigger = createNewTriggerBasedPlace(trigger, newPlace);
                            newReminder = ReminderUtils.buildReminder(reminder, trigger);

                            Result result = updateReminder(newReminder, ChangeMessageSource.REMINDER_MANAGER);
                            if (!result.isSuccess()) {
                                m_logger.e(TAG, "failed to update reminder with new semantic place trigger " + reminder + " "
                                        + result);
                            }
                        } catch (ReminderBuildException e) {
                            m_logger.e(TAG, "failed to build new reminder from reminder " + reminder, e);
                            throw new RuntimeException(e);
                        }

                    }
                }
            }
        }
    }

    /**
     * Builds a place trigger for the given place with the original's place trigger type and time
     * range; returns null for anything but a PLACE trigger and turns a build failure into
     * RuntimeException.
     */
    private ITrigger createNewTriggerBasedPlace(ITrigger trigger, TSOPlace place) {
        try {
            ITrigger newTrigger = null;
            if (trigger != null && trigger.getTriggerType() == TriggerType.PLACE) {
                PlaceTrigger placeTrigger = (PlaceTrigger) trigger;
                newTrigger = new PlaceTrigger.PlaceTriggerBuilder(placeTrigger.getPlaceTriggerType(), place).setTimeRange(
                        placeTrigger.getTimeRange()).build();
            }
            return newTrigger;
        } catch (TriggerBuildException e) {
            m_logger.e(TAG, "failed to build new trigger from trigger " + trigger, e);
            throw new RuntimeException(e);
        }
    }
}
