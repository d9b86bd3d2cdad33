/*
 * Turns each finished phone call into a CALL_REMINDER message for the external message engine and
 * forwards every call state change as a PHONE_CALL_STATE_CHANGE message. The constructor registers
 * the instance with the calls engine, which then drives both callbacks. For a finished call, the
 * number is resolved to a contact and the call is classified by state and duration. Pending call
 * reminders for the same contact are then collected, a new call reminder is built, and a cloud
 * pattern-discovery service may be asked for a predicted trigger. Every finished call is audited,
 * including ones that are dropped early.
 */
package com.intel.wearable.platform.timeiq.common.calls;

import com.intel.wearable.platform.timeiq.api.calls.CallClassification;
import com.intel.wearable.platform.timeiq.api.calls.CallsExtractedReminder;
import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.contacts.IContactsModule;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderSource;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.callReminder.CallReminder;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.calls.audit.CallsAuditObj;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.kleid.PatternDiscoveryRequest;
import com.intel.wearable.platform.timeiq.kleid.PatternDiscoveryResponse;
import com.intel.wearable.platform.timeiq.kleid.PatternDiscoveryResponseItem;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.reminders.IRemindersManagerModule;
import com.intel.wearable.platform.timeiq.triggers.TriggersFactory;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

/**
 * The CallsRemindersExtractor management calls extraction management
 */
public class CallsRemindersExtractor implements ICallsStateListener {

	private final static String TAG = "CallsRemindersExtractor";
	/**
	 * Threshold in seconds: an incoming or outgoing call shorter than this, such as 4 seconds, is
	 * classified as SHORT_CALL.
	 */
	private static final int SHORT_CALL_DURATION = 5;
	private final IRemindersManagerModule remindersManager;
	private final IContactsModule contactsModule;
	private final ITSOLogger logger;
	private final ICallsEngine callsEngine;
	private final IExternalMessageEngine externalMsgHandler;
	private final IAuthorizationManager authorizationManager;
	private final IHttpProvider httpProvider;
	private final IPlaceRepoModule placeRepo;
	private final ITimeLineManager sincManager;
	private final ITSOTimeUtil tsoTimeUtil;
	private final IBuildPrefs preferences;
	private final IAuditManager auditManager;

	/**
	 * C'tor
	 */
	public CallsRemindersExtractor(){
		this(ClassFactory.getInstance().resolve(ICallsEngine.class),
				ClassFactory.getInstance().resolve(IContactsModule.class),
				ClassFactory.getInstance().resolve(IRemindersManagerModule.class),
				ClassFactory.getInstance().resolve(IExternalMessageEngine.class),
				ClassFactory.getInstance().resolve(IAuthorizationManager.class),
				ClassFactory.getInstance().resolve(IHttpProvider.class),
				ClassFactory.getInstance().resolve(IAuditManager.class),
				ClassFactory.getInstance().resolve(IPlaceRepoModule.class),
				ClassFactory.getInstance().resolve(ITimeLineManager.class),
				ClassFactory.getInstance().resolve(ITSOTimeUtil.class),
				ClassFactory.getInstance().resolve(IBuildPrefs.class),
				ClassFactory.getInstance().resolve(ITSOLogger.class));
	}

	/**
	 * c'tor with dependency injection
	 *
	 * @param $callsEngine
	 * @param $contactsModule
	 * @param $remindersManager
	 * @param $externalMessageEngine
	 * @param $authMgr
	 * @param $httpProvider
	 * @param $auditManager
	 * @param $logger
	 */
	public CallsRemindersExtractor(ICallsEngine $callsEngine, IContactsModule $contactsModule,
							IRemindersManagerModule $remindersManager, IExternalMessageEngine $externalMessageEngine,
							IAuthorizationManager $authMgr,	IHttpProvider $httpProvider, IAuditManager $auditManager,
							IPlaceRepoModule $placeRepo, ITimeLineManager sincManager, ITSOTimeUtil $tsoTimeUtil,
							IBuildPrefs $preferences, ITSOLogger $logger){

		callsEngine = $callsEngine;
		contactsModule = $contactsModule;
		remindersManager = $remindersManager;
		externalMsgHandler = $externalMessageEngine;
		authorizationManager = $authMgr;
		httpProvider = $httpProvider;
		auditManager = $auditManager;
		this.placeRepo = $placeRepo;
		this.sincManager = sincManager;
		tsoTimeUtil = $tsoTimeUtil;
		preferences = $preferences;
		logger = $logger;
		// Registration comes after every final field is assigned, so callbacks from the engine see
		// a fully populated extractor.
		callsEngine.registerListener(this);
	}

