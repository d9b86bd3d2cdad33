package com.intel.wearable.platform.timeiq.common.textmessage.sms;

import com.intel.wearable.platform.timeiq.common.textmessage.ITextMessageEngine;

/**
 * interface for sms engine.
 */
public interface ISMSEngine extends ITextMessageEngine {

}
