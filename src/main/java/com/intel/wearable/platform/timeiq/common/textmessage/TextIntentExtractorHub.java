package com.intel.wearable.platform.timeiq.common.textmessage;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.textmessage.dataobj.ITextMessage;
import com.intel.wearable.platform.timeiq.common.textmessage.dataobj.IntentExtractedData;
import com.intel.wearable.platform.timeiq.common.textmessage.sms.ISMSEngine;
import com.intel.wearable.platform.timeiq.common.utils.SDKUtils;
import com.intel.wearable.platform.timeiq.protocol.response.IntentReminderResponse;

/**
 * Hands every text message the user receives or sends to the intent extractor, off the caller's
 * thread, and posts each extracted intent on the internal message engine as TEXT_INTENT_EXTRACTED
 * (IntentExtractionReceiver turns it into a reminder).
 */
public class TextIntentExtractorHub implements ITextIntentExtractorHub, ITextMessageListener {

    private static final String TAG = "TextIntentExtractorHub";
    private final ITextIntentExtractor m_extractor;
    private final IInternalMessageEngine m_internalMessageEngine;
    private final ITSOLogger m_logger;

    public TextIntentExtractorHub() {
        this(ClassFactory.getInstance().resolve(ISMSEngine.class),
                ClassFactory.getInstance().resolve(ITextIntentExtractor.class),
                ClassFactory.getInstance().resolve(IInternalMessageEngine.class),
                ClassFactory.getInstance().resolve(ITSOLogger.class));
    }

    public TextIntentExtractorHub(ITextMessageEngine textMessageEngine, ITextIntentExtractor extractor,
                                  IInternalMessageEngine internalMessageEngine, ITSOLogger logger) {
        m_extractor = extractor;
        m_internalMessageEngine = internalMessageEngine;
        m_logger = logger;
        textMessageEngine.registerListener(this);
    }

    @Override
    public void onTextMessageReceived(ITextMessage message) {
        extract(message);
    }

    @Override
    public void onTextMessageSent(ITextMessage message) {
        extract(message);
    }

    private void extract(final ITextMessage message) {
        SDKUtils.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    IntentReminderResponse response = m_extractor.extractIntent(message);
                    if (response != null) {
                        m_internalMessageEngine.addMessage(new MessageImpl<>(InnerMessageType.TEXT_INTENT_EXTRACTED,
                                new IntentExtractedData(message, response)));
                    }
                } catch (Exception e) {
                    m_logger.e(TAG, "intent extraction of message " + message.getMessageId() + " failed", e);
                }
            }
        });
    }
}
