/*
 * Listens for extracted text intents on the internal message engine and turns each into an
 * intent-extracted reminder through IntentExtractionFactory. It audits the raw response and the
 * user-level outcome, then posts the result to the external message engine. The constructor
 * registers the receiver with the internal engine, and messages then arrive through onReceive.
 * Message types other than TEXT_INTENT_EXTRACTED are ignored.
 */
package com.intel.wearable.platform.timeiq.intentextraction;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.contacts.IContactsModule;
import com.intel.wearable.platform.timeiq.api.intentextraction.IntentExtractedReminder;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.textmessage.dataobj.ITextMessage;
import com.intel.wearable.platform.timeiq.common.textmessage.dataobj.IntentDataAuditObj;
import com.intel.wearable.platform.timeiq.common.textmessage.dataobj.IntentExtractedData;
import com.intel.wearable.platform.timeiq.common.textmessage.dataobj.IntentUserAuditObj;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.protocol.response.IntentReminderResponse;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

public class IntentExtractionReceiver implements IMessageListener{

	private static final String TAG = "IntentExtractionReceiver";
	private final IInternalMessageEngine internalMsgHandler;
	private final IExternalMessageEngine externalMsgHandler;
	private final IAuthorizationManager userManager;
	private final IAuditManager auditManager;
	private final IntentExtractionFactory intentExtractionFactory;
	
	/**
	 * Resolves all eight dependencies from the ClassFactory container.
	 */
	public IntentExtractionReceiver() {
		this(	ClassFactory.getInstance().resolve(IInternalMessageEngine.class),
				ClassFactory.getInstance().resolve(IExternalMessageEngine.class),
				ClassFactory.getInstance().resolve(IAuthorizationManager.class),
				ClassFactory.getInstance().resolve(IAuditManager.class),
				ClassFactory.getInstance().resolve(ITimeLineManager.class),
				ClassFactory.getInstance().resolve(IPlaceRepoModule.class),
				ClassFactory.getInstance().resolve(IContactsModule.class),
				ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
	}
	

	public IntentExtractionReceiver(IInternalMessageEngine internalMsgHandler, IExternalMessageEngine externalMsgHandler, 
			IAuthorizationManager userManager, IAuditManager auditManager, ITimeLineManager timeLineManager, 
			IPlaceRepoModule placeRepoModule, IContactsModule contactsModule, ITSOTimeUtil timeUtil){
		this.internalMsgHandler = internalMsgHandler;
		this.externalMsgHandler = externalMsgHandler;
		this.userManager = userManager;
		this.auditManager = auditManager;
		// Subscribes this receiver to internal messages during construction, so creating one is
		// enough to start receiving.
		this.internalMsgHandler.register(this);
		this.intentExtractionFactory = new IntentExtractionFactory(placeRepoModule, contactsModule, timeLineManager, timeUtil);
	}

	@Override
	public void onReceive(IMessage message) {
		if(message.getType().equals(InnerMessageType.TEXT_INTENT_EXTRACTED)){
			// The cast relies on messages of this type carrying IntentExtractedData.
			IntentExtractedData data = (IntentExtractedData) message.getData();
			// The reminder is built before auditing so the user audit record can include the
			// outcome, even when it is null.
			IntentExtractedReminder intentExtractedReminder = intentExtractionFactory.createReminder(data);
			IntentReminderResponse response = data.getResponse();
			// Both audit records are written only when the extraction carried a response. The
			// first record ties the response to the message id and direction.
			if (response!=null) {
				ITextMessage textMessage = data.getMessage();
				IntentDataAuditObj intentDataAuditObj = new IntentDataAuditObj(textMessage.getMessageId(), textMessage.getMessageDirection(), response);
				auditManager.audit(intentDataAuditObj, eAuditLabels.INTENT_EXTRACTION_DATA, true);

				// The identifier is null when the authorization manager has no user info.
				String identifier = userManager.getUserInfo()!=null ? userManager.getUserInfo().getIdentifier() : null;

				IntentUserAuditObj intentUserAuditObj = new IntentUserAuditObj(identifier, data, intentExtractedReminder);
				auditManager.audit(intentUserAuditObj, eAuditLabels.INTENT_EXTRACTION_USER_INFO);
			}

			// Only a non-null result is published externally as INTENT_EXTRACTED. A response
			// without an intent therefore produces audit records but no outgoing message.
			if (intentExtractedReminder!=null) {
				MessageImpl currentMsg = new MessageImpl<>(MessageType.INTENT_EXTRACTED, intentExtractedReminder);
				externalMsgHandler.addMessage(currentMsg);
			}
		}
	}
	
	

}
