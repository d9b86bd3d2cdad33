/*
 * Takes push messages from the internal message engine, keeps those whose payload is a RemoteOp,
 * and applies each one to the local reminder, rich-note or be-event stores. onReceive filters by
 * message type and payload class, then hands the op to the executor. On that thread
 * processRemoteOp parses the op's JSON into a PossibleRemoteData with parseDataFromJson and passes
 * it through minimalValidityCheck. Only then does it switch on the op type and call the reminder
 * factory and reminders module, the rich-notes manager, or the be-event factory and events module.
 * The resulting Result is only logged and is not returned to the sender.
 */
package com.intel.wearable.platform.timeiq.remoteop;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.contacts.IContactsModule;
import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderEndReason;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.reminders.referenceReminder.ReferenceReminder;
import com.intel.wearable.platform.timeiq.api.reminders.referenceReminder.ReferenceReminderType;
import com.intel.wearable.platform.timeiq.api.usernote.IUserRichNotesManager;
import com.intel.wearable.platform.timeiq.api.usernote.UserRichNote;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.network.push.PushInternalMessage;
import com.intel.wearable.platform.timeiq.common.utils.SDKObjectPair;
import com.intel.wearable.platform.timeiq.events.IEventsEngineModule;
import com.intel.wearable.platform.timeiq.reminders.ChangeMessageSource;
import com.intel.wearable.platform.timeiq.reminders.IRemindersManagerModule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This component is responsible for receiving data from the cloud its parsing and sending to the appropriate components
 *
 */
public class RemoteOpManager implements IMessageListener
{
    /**
     * Log tag used for every debug, warning and error line written by this class.
     */
    private static final String TAG = "RemoteOpManager";

    /**
     * Builds IReminder objects, and reference-data/reminder pairs, from a parsed
     * RemoteReminderData.
     */
    private final RemoteReminderFactory remoteReminderFactory;
    private final RemoteBeEventFactory remoteBeEventFactory;
    private final IRemindersManagerModule remindersManagerModule;
    private final ITSOLogger logger;
    /**
     * Runs every remote op off the message engine's callback thread; processRemoteOp is called
     * only from tasks submitted here.
     */
    private final ExecutorService executorService;
    private final IEventsEngineModule eventsEngineModule;
    private final IJSONUtils jsonUtils;
    private final IContactsModule contactsModule;
    private final IUserRichNotesManager userRichNotesManager;

    /**
     * Resolves every collaborator from the shared ClassFactory singleton.
     */
    public RemoteOpManager()
    {
        this(ClassFactory.getInstance());
    }

    /**
     * Supplies a fresh single-thread executor, so remote ops submitted by onReceive run one at a
     * time in arrival order, and resolves the rest from the given factory.
     */
    public RemoteOpManager(ClassFactory cf)
    {
        this(Executors.newSingleThreadExecutor(),
                cf.resolve(ITSOLogger.class),
                cf.resolve(RemoteReminderFactory.class),
                cf.resolve(RemoteBeEventFactory.class),
                cf.resolve(IRemindersManagerModule.class),
                cf.resolve(IEventsEngineModule.class),
                cf.resolve(IJSONUtils.class),
                cf.resolve(IInternalMessageEngine.class),
                cf.resolve(IContactsModule.class),
                cf.resolve(IUserRichNotesManager.class));
    }

