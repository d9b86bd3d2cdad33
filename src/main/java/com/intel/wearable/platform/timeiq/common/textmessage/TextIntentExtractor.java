package com.intel.wearable.platform.timeiq.common.textmessage;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.IMMessageObj;
import com.intel.wearable.platform.timeiq.common.textmessage.dataobj.ITextMessage;
import com.intel.wearable.platform.timeiq.protocol.response.IntentReminderResponse;

/**
 * Extracts a text message's intent through the cloud's SMS intent extraction service.
 */
public class TextIntentExtractor implements ITextIntentExtractor {

    private static final String TAG = "TextIntentExtractor";
    private final IHttpProvider m_httpProvider;
    private final ITSOLogger m_logger;

    public TextIntentExtractor() {
        this(ClassFactory.getInstance().resolve(IHttpProvider.class), ClassFactory.getInstance().resolve(ITSOLogger.class));
    }

    public TextIntentExtractor(IHttpProvider httpProvider, ITSOLogger logger) {
        m_httpProvider = httpProvider;
        m_logger = logger;
    }

    @Override
    public IntentReminderResponse extractIntent(ITextMessage message) {
        IMMessageObj request = new IMMessageObj(message.getOtherSideAddress(), message.getMessage(), message.getMessageDirection());
        ResultData<IntentReminderResponse> result = m_httpProvider.sendAndReceive(request, IntentReminderResponse.class,
                HttpProviderSettings.m_TSOCloudSMSIntentExtractURL);
        if (result == null || !result.isSuccess()) {
            m_logger.w(TAG, "intent extraction failed: " + (result != null ? result.getResultCode() : null));
            return null;
        }
        return result.getData();
    }
}