	@Override
	public void onPhoneCallFinished(CallData $obj) {
		// The audit object is filled in step by step, so the record written in the finally block
		// holds only the parts reached before a return or an exception.
		CallsAuditObj auditObj = new CallsAuditObj();
		auditObj.setCallData($obj);
		try {
			logger.d(TAG, "got call data: " + $obj);
			String number = $obj.getNumber();
			CallState state = $obj.getCallState();
			int durationInSeconds = $obj.getDurationInSeconds();

			// A call with no number cannot be matched to a contact, so no reminder message is
			// sent; the finally block still audits the call data.
			if (number == null || number.isEmpty()) {
				return;
			}

			ContactInfo contact = getRelatedContact(number);
			try{
				auditObj.setContactInfo(contact);

				// These run in order on the calling thread, and the prediction step may make a
				// blocking HTTP request before the message is sent.
				CallClassification callClassification = calculateSource(state, durationInSeconds);
				List<CallReminder> existingRemindersIfExists = getExistingRemindersIfExists(contact);
				// The new reminder is built around the resolved contact, which may be a
				// placeholder named after the raw number, and is tagged with ReminderSource.CALLS.
				CallReminder generatedReminder = new CallReminder
						.CallReminderBuilder(null, contact).setReminderSource(ReminderSource.CALLS).build();

				ITrigger predictedTrigger = getPredictedTrigger($obj,contact);

				auditObj.setGeneratedReminder(generatedReminder);
				auditObj.setExistingReminders(existingRemindersIfExists);
				auditObj.setPredictedTrigger(predictedTrigger);

				// Sending CallsExtractedReminder to external msg handler
				CallsExtractedReminder msg = new CallsExtractedReminder(callClassification, number, contact,
						existingRemindersIfExists, generatedReminder, predictedTrigger);
				logger.d(TAG, "Sending CallsExtractedReminder: " + msg);

				@SuppressWarnings("unchecked")
				MessageImpl<MessageType, CallsExtractedReminder> callsExtractedReminder =
						new MessageImpl<>(MessageType.CALL_REMINDER, msg);
				externalMsgHandler.addMessage(callsExtractedReminder);
			}
			catch (ReminderBuildException e) {
				logger.e(TAG, "error creating the reminder.", e);
			}
		}
		finally {
			auditManager.audit(auditObj, eAuditLabels.CALLS_AUDIT);
		}
	}

	@Override
	public void onPhoneCallStateChanged(CallData callData) {
		// State changes are forwarded unchanged, with no number check, classification or audit.
		@SuppressWarnings("unchecked")
		MessageImpl<MessageType, CallData> phoneCallData = new MessageImpl<>(MessageType.PHONE_CALL_STATE_CHANGE, callData);
		externalMsgHandler.addMessage(phoneCallData);
	}

	private ITrigger getPredictedTrigger(CallData $callData, ContactInfo $contactInfo){
		try{
			// When the ENABLE_CALLS_PREDICTION preference is false, no request is made and the
			// method returns null.
			if(preferences.getBoolean("ENABLE_CALLS_PREDICTION")){
				PatternDiscoveryRequest req = new PatternDiscoveryRequest();
				// The request identifies the user and uses the contact's display name as the
				// action. That name is the raw number when no contact was matched.
				req.setUserId(authorizationManager.getUserInfo().getIdentifier());
				req.setActionName($contactInfo.getName());
				req.setActionType("CALL");
				final String tsoCloudEndpointUrl = HttpProviderSettings.m_TSOCloudCallsPredictionURL;
				ResultData result = httpProvider.sendAndReceive(req, PatternDiscoveryResponse.class, tsoCloudEndpointUrl);
				// An unsuccessful result returns null. Any exception in this block, including a
				// failed user lookup or the cast of the response data, is logged and also returns
				// null, so prediction never stops the reminder message.
				if (result.isSuccess()) {
					return convertPatternDiscoveryResponseToTrigger((PatternDiscoveryResponse)result.getData());
				}
			}
		} catch (Exception e) {
			logger.e(TAG, "Exception while trying to get predictedTrigger: ", e);
		}

		return null;
	}

	/**
	 * Response items are tried in order, and the first one the factory turns into a non-null
	 * trigger wins. For example, if the first item yields null and the second yields a trigger,
	 * the second is returned. A null response, a null item list or no convertible item gives null.
	 */
	protected ITrigger convertPatternDiscoveryResponseToTrigger(PatternDiscoveryResponse $response) {
		if ($response == null) return null;

		TriggersFactory factory = new TriggersFactory(tsoTimeUtil,placeRepo,sincManager);
		List<PatternDiscoveryResponseItem> respItems = $response.getResponseItems();
		if (respItems == null) return null;

		for (PatternDiscoveryResponseItem respItem : respItems) {
			ITrigger trigger = factory.generateTriggerForPattern(respItem);
			if (trigger!=null) return trigger;
		}
		return null;

	}