    /**
     * Takes all collaborators explicitly, so a caller can pass its own executor; the ordering
     * described for the default constructor holds only for a single-thread executor.
     */
    public RemoteOpManager(ExecutorService executor, ITSOLogger logger,
                           RemoteReminderFactory remoteReminderFactory,
                           RemoteBeEventFactory remoteBeEventFactory,
                           IRemindersManagerModule remindersManagerModule,
                           IEventsEngineModule eventsEngineModule,
                           IJSONUtils jsonUtils,
                           IInternalMessageEngine internalMessageEngine,
                           IContactsModule contactsModule,
                           IUserRichNotesManager userRichNotesManager)
    {
        this.executorService = executor;
        this.logger = logger;
        this.remoteReminderFactory = remoteReminderFactory;
        this.remoteBeEventFactory = remoteBeEventFactory;
        this.remindersManagerModule = remindersManagerModule;
        this.eventsEngineModule = eventsEngineModule;
        this.jsonUtils = jsonUtils;
        this.contactsModule = contactsModule;
        this.userRichNotesManager = userRichNotesManager;
        // Registration is the last step, so every field is already assigned when the engine can
        // start calling onReceive.
        internalMessageEngine.register(this);
    }

    /**
     * Called by the internal message engine; it does no parsing or validation itself and returns
     * once the op is queued.
     */
    @Override
    public void onReceive(IMessage message)
    {
        // Any message type other than PUSH_MESSAGE_RECEIVED is ignored.
        if (message.getType() == InnerMessageType.PUSH_MESSAGE_RECEIVED)
        {
            // The cast relies on PUSH_MESSAGE_RECEIVED messages carrying a PushInternalMessage
            // payload.
            PushInternalMessage pushInternalMessage = (PushInternalMessage) message.getData();
            final IMappable data = pushInternalMessage.getData();

            // Push payloads of any other IMappable class are dropped silently, without a log line.
            if (data instanceof RemoteOp)
            {
                //submit to SDK thread queue
                executorService.submit(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        // The cast is safe because the instanceof check ran before submission and
                        // data is final.
                        RemoteOp op = (RemoteOp)data;

                        logger.d(TAG, "received remote operation: " + op);
                        // The Result is logged and then discarded; a failed op is not retried.
                        Result result = processRemoteOp(op);
                        logger.d(TAG, "remote operation: " + op + " finished with status :" + result);

                    }
                });
            }
        }
    }


    /**
     * process remote operation according to op type
     *
     * @param op remote operation
     * @return Result
     */
    private Result processRemoteOp(RemoteOp op)
    {
        // The op type drives three switches: parsing here, validation in minimalValidityCheck, and
        // the dispatch below.
        RemoteOpType type = op.getType();
        // Stays GENERAL_ERROR when validation fails, when a factory returns null, or when a
        // delete-reference check finds no match. Any branch that calls a module replaces it with
        // that module's Result.
        Result result = new Result(ResultCode.GENERAL_ERROR, null);
        // Only one of the two data fields is filled, chosen by op type, so later code reads only
        // the field its type implies.
        PossibleRemoteData data = parseDataFromJson(op);
        // Validation comes first, so every branch below can dereference data.remoteReminderData or
        // data.remoteBeEventData without a null check.
        if(minimalValidityCheck(data, type))
        {
            switch (type)
            {
                // Do and call reminders share one path; their difference was already checked
                // against reminderType in minimalValidityCheck.
                case ADD_DO_REMINDER:
                case ADD_CALL_REMINDER:
                {
                    // A null reminder means the factory could not build one from the fields. The
                    // error is logged and the Result stays GENERAL_ERROR.
                    IReminder reminder = remoteReminderFactory.createReminder(data.remoteReminderData);
                    if(reminder != null)
                    {
                        result = remindersManagerModule.addReminder(reminder);
                    }
                    else
                    {
                        logger.e(TAG, "failed to create reminder from remote op data: " + op.getData());
                    }
                    break;
                }

                // A reference reminder is stored together with the object it refers to, built from
                // the same remote data.
                case ADD_REFERENCE_REMINDER:
                {

                    // The factory returns both objects at once: first the referenced data, second
                    // the reminder. Either half may be null.
                    SDKObjectPair<IMappable, IReminder> objectReminderPair = remoteReminderFactory.createReferenceDataPair(data.remoteReminderData);

                    IMappable reminderDataReferenced = objectReminderPair.getFirst();
                    IReminder reminder = objectReminderPair.getSecond();
                    // Both halves must exist. Storing a reminder without its referenced object, or
                    // the reverse, is never attempted.
                    if (reminderDataReferenced !=null && reminder !=null)
                    {

                        //we have successfully created reminder and a it reference data from the remote data.
                        ReferenceReminderType referenceType = data.remoteReminderData.getReferenceType();
                        // The cast matches RemoteReminderData.initObjectFromMap, which builds
                        // dataReferenced as a UserRichNote only when referenceType is NOTE.
                        if (referenceType == ReferenceReminderType.NOTE)
                        {
                            UserRichNote note = (UserRichNote) reminderDataReferenced;
                            result = userRichNotesManager.add(note);
                        }

                        // The note is written before the reminder, so a failed note write means
                        // the reminder is never added.
                        if (result.isSuccess())
                            result = remindersManagerModule.addReminder(reminder);
                    }

                    else
                    {
                        logger.e(TAG, "failed to create reminder from remote op data: " + op.getData());
                    }

                    break;

                }

                // Updates carry the existing id (checked in minimalValidityCheck). The rebuilt
                // reminder replaces the stored one.
                case UPDATE_DO_REMINDER:
                case UPDATE_CALL_REMINDER:
                {
                    IReminder reminder = remoteReminderFactory.createReminder(data.remoteReminderData);
                    if(reminder != null)
                    {
                        // The change is tagged REMOTE_OP_MANAGER, so the reminders module can tell
                        // this update came from a remote op.
                        result = remindersManagerModule.updateReminder(reminder, ChangeMessageSource.REMOTE_OP_MANAGER);
                    }
                    else
                    {
                        logger.e(TAG, "failed to update reminder from remote op data: " + op.getData());
                    }
                    break;
                }

                // Same order as the add case: the referenced note is updated first, and the
                // reminder only after that succeeds.
                case UPDATE_REFERENCE_REMINDER:
                {

                    SDKObjectPair<IMappable, IReminder> objectReminderPair = remoteReminderFactory.createReferenceDataPair(data.remoteReminderData);

                    IMappable reminderDataReferenced = objectReminderPair.getFirst();
                    IReminder reminder = objectReminderPair.getSecond();
                    if (reminderDataReferenced !=null && reminder !=null)
                    {

                        //we have successfully created reminder and a it reference data from the remote data.
                        ReferenceReminderType referenceType = data.remoteReminderData.getReferenceType();
                        if (referenceType == ReferenceReminderType.NOTE)
                        {
                            UserRichNote note = (UserRichNote) reminderDataReferenced;
                            result = userRichNotesManager.update(note);
                        }

                        // A failed note update stops the reminder update, so the reminder is not
                        // changed to point at stale note data.
                        if (result.isSuccess())
                            result = remindersManagerModule.updateReminder(reminder, ChangeMessageSource.REMOTE_OP_MANAGER);

                    }

                    else
                    {
                        logger.e(TAG, "failed to create reminder from remote op data: " + op.getData());
                    }

                    break;

                }

                // Deletion needs only the id; minimalValidityCheck has already required that it is
                // non-null and that the type matches.
                case DELETE_DO_REMINDER:
                case DELETE_CALL_REMINDER:
                {
                    // No lookup is done here, so a missing reminder is reported only through the
                    // Result of removeReminder.
                    String reminderId = data.remoteReminderData.getId();
                    result = remindersManagerModule.removeReminder(reminderId, "remote operation remove");
                    break;
                }

                // The stored reminder is looked up again and compared before anything is deleted,
                // so a reference that does not match removes nothing.
                case DELETE_REFERENCE_REMINDER:
                {
                    RemoteReminderData rData = data.remoteReminderData;
                    String reminderId = rData.getId();
                    ReferenceReminderType referenceType = rData.getReferenceType();
                    String referenceId = rData.getReferenceId();

                    // Repeats the lookup already done in minimalValidityCheck, so the branches
                    // below run against the reminder as it is stored right now.
                    ResultData<IReminder> reminderResultData = remindersManagerModule.getReminder(reminderId);
                    if (reminderResultData.isSuccess())
                    {
                        IReminder savedReminder = reminderResultData.getData();

                        // Only a stored REFERENCE reminder can be deleted through this op type.
                        // Any other type leaves result at GENERAL_ERROR.
                        if (savedReminder.getReminderType() == ReminderType.REFERENCE)
                        {
                            ReferenceReminder referenceReminder = (ReferenceReminder)savedReminder;
                            String savedReferenceId = referenceReminder.getReference();

                            // The remote referenceId must equal the one saved on the reminder.
                            // With remote "n1" and saved "n2", nothing is deleted.
                            if (referenceId.equals(savedReferenceId))
                            {
                                if (referenceType == ReferenceReminderType.NOTE)
                                {
                                    result = userRichNotesManager.delete(referenceId);
                                }

                                // The note is deleted first. The reminder is removed only if that
                                // succeeds, so a failure keeps the reminder.
                                if (result.isSuccess())
                                    result = remindersManagerModule.removeReminder(reminderId, "remote operation remove");
                            }
                        }
                    }

                    break;
                }

                // Ending marks the reminder with ReminderEndReason.DONE instead of removing it;
                // only a non-null id is required.
                case END_REMINDER:
                {
                    String id = data.remoteReminderData.getId();
                    result = remindersManagerModule.endReminder(id, ReminderEndReason.DONE);
                    break;
                }
                // Be events follow the reminder pattern: the factory builds the event, and a null
                // result is logged as an error.
                case ADD_BE:
                {
                    BeEvent event = remoteBeEventFactory.createEvent(data.remoteBeEventData);
                    if(event != null)
                    {
                        result = eventsEngineModule.addEvent(event);
                    }
                    else
                    {
                        logger.e(TAG, "failed to create event from remote op data: " + op.getData());
                    }
                    break;
                }
                case UPDATE_BE:
                {
                    BeEvent event = remoteBeEventFactory.createEvent(data.remoteBeEventData);
                    if(event != null)
                    {
                        result = eventsEngineModule.updateEvent(event);
                    }
                    else
                    {
                        logger.e(TAG, "failed to update event from remote op data: " + op.getData());
                    }
                    break;
                }
                // Delete needs only the event id, not a full event.
                case DELETE_BE:
                {
                    String id = data.remoteBeEventData.getId();
                    // minimalValidityCheck has already required a non-null id for DELETE_BE, so
                    // the else branch is a second guard.
                    if (id != null)
                    {
                        result = eventsEngineModule.deleteEvent(id);
                    }
                    else
                    {
                        logger.e(TAG, "missing id field in remote op data: " + op.getData());
                    }
                    break;
                }
                // minimalValidityCheck returns false for any type it has no case for. This throw
                // is reached only when a type passes that check but has no case here.
                default:
                {
                    throw new RuntimeException("unsupported remote operation :" + type );
                }
            }
        }
        else
        {
            // Any failed parse or rule check ends here. The raw JSON is logged and GENERAL_ERROR
            // is returned.
            logger.e(TAG, "failed to parse remote op data: " + op.getData());
        }
        return result;
    }


    /**
     * validate primary fields which are used to invoke the wanted operation
     *
     * @param remoteData A data class representing all possible data in the remote op
     * @param type remote op type
     * @return  true if valid, false otherwise
     */
    private boolean minimalValidityCheck(PossibleRemoteData remoteData, RemoteOpType type)
    {
        // Checks only the fields that select and address the operation; it does not check the
        // content of the reminder or event.
        boolean validity = true;
        // Empty data, such as an unhandled op type or JSON that parsed to null, is invalid for
        // every type.
        if (remoteData.hasData())
        {

            // These stay null when the relevant data object is absent, so the null-id rules below
            // also apply to missing data.
            ReminderType reminderType = null;
            String reminderId = null;
            String eventId = null;

            RemoteReminderData remoteReminderData = remoteData.remoteReminderData;
            RemoteBeEventData remoteBeEventData = remoteData.remoteBeEventData;

            if (remoteReminderData != null)
            {
                reminderType = remoteReminderData.getReminderType();
                reminderId = remoteReminderData.getId();
            }

            if (remoteBeEventData != null)
            {
                eventId = remoteBeEventData.getId();
            }
            boolean validFields;
            switch (type)
            {
                // An add must carry no id and an update or delete must carry one. For example,
                // ADD_DO_REMINDER with type DO and no id is valid, but the same op with id "r1"
                // fails.
                case ADD_DO_REMINDER:
                {
                    validity =  (reminderId == null && reminderType == ReminderType.DO);
                    break;
                }
                case UPDATE_DO_REMINDER:
                case DELETE_DO_REMINDER:
                {
                    validity =  (reminderId != null && reminderType == ReminderType.DO);
                    break;
                }
                case ADD_CALL_REMINDER:
                {
                    validity = (reminderId == null && reminderType == ReminderType.CALL);
                    break;
                }
                case UPDATE_CALL_REMINDER:
                case DELETE_CALL_REMINDER:
                {
                    validity = (reminderId != null && reminderType == ReminderType.CALL);
                    break;
                }
                // A new reference reminder needs a referenceType and the referenced object, and no
                // referenceId yet. dataReferenced is non-null only for NOTE, so any other
                // reference type fails here.
                case ADD_REFERENCE_REMINDER:
                {
                    validity = (reminderId ==null && reminderType == ReminderType.REFERENCE);
                    validity = validity && remoteReminderData.getReferenceType() != null;
                    validity = validity && remoteReminderData.getReferenceId() == null;
                    validity = validity && remoteReminderData.getDataReferenced()!=null;
                    break;
                }

                // The field checks are done first, so the store lookup runs only for a well-formed
                // request.
                case UPDATE_REFERENCE_REMINDER:
                {
                    validFields = (reminderId != null && reminderType == ReminderType.REFERENCE);
                    validFields = validFields && (remoteReminderData.getDataReferenced() != null);
                    validFields = validFields && (remoteReminderData.getReferenceType() != null);
                    validFields = validFields && (remoteReminderData.getReferenceId() != null);

                    if (validFields)
                    {
                        // On a failed lookup savedReminder may be absent; the && on the next line
                        // skips getReminderType in that case.
                        ResultData<IReminder> reminderResultData = remindersManagerModule.getReminder(reminderId);
                        IReminder savedReminder = reminderResultData.getData();

                        // The stored reminder must exist and be a REFERENCE reminder, and the cast
                        // on the following line is reached only when this holds.
                        validity = (reminderResultData.isSuccess() && (savedReminder.getReminderType() == ReminderType.REFERENCE ));
                        validity = validity && (remoteReminderData.getReferenceId().equals(((ReferenceReminder)savedReminder).getReference()));

                        // For notes, the incoming note's own id must equal the referenceId. A note
                        // with id "n1" sent under referenceId "n2" is rejected.
                        if (validity && (remoteReminderData.getReferenceType() == ReferenceReminderType.NOTE))
                        {
                            UserRichNote userRichNote = (UserRichNote)remoteReminderData.getDataReferenced();
                            Boolean idsEqual = remoteReminderData.getReferenceId().equals(userRichNote.getId());
                            validity = validity && idsEqual;

                        }
                    }
                    else
                    {
                        validity = validFields;
                    }

                    break;
                }


                // Same existence, type and referenceId checks as for update, but no referenced
                // object is needed to delete.
                case DELETE_REFERENCE_REMINDER:
                {
                    validFields =  (reminderId != null && reminderType == ReminderType.REFERENCE);
                    validFields = validFields &&  (remoteReminderData.getReferenceType() != null);
                    validFields = validFields &&  (remoteReminderData.getReferenceId() != null);

                    if (validFields)
                    {
                        ResultData<IReminder> reminderResultData = remindersManagerModule.getReminder(reminderId);
                        IReminder savedReminder = reminderResultData.getData();

                        // Short-circuiting keeps getReminderType and the cast from running when
                        // the lookup failed.
                        validFields = (reminderResultData.isSuccess() && (savedReminder.getReminderType() == ReminderType.REFERENCE ));

                        validFields = validFields && (remoteReminderData.getReferenceId().equals(((ReferenceReminder)savedReminder).getReference()));
                    }

                    validity = validFields;

                    break;
                }

                // Ending a reminder checks only that an id is present, not the reminder type.
                case END_REMINDER:
                {
                    validity = (reminderId != null);
                    break;
                }

                // A new be event must arrive without an id, mirroring the reminder add rule.
                case ADD_BE:
                {
                    validity = (eventId == null);
                    break;
                }

                case UPDATE_BE:
                case DELETE_BE:
                {
                    validity = eventId != null;
                    break;
                }
                // Types with no rule are rejected. This is what keeps the throw in processRemoteOp
                // from being reached.
                default:
                {
                    validity = false;
                }
            }
        }
        else
        {
            validity = false;
        }
        // Logs the whole parsed object, so the warning shows which field broke the rule.
        if(!validity)
        {
            logger.w(TAG, "invalid remote data: " + remoteData);
        }

        return validity;
    }


    /**
     * De serialize json from cloud to an object
     *
     * @param remoteOp input
     * @return A data class which can possibly hold all possible data types which can be sent from the cloud
     */
    private PossibleRemoteData  parseDataFromJson(RemoteOp remoteOp)
    {
        // Returned even when remoteOp is null, so callers always get an object and can rely on
        // hasData() to detect missing data.
        PossibleRemoteData data = new PossibleRemoteData();
        if(remoteOp != null)
        {
            RemoteOpType type = remoteOp.getType();
            // The op type alone decides which class the JSON is read into; the JSON itself does
            // not name its shape.
            switch (type)
            {
                //data for all reminder related op types
                case ADD_DO_REMINDER:
                case ADD_CALL_REMINDER:
                case ADD_REFERENCE_REMINDER:
                case UPDATE_DO_REMINDER:
                case UPDATE_CALL_REMINDER:
                case UPDATE_REFERENCE_REMINDER:
                case DELETE_DO_REMINDER:
                case DELETE_CALL_REMINDER:
                case DELETE_REFERENCE_REMINDER:
                case END_REMINDER:
                {
                    // Every reminder op, including delete and end, parses the full
                    // RemoteReminderData even when only the id is used.
                    data.remoteReminderData = jsonUtils.fromJson(remoteOp.getData(), RemoteReminderData.class);
                    break;
                }
                //data for all be related op types
                case ADD_BE:
                case UPDATE_BE:
                case DELETE_BE:
                {
                    // Be-event ops read into RemoteBeEventData. The reminder field stays null, so
                    // hasData depends only on this result.
                    data.remoteBeEventData = jsonUtils.fromJson(remoteOp.getData(), RemoteBeEventData.class);
                    break;
                }
                // An unlisted type leaves both fields null, and minimalValidityCheck then rejects
                // it.
                default:
                {
                   break;
                }
            }
        }
        return data;
    }

    /**
     * A data class which can possibly hold all possible data types which can be sent from the cloud
     * each data class is represented as a specific object.
     *
     */
    private class PossibleRemoteData
    {
        /**
         * Filled only for reminder op types; null for be-event types.
         */
        RemoteReminderData remoteReminderData;
        RemoteBeEventData remoteBeEventData;

        /**
         * True if either field was parsed. minimalValidityCheck rejects everything else before
         * looking at the op type.
         */
        boolean hasData()
        {
            return remoteReminderData != null ||
                remoteBeEventData != null;
        }
    }
}
