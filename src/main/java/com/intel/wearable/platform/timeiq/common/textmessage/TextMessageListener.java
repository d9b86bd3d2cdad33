package com.intel.wearable.platform.timeiq.common.textmessage;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.contacts.IContactsModule;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.textmessage.dataobj.ITextMessage;
import com.intel.wearable.platform.timeiq.common.textmessage.dataobj.TextMessageAuditObj;
import com.intel.wearable.platform.timeiq.common.textmessage.sms.ISMSEngine;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.util.List;

/**
 * Starts the SMS engine and audits each text message exchanged (type, direction, the other side and
 * the contacts that have its number).
 */
public class TextMessageListener implements ITextMessageListener {

    private final IAuditManager m_auditManager;
    private final IAuthorizationManager m_authorizationManager;
    private final IContactsModule m_contactsModule;

    public TextMessageListener() {
        this(ClassFactory.getInstance().resolve(ISMSEngine.class),
                ClassFactory.getInstance().resolve(IAuditManager.class),
                ClassFactory.getInstance().resolve(IAuthorizationManager.class),
                ClassFactory.getInstance().resolve(IContactsModule.class));
    }

    public TextMessageListener(ITextMessageEngine textMessageEngine, IAuditManager auditManager,
                               IAuthorizationManager authorizationManager, IContactsModule contactsModule) {
        m_auditManager = auditManager;
        m_authorizationManager = authorizationManager;
        m_contactsModule = contactsModule;
        textMessageEngine.registerListener(this);
        textMessageEngine.startEngine();
    }

    @Override
    public void onTextMessageReceived(ITextMessage message) {
        audit(message);
    }

    @Override
    public void onTextMessageSent(ITextMessage message) {
        audit(message);
    }

    private void audit(ITextMessage message) {
        String userId = m_authorizationManager.getUserInfo() != null ? m_authorizationManager.getUserInfo().getIdentifier() : null;
        List<ContactInfo> contacts = m_contactsModule.getContactsByPhoneNumber(message.getOtherSideAddress());
        m_auditManager.audit(new TextMessageAuditObj(userId, message.getInstateMessageType(), message.getMessageDirection(),
                message.getOtherSideAddress(), contacts), eAuditLabels.TEXT_MESSAGE_EXCHANGE_INFO);
    }
}