	/*
	 * returns the contact that we have in our contacts list that is mapped to the call phone number
	 * if there is no contact that is mapped to the call phone number will return (dummy) contact with
	 * the phone number as its name
	 */
	private ContactInfo getRelatedContact(String $phoneNumber) {

		String contactName;
		// The returned ContactInfo is always newly built and never one of the matched contacts;
		// only the name is taken from a match.
		List<ContactInfo> matchedContacts = contactsModule.getContactsByPhoneNumber($phoneNumber);
		if(matchedContacts.size() == 1){
			contactName = matchedContacts.get(0).getName();
		}
		else if (matchedContacts.isEmpty()){
			logger.d(TAG,
					"did not find any contact for: " + $phoneNumber + " returning a dummy contact with only phone number");
			// no contact found for the call phone number we will set the name to be phone number in the dummy contact
			contactName = $phoneNumber;
		}
		else{
			// With several matches the choice depends on the order the contacts module returns
			// them in.
			contactName = matchedContacts.get(0).getName();
			logger.d(TAG, "found multiple contacts with number: " + $phoneNumber +
					" num of contacts found: " + matchedContacts.size() + " using the first one: " + contactName);
		}
		// The call's number is set as both the phone number and the preferred number, so
		// sameContact reads it as this contact's first phone number.
		ContactInfo extractedContact =  new ContactInfo("", contactName, null, $phoneNumber);
		extractedContact.setPreferredPhoneNumber($phoneNumber);
		return extractedContact;
	}

	/*
	 * look for call reminders that the user did not serve and for the same contact as in the
	 * successful call
	 */
	private List<CallReminder> getExistingRemindersIfExists(ContactInfo $contact) {
		List<CallReminder> existingReminders = new ArrayList<>();
		// Only reminders with status NA or ACTIVE are considered pending. If the lookup fails, the
		// result is an empty list, the same as finding no match.
		ResultData<Collection<IReminder>> reminders = remindersManager
				.getReminders(EnumSet.of(ReminderStatus.NA, ReminderStatus.ACTIVE));
		if (reminders.isSuccess()) {
			for (IReminder reminder : reminders.getData()) {
				// The type is checked before the cast, so only CALL reminders reach the
				// CallReminder cast and the contact comparison.
				if (reminder.getReminderType() == ReminderType.CALL) {
					CallReminder callReminder = ((CallReminder) reminder);
					if(sameContact(callReminder.getContactInfo(), $contact)) {
						logger.d(TAG, "found existing call reminder for the successful call contact: " + callReminder);
						existingReminders.add(callReminder);
					}
				}
			}
		}
		if (existingReminders.isEmpty()) {
			logger.d(TAG,
					"did not find existing call reminder for successful call contact: " + $contact.getName());
		}
		return existingReminders;
	}

	/**
	 * Two contacts match when lookups on each one's first phone number return equal non-empty lists,
	 * or when both lookups are empty and the two first phone numbers are equal. So the
	 * same contact reached through different numbers still matches.
	 */
	private boolean sameContact(ContactInfo $contact1, ContactInfo $contact2) {
		// Each contact must carry at least one phone number; an empty collection makes next()
		// throw NoSuchElementException. Each call to this method makes two contacts lookups.
		List<ContactInfo> $contacts1FromPhone =  contactsModule.getContactsByPhoneNumber($contact1.getPhoneNumbers().iterator().next().getCleanPhoneNumber());
		List<ContactInfo> $contacts2FromPhone =  contactsModule.getContactsByPhoneNumber($contact2.getPhoneNumbers().iterator().next().getCleanPhoneNumber());
		//make sure the result is both for the same (contact) list
		if ($contacts1FromPhone !=null && $contacts2FromPhone !=null) {
			// Two unknown numbers give two empty lists, which would compare equal; this branch
			// compares the numbers themselves instead, so two different unknown callers do not
			// match.
			if ($contacts1FromPhone.isEmpty() && $contacts2FromPhone.isEmpty()) {
				String number1 = $contact1.getPhoneNumbers().iterator().next().getCleanPhoneNumber();
				String number2 = $contact2.getPhoneNumbers().iterator().next().getCleanPhoneNumber();
				return number1 != null && number1.equals(number2);
			}
			// List equality compares the matched contacts element by element and in order, using
			// ContactInfo.equals.
			return $contacts1FromPhone.equals($contacts2FromPhone);
		}
		// A null lookup result on either side is treated as no match.
		return false;
	}

	/**
	 * Traced cases: MISSED gives MISSED_CALL at any duration. OUTGOING with 0 seconds gives
	 * FAILED_CALL. FAILED gives FAILED_CALL. INCOMING with 0 to 4 seconds, or OUTGOING with 1 to 4
	 * seconds, gives SHORT_CALL. IDLE, a null state, or an incoming or outgoing call of 5 seconds
	 * or more falls through to SUCCESSFUL_CALL.
	 */
	private CallClassification calculateSource(CallState $state, int $durationInSeconds) {
		// set default source to be successfull call
		CallClassification source = CallClassification.SUCCESSFUL_CALL;
		if (CallState.MISSED == $state){
			source = CallClassification.MISSED_CALL;
		}
		else if (CallState.OUTGOING == $state && $durationInSeconds == 0){
			source = CallClassification.FAILED_CALL;
		}
		else if (CallState.FAILED == $state){
			source = CallClassification.FAILED_CALL;
		}
		else if ((CallState.INCOMING == $state || CallState.OUTGOING == $state) && $durationInSeconds < SHORT_CALL_DURATION){
			source = CallClassification.SHORT_CALL;
		}
		return source;
	}
}
