/*
 * Turns intent extraction results from text messages into reminders. createReminder reads the
 * message and its response, sends CALL or DO intents to a private handler, and wraps the result
 * with a status, the message direction and the contact for the message's other side. Each handler
 * builds a trigger through a shared TriggersFactory and resolves contacts through the contacts
 * module. Each handler returns a status paired with a reminder that may be null, so a failed
 * extraction still yields a result that says why. Phone numbers with no matching contact get a
 * placeholder contact named by the number.
 */
package com.intel.wearable.platform.timeiq.intentextraction;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.contacts.IContactsModule;
import com.intel.wearable.platform.timeiq.api.intentextraction.IntentExtractedReminder;
import com.intel.wearable.platform.timeiq.api.intentextraction.IntentExtractedReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.BaseReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderSource;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.callReminder.CallReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.notificationReminder.NotificationReminder;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.DoBeActionType;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.EventTrigger;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.IMMessageDirection;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.IntentType;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.SmsIntent;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.What;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.When;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.Where;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.Who;
import com.intel.wearable.platform.timeiq.common.textmessage.dataobj.IntentExtractedData;
import com.intel.wearable.platform.timeiq.common.utils.SDKObjectPair;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.protocol.response.CallReminderResponseBody;
import com.intel.wearable.platform.timeiq.protocol.response.DoReminderResponseBody;
import com.intel.wearable.platform.timeiq.protocol.response.IntentReminderResponse;
import com.intel.wearable.platform.timeiq.triggers.TriggersFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IntentExtractionFactory {

	private static final String TAG 												= "IntentExtractionFactory";
	
	/**
	 * Built in the constructor from the time, place and timeline services; every trigger made by
	 * this class comes from it.
	 */
	private final TriggersFactory 													triggersFactory;
	private final IContactsModule 													contactsModule;
	
	/**
	 * Resolves each dependency from the ClassFactory container in the order the full constructor
	 * takes them.
	 */
	public IntentExtractionFactory(){
		this(	ClassFactory.getInstance().resolve(IPlaceRepoModule.class),
				ClassFactory.getInstance().resolve(IContactsModule.class),
				ClassFactory.getInstance().resolve(ITimeLineManager.class),
				ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
	}
	
	public IntentExtractionFactory(IPlaceRepoModule placeRepoModule, IContactsModule contactsModule, ITimeLineManager timeLineManager, ITSOTimeUtil timeUtil) {
		this.contactsModule = contactsModule;
		this.triggersFactory = new TriggersFactory(timeUtil, placeRepoModule, timeLineManager);
	}

	/**
	 * Builds a DO, CALL or NOTIFY reminder straight from intent parts, using a trigger made from
	 * when and where with no event trigger. Returns null when type is null or a builder throws
	 * ReminderBuildException, which is logged. what is read only for DO and who only for CALL and
	 * NOTIFY. Unlike the call handler below, contacts here are built from who's name and phone
	 * with no contact lookup.
	 */
	public IReminder createReminderFromIntentObjects(IntentType type, What what, When when, Where where, Who who){
		BaseReminder reminder = null; 
		if (type!=null){
			try {
				ITrigger trigger = triggersFactory.generateTriggerForIntent(when, where,null);
				switch(type) {
					case DO:
						reminder = new DoReminder.DoReminderBuilder(trigger, what.getWhatToBring()).build();
						break;
					case CALL:
						ContactInfo contactInfoForCall = new ContactInfo(null,who.getContactName(),null,who.getContactPhone());
						reminder = new CallReminder.CallReminderBuilder(trigger,contactInfoForCall).build();
						break;
					case NOTIFY:
						ContactInfo contactInfoForNotification = new ContactInfo(null,who.getContactName(),null,who.getContactPhone());
						// The notification text is passed as an empty string.
						reminder = new NotificationReminder.NotificationReminderBuilder(trigger,contactInfoForNotification,"").build();
						break;
				}

			} catch (ReminderBuildException e) {
				TSOLogger.get().e(TAG, "Error: ", e);
			}
		}
		return reminder;
	}
	
	/**
	 * Returns null when the response carries no intent; otherwise it returns a wrapper even when
	 * the reminder inside is null. If the intent is neither CALL nor DO, the status stays SUCCESS
	 * and the reminder is null.
	 */
	public IntentExtractedReminder createReminder(IntentExtractedData data){
		IntentExtractedReminder intentExtractedReminder = null;
		IntentExtractedReminderStatus status = IntentExtractedReminderStatus.SUCCESS;
		IMMessageDirection messageDirection = data.getMessage().getMessageDirection();
		IntentReminderResponse intentReminderResponse = data.getResponse();
		String externalPhoneNumber = data.getMessage().getOtherSideAddress();

		SmsIntent smsIntent = intentReminderResponse.getIntent();
		if (smsIntent != null){
			TSOLogger.get().d(TAG, "Converting 'intentReminderResponse': " + intentReminderResponse);
			IReminder reminder = null;
			if (SmsIntent.CALL.equals(smsIntent)){
				ReminderType reminderType = ReminderType.CALL;
				CallReminderResponseBody callReminderResponseBody = intentReminderResponse.getCallReminderResponseBody();
				SDKObjectPair<IntentExtractedReminderStatus, IReminder> sdkObjectPair = handleCallIntent(callReminderResponseBody,
                        externalPhoneNumber);
                status = sdkObjectPair.getFirst();
				reminder = sdkObjectPair.getSecond();
			} else if (SmsIntent.DO.equals(smsIntent)){
				ReminderType reminderType = ReminderType.DO;
                DoReminderResponseBody doReminderResponseBody = intentReminderResponse.getDoReminderResponseBody();
				SDKObjectPair<IntentExtractedReminderStatus, IReminder> sdkObjectPair = handleDoIntent(doReminderResponseBody,
                        externalPhoneNumber);
                status = sdkObjectPair.getFirst();
				reminder = sdkObjectPair.getSecond();
			}

			// The placeholder lookup means this list is never empty. The other-side contact is set
			// only when exactly one contact matches, so a number shared by two contacts gives
			// null.
			List<ContactInfo> contactInfoForExternalNumberList = getContactsForNumberOrReturnPlaceHolder(externalPhoneNumber);
			ContactInfo contactInfoForExternalNumber = contactInfoForExternalNumberList.size()==1 ? contactInfoForExternalNumberList.get(0) : null;
			intentExtractedReminder = new IntentExtractedReminder(status,reminder,messageDirection,contactInfoForExternalNumber);
			TSOLogger.get().d(TAG, "extracted 'intentExtractedReminder': " + intentExtractedReminder);
		}
		
		return intentExtractedReminder;
	}

	/*=============================================
	 Private methods
	=============================================*/
	
	private SDKObjectPair<IntentExtractedReminderStatus, IReminder> handleDoIntent(DoReminderResponseBody body,
                                                                                   String externalPhoneNumber) {
		// A null body yields SUCCESS with a null reminder. Otherwise the reminder is built only
		// when both the action type and the what are present, and its text comes from
		// constructDoOperation.
		IReminder reminder = null;
		IntentExtractedReminderStatus reminderStatus = IntentExtractedReminderStatus.SUCCESS;

		if (body!=null){
			When when = body.getWhen();
			EventTrigger eventTrigger = body.getEventTrigger();
			Where where = body.getWhere();

			ITrigger trigger = null;
			// A trigger is requested only when a time or place is given; otherwise the reminder is
			// built with a null trigger.
			if (when!=null || where!=null){
				trigger = triggersFactory.generateTriggerForIntent(when,where,eventTrigger);
			}

			String contactName = null;
			Who whoToDo = body.getToWhomToDo();
			// The contact name is optional and only adds ' to <name>' to the operation text.
			if (whoToDo!=null && whoToDo.getContactDescription()!=null) {
				switch (whoToDo.getContactDescription()){
					// Sender and receiver both mean the other side of the message. Its name is
					// used only when the number matches exactly one contact. An unmatched number
					// becomes a placeholder whose name is the number itself.
					case SENDER:
					case RECEIVER:
						if (externalPhoneNumber!=null && !externalPhoneNumber.isEmpty()){
							List<ContactInfo> contactsForExternalNumberList = getContactsForNumberOrReturnPlaceHolder(externalPhoneNumber);
							if (contactsForExternalNumberList.size()==1){
								contactName = contactsForExternalNumberList.get(0).getName();
							} else {
								TSOLogger.get().w(TAG, "Amount of contacts with phone number: " + externalPhoneNumber + " is not 1. found contacts: " + contactsForExternalNumberList);
							}
						}
						break;
					// Uses the stated name first and falls back to the phone number as the name
					// shown in the text.
					case CONTACT:
						if (whoToDo.getContactName()!=null && !whoToDo.getContactName().isEmpty()) {
							contactName = whoToDo.getContactName();
						} else if (whoToDo.getContactPhone()!=null && !whoToDo.getContactPhone().isEmpty()) {
							contactName = whoToDo.getContactPhone();
						}
						break;
				}
			}

			String doBeActionToUse = null;
			DoBeActionType doBeActionType = body.getDoBeActionType();
			if (doBeActionType != null) {
				doBeActionToUse = doBeActionType.name();
			}else{
				reminderStatus = IntentExtractedReminderStatus.MISSING_DO_ACTION;
			}

			String whatToDoToUse = null;
			What whatToDo = body.getWhatToDo();
			if (whatToDo != null) {
				whatToDoToUse = whatToDo.getWhatToBring();
			} else {
				// This check runs after the action check, so when both parts are missing the
				// status ends as MISSING_WHAT_TO_DO.
				reminderStatus = IntentExtractedReminderStatus.MISSING_WHAT_TO_DO;
			}

			if (reminderStatus == IntentExtractedReminderStatus.SUCCESS) {
				try {
					// Example: action PICK_UP, what 'Milk' and contact 'Team Lead' give 'pick_up
					// milk to team lead'.
					String doOperation = constructDoOperation(doBeActionToUse, whatToDoToUse, contactName);
					reminder = new DoReminder.DoReminderBuilder(trigger,doOperation).build();
				} catch (ReminderBuildException e) {
					TSOLogger.get().e(TAG, "error creating reminder", e);
				}
			}
		}
		return new SDKObjectPair<>(reminderStatus,reminder);
	}

	/**
	 * Builds a call reminder and its status from a call response body. If a time is given but
	 * yields no trigger, the status is CANNOT_EXTRACT_TRIGGER and the contact lookup is skipped. A
	 * missing who gives NO_CONTACT_TO_CALL_DEFINED. Otherwise the lookup must give exactly one
	 * contact: zero gives ERROR_NO_CONTACTS_FOUND and more than one gives ERROR_MULTIPLE_CONTACTS.
	 */
	private SDKObjectPair<IntentExtractedReminderStatus, IReminder> handleCallIntent(CallReminderResponseBody body,
                                                                                     String externalPhoneNumber) {
		IReminder reminder = null;
		IntentExtractedReminderStatus reminderStatus = IntentExtractedReminderStatus.SUCCESS;

		if (body!=null){
			When when = body.getWhen();
			EventTrigger eventTrigger = body.getEventTrigger();
			ITrigger trigger = null;
			if (when!=null){
				// Call intents carry no place, so only the time and the event trigger feed the
				// trigger.
				trigger = triggersFactory.generateTriggerForIntent(when, null, eventTrigger);
				if (trigger == null) {
					reminderStatus = IntentExtractedReminderStatus.CANNOT_EXTRACT_TRIGGER;
				}
			}

			ContactInfo contactInfo = null;
			Who whoToCall = body.getWhoToCall();
			if (whoToCall != null && reminderStatus == IntentExtractedReminderStatus.SUCCESS) {
                List<ContactInfo> result = handleContact(whoToCall, externalPhoneNumber);
                if (result.isEmpty()) {
                    TSOLogger.get().d(TAG, "did not find any contacts for: " + whoToCall + " and " + externalPhoneNumber);
					reminderStatus = IntentExtractedReminderStatus.ERROR_NO_CONTACTS_FOUND;
                } else if (result.size() > 1) {
                    TSOLogger.get().d(TAG, "found multiple contacts for: " + whoToCall + " and " + externalPhoneNumber);
                    for (ContactInfo contact : result) {
                        TSOLogger.get().d(TAG, "contact: " + contact);
                    }
					reminderStatus = IntentExtractedReminderStatus.ERROR_MULTIPLE_CONTACTS;
                } else {
                    contactInfo = result.get(0);
                }
			} else if (whoToCall == null) {
				reminderStatus = IntentExtractedReminderStatus.NO_CONTACT_TO_CALL_DEFINED;
			}

			// The reminder is built only when both a trigger and a single contact exist, and it is
			// tagged as coming from intent extraction.
			if (trigger!=null && contactInfo!=null) {
				try {
					reminder = new CallReminder.CallReminderBuilder(trigger, contactInfo).setReminderSource(ReminderSource.INTENT_EXTRACTION).build();
				} catch (ReminderBuildException e) {
					TSOLogger.get().e(TAG, "error creating reminder", e);
				}
			}
		}
		return new SDKObjectPair<>(reminderStatus, reminder);
		
	}

	/**
	 * Joins the action, the what and an optional ' to <contact>' with spaces, then lowercases the
	 * whole string; enum names keep their underscores.
	 */
	private String constructDoOperation(String doBeActionToUse, String whatToDoToUse, String contactNameToUse) {
		StringBuilder sb = new StringBuilder(doBeActionToUse);
		sb.append(" ").append(whatToDoToUse);
		if (contactNameToUse !=null) {
			sb.append(" to ").append(contactNameToUse);
		}
		return sb.toString().toLowerCase();
	}


	/**
	 * Turns the callee into candidate contacts. Sender or receiver means the other side's number,
	 * while CONTACT prefers the stated phone over the name. Number lookups are never empty because
	 * of the placeholder, and each result keeps only that number. A name lookup returns the
	 * contacts module's list as is, which can be empty. With no description, or an external number
	 * that is null or empty, the result is an empty list.
	 */
	private List<ContactInfo> handleContact(Who contactRRBody, String externalPhoneNumber) {
		List<ContactInfo> contacts = new ArrayList<>();
		if (contactRRBody!=null && contactRRBody.getContactDescription()!=null){
			switch (contactRRBody.getContactDescription()){
				case SENDER:
				case RECEIVER:
					if (externalPhoneNumber!=null && !externalPhoneNumber.isEmpty()){
						List<ContactInfo> contactsForNumber = getContactsForNumberOrReturnPlaceHolder(externalPhoneNumber);
						contacts = convertToContactsWithRelevantPhoneNumberOnly(contactsForNumber, externalPhoneNumber);
					}
					break;
				case CONTACT:
					if (contactRRBody.getContactPhone()!=null){
						List<ContactInfo> contactsFromPhoneNumber = getContactsForNumberOrReturnPlaceHolder(contactRRBody.getContactPhone());
						contacts = convertToContactsWithRelevantPhoneNumberOnly(contactsFromPhoneNumber, contactRRBody.getContactPhone());
					} else if(contactRRBody.getContactName()!=null) {
						contacts = contactsModule.getContactsByName(contactRRBody.getContactName());
					}
					break;
			}
		}
		return contacts;
	}

	/*
	 * Copies each contact's name into a new contact that carries only the given phone number,
	 * also set as its preferred phone number.
	 */
	private List<ContactInfo> convertToContactsWithRelevantPhoneNumberOnly(List<ContactInfo> originalList, String relevantPhoneNumber){
		List<ContactInfo> result = new ArrayList<>(originalList.size());
		if (!originalList.isEmpty()){
			for (ContactInfo contactInfo : originalList){
				ContactInfo newContact = new ContactInfo("", contactInfo.getName(), null ,relevantPhoneNumber);
				newContact.setPreferredPhoneNumber(relevantPhoneNumber);
				result.add(newContact);
			}
		}
		return result;
	}

	//search for contact for the phone number
	//if not found, create a placeholder contact with phone number as name
	private List<ContactInfo> getContactsForNumberOrReturnPlaceHolder(String relevantPhoneNumber){
		List<ContactInfo> contacts = contactsModule.getContactsByPhoneNumber(relevantPhoneNumber);
		if (contacts.isEmpty()){
			// Arrays.asList gives a fixed-size list holding one entry; the callers here only read
			// it.
			contacts = Arrays.asList(createContactForNumber(relevantPhoneNumber));
		}
		return contacts;
	}

	/**
	 * The number serves as both name and phone and is also the preferred number, so it shows where
	 * a contact name would appear.
	 */
	private ContactInfo createContactForNumber(String relevantPhoneNumber){
		ContactInfo contact = new ContactInfo("", relevantPhoneNumber, null ,relevantPhoneNumber);
		contact.setPreferredPhoneNumber(relevantPhoneNumber);
		return contact;
	}

}
