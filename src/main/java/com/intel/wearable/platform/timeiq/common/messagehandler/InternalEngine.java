/*
 * Thin message engine that logs each init and each added message's type at debug level, then hands
 * the call on to the AMessageEngine base class.
 */
package com.intel.wearable.platform.timeiq.common.messagehandler;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;

public class InternalEngine extends AMessageEngine implements IInternalMessageEngine {
    protected final static String TAG = "TSO " + InternalEngine.class.getSimpleName();

    @Override
    public void init() {
        m_logger.d(TAG, "init");
        super.init();
    }

    /**
     * The no-argument constructor leaves logger and time util to the base class's own no-argument
     * constructor.
     */
    public InternalEngine() {
    }

    public InternalEngine(ITSOLogger logger, ITSOTimeUtil timeUtil) {
        super(logger, timeUtil);
    }

    @Override
    public void addMessage(IMessage message, ISentValidationListener sentValidationListener) {
        // message must be non-null: its type is read for the log line before the base class sees
        // it.
        m_logger.d(TAG, "addMessage with listener type: " + message.getType());
        super.addMessage(message, sentValidationListener);
    }

    @Override
    public void addMessage(IMessage message) {
        m_logger.d(TAG, "addMessage type: " + message.getType());
        super.addMessage(message);
    }
}
