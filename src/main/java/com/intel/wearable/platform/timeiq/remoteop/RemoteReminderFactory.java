/*
 * Turns remote reminder descriptions into built reminder objects. createReminder first builds the
 * trigger from the nested trigger data through createTrigger, then picks a reminder builder by
 * reminder type. Call reminders also need a contact, which resolveContactInfo looks up through the
 * contacts module by name and filters with matches. createReferenceDataPair rebuilds a referenced
 * rich note, copies the reminder data through its map form with the note's ID as reference ID, and
 * hands that copy to createReminder. Build failures are logged as warnings and give a null
 * reminder rather than an exception.
 */
package com.intel.wearable.platform.timeiq.remoteop;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.contact.PhoneNumber;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.contacts.IContactsModule;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.callReminder.CallReminder;
import com.intel.wearable.platform.timeiq.api.reminders.referenceReminder.ReferenceReminder;
import com.intel.wearable.platform.timeiq.api.reminders.referenceReminder.ReferenceReminderType;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.mot.MotTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.api.usernote.UserRichNote;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.SDKObjectPair;
import com.intel.wearable.platform.timeiq.contacts.ContactProto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RemoteReminderFactory {

    private static final String TAG = "RemoteReminderFactory";
    /**
     * Used only to look up contacts for CALL reminders.
     */
    private final IContactsModule contactsModule;
    private final ITSOLogger logger;


    public RemoteReminderFactory() {
        // Resolves both dependencies from the shared ClassFactory instance.
        this(ClassFactory.getInstance());
    }


    public RemoteReminderFactory(ClassFactory classFactory) {
        // Both dependencies come from the given factory's resolve calls.
        this(classFactory.resolve(IContactsModule.class), classFactory.resolve(ITSOLogger.class));
    }

    public RemoteReminderFactory(IContactsModule contactsModule, ITSOLogger logger) {
        this.contactsModule = contactsModule;
        this.logger = logger;
    }

    /**
     * @return null if the action can't be performed
     */
    public IReminder createReminder(RemoteReminderData reminderData) {
        IReminder res = null;
        try {
            if (reminderData != null) {
                // The trigger is built before the type switch, so a TriggerBuildException skips
                // every reminder builder and leaves res null; null trigger data yields a null
                // trigger that is passed on to the builder as is.
                ITrigger trigger = createTrigger(reminderData.getTriggerData());
                switch (reminderData.getReminderType()) {

                    case DO:
                        // Create do reminder
                        DoReminder.DoReminderBuilder doBuilder = new DoReminder.DoReminderBuilder(trigger, reminderData.getDoAction());
                        // The ID is set only when the remote data carries one; otherwise the
                        // builder keeps whatever ID it would use by default.
                        if (reminderData.getId() != null) {
                            doBuilder.setId(reminderData.getId());
                        }
                        res = doBuilder.setNote(reminderData.getNote())
                                .setTag(reminderData.getTag())
                                .setNotificationAsAlarm(reminderData.isNotificationAsAlarm())
                                .build();
                        break;
                    case CALL:
                        // Create Call
                        ContactInfo contactInfo = resolveContactInfo(reminderData.getContact());
                        if (contactInfo != null) {
                            CallReminder.CallReminderBuilder callBuilder = new CallReminder.CallReminderBuilder(trigger, contactInfo);
                            if (reminderData.getId() != null) {
                                callBuilder.setId(reminderData.getId());
                            }
                            res = callBuilder.setNote(reminderData.getNote())
                                    .setTag(reminderData.getTag())
                                    .setNotificationAsAlarm(reminderData.isNotificationAsAlarm())
                                    .build();
                        } else {
                            // An unmatched contact is not an exception: res stays null and only a
                            // warning is logged.
                            logger.w(TAG, "could not resolve contact info for: " + reminderData.getContact());
                        }
                        break;
                    case NOTIFY:
                        // NOTIFY reminders are never created remotely; the method returns null for
                        // them.
                        logger.e(TAG, "got remote operation for unsupported reminder type : NOTIFY");
                        break;
                    case REFERENCE:
                        // Create reference
                        ReferenceReminder.ReferenceReminderBuilder refReminderBuilder = new ReferenceReminder.ReferenceReminderBuilder(trigger, reminderData.getReferenceId(), reminderData.getReferenceType())
                                .setNotificationAsAlarm(reminderData.isNotificationAsAlarm());
                        if (reminderData.getId() != null) {
                            refReminderBuilder.setId(reminderData.getId());
                        }
                        res = refReminderBuilder
                                .build();
                        break;
                }
            }
        } catch (TriggerBuildException | ReminderBuildException e) {
            this.logger.w(TAG, "error building remote reminder: " + reminderData, e);
        }
        return res;
    }

    /**
     * Returns a pair of (rebuilt note, reminder); the pair itself is never null, but either
     * element may be null. Only the NOTE reference type produces anything, since only that branch
     * sets the reference ID.
     */
    public SDKObjectPair<IMappable, IReminder> createReferenceDataPair(RemoteReminderData reminderData) {

        IReminder reminder = null;
        IMappable dataToReference = null;
        UserRichNote userRichNote = null;
        if (reminderData != null) {
            ReferenceReminderType reminderType = reminderData.getReferenceType();
            dataToReference = reminderData.getDataReferenced();
            if (dataToReference != null) {
                // Stays null unless the reference type is NOTE, which makes the check below fail
                // for every other type.
                String UNKNOWN_ID = null;
                if (reminderType == ReferenceReminderType.NOTE) {
                    // Create note
                    UserRichNote userRichNoteToConvert = ((UserRichNote) dataToReference);
                    if (userRichNoteToConvert.getId() == null) {
                        // A note without an ID is rebuilt from its name, tag and items only, so
                        // the new note's ID is whatever the builder assigns.
                        userRichNote = new UserRichNote.UserRichNoteBuilder()
                                .name(userRichNoteToConvert.getName())
                                .tag(userRichNoteToConvert.getTag())
                                .addItems(userRichNoteToConvert.getItems())
                                .build();
                    } else {
                        // this call will reuse the ID in this note, since all ID will be preserved
                        userRichNote = new UserRichNote.UserRichNoteBuilder(userRichNoteToConvert).build();
                    }
                    // The rebuilt note's ID becomes the reference ID, so the reminder points at
                    // the note returned in the pair.
                    UNKNOWN_ID = userRichNote.getId();
                }
                if (reminderType != null && UNKNOWN_ID != null && userRichNote != null) {
                    RemoteReminderData newReminderData = new RemoteReminderData();
                    try {
                        // Copying through the map form gives a separate object, so the reference
                        // fields set below do not touch the caller's reminderData.
                        newReminderData.initObjectFromMap(reminderData.objectToMap());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    newReminderData.setReferenceId(UNKNOWN_ID);
                    newReminderData.setDataReferenced(userRichNote);
                    // createReminder may return null, giving a pair with a note but no reminder.
                    reminder = createReminder(newReminderData);
                }
            } else {
                logger.w(TAG, "got null reference reminder without referenced data");
            }
        } else {
            logger.w(TAG, "got null remote reminder data");
        }

        return new SDKObjectPair<IMappable, IReminder>(userRichNote, reminder);
    }

    /**
     * Returns the first stored contact with the same name that passes matches, in the order the
     * contacts module lists them; a null proto or no match gives null.
     */
    private ContactInfo resolveContactInfo(ContactProto contactProto) {
        if (contactProto != null) {
            List<ContactInfo> infos = contactsModule.getContactsByName(contactProto.getName());
            List<ContactInfo> resolvedContactInfos = new ArrayList<>();
            for (ContactInfo contactInfo : infos) {
                if (matches(contactInfo, contactProto)) {
                    resolvedContactInfos.add(contactInfo);
                }
            }
            // All candidates are filtered before the first is taken, so later matches are dropped
            // silently.
            if (resolvedContactInfos.size() > 0) {
                return resolvedContactInfos.get(0);
            }
        }

        return null;
    }

    /**
     * Names must be equal exactly (case-sensitive). Then any one of the contact's clean phone
     * numbers found in the proto's phones is enough. Example: contact phones [A, B] and proto
     * phones [B] match at B. Null proto phones accept any contact with at least one phone, while a
     * contact whose phone collection is null or empty never matches.
     */
    private boolean matches(ContactInfo contactInfo, ContactProto contactProto) {

        String name = contactInfo.getName();
        if (name != null && name.equals(contactProto.getName())) {
            Collection<PhoneNumber> phoneNumbers = contactInfo.getPhoneNumbers();
            List<String> protoPhones = contactProto.getPhones();
            if (phoneNumbers != null) {

                for (PhoneNumber phoneNumber : phoneNumbers) {

                    if ((protoPhones == null)
                            || protoPhones.contains(phoneNumber.getCleanPhoneNumber())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Null trigger data, or a trigger type with no case below, yields a null trigger.
     */
    private ITrigger createTrigger(RemoteTriggerData triggerData) throws TriggerBuildException {
        ITrigger trigger = null;
        if (triggerData != null) {
            switch (triggerData.getTriggerType()) {
                // These two types need only the type and the baseline time.
                case WHEN_FREE:
                case LATER_TODAY:
                    trigger = new TimeTrigger.TimeTriggerBuilder(triggerData.getTriggerType(), triggerData.getBaseLineTime()).build();
                    break;
                // Range-based types take the time range and pair the baseline time with the range
                // type.
                case PART_OF_DAY:
                case TIME_RANGE:
                case AFTER_MEETING:
                    TimeTrigger.TimeTriggerBuilder timeTriggerBuilder = new TimeTrigger.TimeTriggerBuilder(triggerData.getTriggerType())
                            .setTimeRange(triggerData.getTimeRange())
                            .setTimeRangeType(triggerData.getBaseLineTime(), triggerData.getTimeRangeType());
                    trigger = timeTriggerBuilder.build();
                    break;
                case EXACT_TIME:

                    // Reuses the builder variable declared in the previous case; EXACT_TIME is
                    // built from the trigger time, and the due date is added only when present.
                    timeTriggerBuilder = new TimeTrigger.TimeTriggerBuilder(triggerData.getTriggerTime());
                    if (triggerData.getDueDate() != null) {
                        timeTriggerBuilder.setDueDate(triggerData.getDueDate());
                    }
                    trigger = timeTriggerBuilder.build();
                    break;
                case MOT:
                    // Motion triggers need the motion type and the transition.
                    MotTrigger.MotTriggerBuilder motTriggerBuilder = new MotTrigger.MotTriggerBuilder(triggerData.getMotType(), triggerData.getMotTransition());
                    trigger = motTriggerBuilder.build();

                    break;
                case PLACE:
                    // Place triggers are built from the place trigger type, the place ID and the
                    // time range.
                    PlaceTrigger.PlaceTriggerBuilder placeTriggerBuilder = new PlaceTrigger.PlaceTriggerBuilder(triggerData.getPlaceTriggerType(), triggerData.getPlaceID())
                            .setTimeRange(triggerData.getTimeRange());
                    trigger = placeTriggerBuilder.build();
                    break;

                case CHARGE:
                    // Charge triggers need only the charge trigger type.
                    ChargeTrigger.ChargeTriggerBuilder chargeTriggerBuilder = new ChargeTrigger.ChargeTriggerBuilder(triggerData.getChargeTriggerType());
                    trigger = chargeTriggerBuilder.build();
                    break;

            }
        }
        return trigger;
    }
}
