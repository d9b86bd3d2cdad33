/*
 * Turns an ask received from another user into a local inbound copy whose parent id is the
 * incoming ask's id. newInbound dispatches on the ask's data type. Event asks get their location
 * remapped and a new event id. Reminder asks get the reminder rebuilt with a new id, a rebuilt
 * trigger and locally resolved contacts. Places pass through resolveInboundPlaces, which swaps the
 * receiver home/work placeholders for the local user's own places. Contacts pass through
 * resolveContact, which prefers an existing local contact that matches one of the phone numbers.
 * Build failures are logged and rethrown unchecked.
 */
package com.intel.wearable.platform.timeiq.ask;

import com.intel.wearable.platform.timeiq.api.ask.AskConstants;
import com.intel.wearable.platform.timeiq.api.ask.AskDataType;
import com.intel.wearable.platform.timeiq.api.ask.AskState;
import com.intel.wearable.platform.timeiq.api.ask.AskType;
import com.intel.wearable.platform.timeiq.api.ask.IAskInboundFactory;
import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.contact.PhoneNumber;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.contacts.IContactsModule;
import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.events.EventSource;
import com.intel.wearable.platform.timeiq.api.places.TSOPlaceBuilder;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.reminders.BaseReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderSource;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.callReminder.CallReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.notificationReminder.NotificationReminder;
import com.intel.wearable.platform.timeiq.api.triggers.BaseTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.mot.MotTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.uuid.UUIDGenerator;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class AskInboundFactory implements IAskInboundFactory{
    private static final String TAG = "AskInboundFactory";
    /**
     * The place repository supplies the local home and work places by semantic tag, and the
     * contacts module matches phone numbers to local contacts.
     */
    private final IPlaceRepoModule placeRepoModule;
    private final ITSOLogger logger;
    private final IContactsModule contactsModule;


    @SuppressWarnings("unused")
    public AskInboundFactory(){
        this(ClassFactory.getInstance());
    }

    @SuppressWarnings("unused")
    public AskInboundFactory(ClassFactory cf) {
        this(cf.resolve(IPlaceRepoModule.class), cf.resolve(ITSOLogger.class), cf.resolve(IContactsModule.class));
    }

    public AskInboundFactory(IPlaceRepoModule placeRepoModule, ITSOLogger logger, IContactsModule contactsModule) {
        this.placeRepoModule = placeRepoModule;
        this.logger = logger;
        this.contactsModule = contactsModule;
    }

    @Override
    public Ask newInbound(Ask ask, ContactInfo sender) {


        AskDataType askDataType = ask.getAskDataType();
        // The sender is resolved once, before branching, so both branches use the same resolved
        // contact; with no local match its id is "-123".
        ContactInfo resolvedSender = resolveSenderContact(sender);
        Ask inbound;
        if (askDataType == AskDataType.BE){
            AskBe beAsk = (AskBe) ask;
            BeEvent inboundEvent = resolveBeEvent(beAsk);
            // Event asks get their id from UUIDGenerator, auto-delete set to true, and the
            // incoming ask's id and asker nickname.
            inbound = new AskBe(inboundEvent, AskType.INBOUND, UUIDGenerator.getNewId(), ask.getTransport(), resolvedSender, AskState.NEW, true, ask.getId(),ask.getAskerNickname());
        }
        else if (askDataType == AskDataType.REMINDER){
            AskReminder askReminder = (AskReminder) ask;
            BaseReminder inboundReminder = resolveReminder(askReminder);
            processInboundSpecialTypes(askReminder);
            // Reminder asks get a random UUID instead, and the place extra data object is shared
            // by reference with the incoming ask rather than rebuilt.
            AskReminder res = new AskReminder(inboundReminder, AskType.INBOUND, UUID.randomUUID().toString(), ask.getTransport(), resolvedSender, AskState.NEW, true, ask.getId(),ask.getAskerNickname());
            res.setPlaceExtraData(askReminder.getPlaceExtraData());
            inbound = res;
        }
        else {
            // Any data type other than BE or REMINDER throws, so a new AskDataType constant needs
            // its own branch here.
            throw new UnsupportedOperationException("unsupported ask data type : " + askDataType);
        }
        return inbound;
    }

    /**
     * Maps the receiver home/work placeholders to the local home/work places (when known);
     * any other place loses its id and gets an unknown semantic tag.
     */
    private TSOPlace resolveInboundPlaces(TSOPlace input) {
        TSOPlace res;
        // When no local home (or, below, work) place is stored, or the lookup returns null, the
        // placeholder itself is kept, so the caller still gets a place.
        if (AskConstants.ASK_RECEIVER_HOME_PLACE.equals(input)){
            ResultData<TSOPlace> r = placeRepoModule.getPlaceBySemanticTag(SemanticTag.PLACE_SEMATIC_HOME);
            res =  (r != null && r.isSuccess() ? r.getData() : input);

        }
        else if (AskConstants.ASK_RECEIVER_WORK_PLACE.equals(input)){
            ResultData<TSOPlace> r = placeRepoModule.getPlaceBySemanticTag(SemanticTag.PLACE_SEMATIC_WORK);
            res =  (r != null && r.isSuccess() ? r.getData() : input);
        }
        else {
            res = new TSOPlaceBuilder(input).setPlaceId(null).setSemanticTag(SemanticTag.PLACE_SEMATIC_UNKOWN).build();
        }
        return res;
    }

    private void processInboundSpecialTypes(AskReminder input) {
    }

    /**
     * The trigger is built before the try block, so its TriggerBuildException is handled inside
     * resolveTrigger. Each case copies the reminder through its builder, resets the id, swaps in
     * the new trigger and marks the source as ASK.
     */
    private BaseReminder resolveReminder(AskReminder input) {
        BaseReminder res = null;
        IReminder reminder = input.getReminder();
        ReminderType reminderType = reminder.getReminderType();
        BaseTrigger inboundTrigger = resolveTrigger(input);
        try {
            switch (reminderType){
                case CALL:
                    CallReminder callReminder = (CallReminder) reminder;
                    // Call and notification reminders also have their contact remapped: an id of
                    // "-123" stays "-123" when there is no local match, and any other id falls
                    // back to "-456".
                    ContactInfo resolvedContactForCallReminders = resolveReminderContact(callReminder.getContactInfo());
                    res = new CallReminder.CallReminderBuilder(callReminder).resetId().setTrigger(inboundTrigger).setContactInfo(resolvedContactForCallReminders).setReminderSource(ReminderSource.ASK).build();
                    break;
                case NOTIFY:
                    NotificationReminder notificationReminder = (NotificationReminder) reminder;
                    ContactInfo resolvedContactForNotificationReminders = resolveReminderContact(notificationReminder.getContactInfo());
                    res = new NotificationReminder.NotificationReminderBuilder(notificationReminder).resetId().setTrigger(inboundTrigger).setContactInfo(resolvedContactForNotificationReminders).setReminderSource(ReminderSource.ASK).build();
                    break;
                case DO:
                    DoReminder doReminder = (DoReminder) reminder;
                    res = new DoReminder.DoReminderBuilder(doReminder).resetId().setTrigger(inboundTrigger).setReminderSource(ReminderSource.ASK).build();
                    break;
            }

        } catch (ReminderBuildException e) {
            // Build failures are logged with the reminder and wrapped in RuntimeException, so
            // newInbound fails unchecked and no inbound ask is made.
            logger.e(TAG,"failed to resolve reminder : " + reminder);
            throw new RuntimeException(e);

        }
        return res;
    }

    /**
     * Rebuilds the incoming reminder's trigger as a new local trigger; a reminder without a
     * trigger yields null.
     */
    private BaseTrigger resolveTrigger(AskReminder input) {
        BaseTrigger res = null;
        ITrigger inputTrigger = input.getReminder().getTrigger();
        if (inputTrigger != null){
            TriggerType triggerType = inputTrigger.getTriggerType();
            try {
                switch (triggerType){
                    case PLACE:

                        PlaceTrigger placeTrigger = (PlaceTrigger) inputTrigger;
                        // The place comes from the ask's placeExtraData (filled by the sender's
                        // AskFactory), not from the trigger's own place id; only the place trigger
                        // type and time range are copied from the trigger.
                        TSOPlace resolvedPlace = resolveInboundPlaces(input.getPlaceExtraData().getPlace());
                        res = new PlaceTrigger.PlaceTriggerBuilder(placeTrigger.getPlaceTriggerType(), resolvedPlace).setTimeRange(placeTrigger.getTimeRange()).build();
                        break;
                    case EXACT_TIME:
                    case PART_OF_DAY:
                    case LATER_TODAY:
                    case TIME_RANGE:
                    case AFTER_MEETING:
                    case WHEN_FREE:
                        // All six time-based types share the TimeTrigger copy builder, which is
                        // given a new id.
                        TimeTrigger timeTrigger = (TimeTrigger) inputTrigger;
                        res = new TimeTrigger.TimeTriggerBuilder(timeTrigger).generateNewId().build();
                        break;
                    case MOT:
                        MotTrigger motTrigger = (MotTrigger) inputTrigger;
                        // MOT and charge triggers are rebuilt from their type fields alone.
                        res = new MotTrigger.MotTriggerBuilder(motTrigger.getMotType(), motTrigger.getMotTransition()).build();
                        break;
                    case CHARGE:
                        ChargeTrigger chargeTrigger = (ChargeTrigger) inputTrigger;
                        res = new ChargeTrigger.ChargeTriggerBuilder(chargeTrigger.getChargeTriggerType()).build();
                        break;
                }

            } catch (TriggerBuildException e) {
                logger.e(TAG,"failed to create trigger from :" + inputTrigger,e);
                throw new RuntimeException(e);
            }
        }
        return res;
    }

    /**
     * Sender fallback id is always "-123".
     */
    private ContactInfo resolveSenderContact(ContactInfo contact) {
        return resolveContact(contact,"-123");
    }

    private ContactInfo resolveReminderContact(ContactInfo contact) {
        String id = ("-123".equals(contact.getId())) ? "-123" :  "-456";
        return resolveContact(contact, id);
    }

    /**
     * Builds a fallback contact with the given id and the default phone number, then walks the
     * phone numbers in order. The first number that has any local match returns that match's first
     * contact, replacing the fallback and its id. Example: numbers [A, B], where only B matches
     * local contacts [X, Y], gives X. With no numbers or no matches, the fallback is returned.
     */
    private ContactInfo resolveContact(ContactInfo contact, String id) {
        String preferredPhoneNumber = getDefaultPhoneNumber(contact);

        ContactInfo reminderContact = new ContactInfo(id, preferredPhoneNumber, null, preferredPhoneNumber); //reminder contact


        reminderContact.setPreferredPhoneNumber(preferredPhoneNumber);

        Collection<PhoneNumber> phoneNumbers = contact.getPhoneNumbers();
        if (phoneNumbers != null && !phoneNumbers.isEmpty()){
            for (PhoneNumber phoneNumber : phoneNumbers) {
                List<ContactInfo> res = contactsModule.getContactsByPhoneNumber(phoneNumber.getFullPhoneNumber());
                if (!res.isEmpty()){
                    reminderContact = res.get(0);
                    break;
                }
            }
        }
        return reminderContact;
    }

    /**
     * The preferred number wins. Otherwise the first number in the collection's iteration order is
     * used. Otherwise an error is logged and null is returned, leaving the fallback contact
     * without a phone number.
     */
    private String getDefaultPhoneNumber(ContactInfo contactInfo) {
        String preferredPhoneNumber = null;
        PhoneNumber phoneNumber = contactInfo.getPreferredPhoneNumber();
        if (phoneNumber != null){
            preferredPhoneNumber = phoneNumber.getFullPhoneNumber();
        }
        else if (contactInfo.getPhoneNumbers() != null && contactInfo.getPhoneNumbers().size() > 0){
            // The size check above guarantees index 0 exists in the array that toArray returns.
            preferredPhoneNumber = contactInfo.getPhoneNumbers().toArray(new PhoneNumber[1])[0].getFullPhoneNumber();
        }
        else {
            logger.e(TAG, "Trying to resolve contact without phone number => " + contactInfo.toString());
        }
        return preferredPhoneNumber;
    }

    /**
     * The location is remapped like any inbound place, the source is marked ASK and a new event id
     * is generated; the builder starts from the incoming event.
     */
    private BeEvent resolveBeEvent(AskBe ask) {
        TSOPlace location = resolveInboundPlaces(ask.getEvent().getLocation());
        return new BeEvent.BeEventBuilder(ask.getEvent()).location(location).eventSource(EventSource.ASK).id(BeEvent.BeEventBuilder.generateEventId()).build();
    }
}
