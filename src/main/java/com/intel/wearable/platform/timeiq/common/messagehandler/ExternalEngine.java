/*
 * Specializes the message engine for messages sent to an external client. Each lifecycle and
 * registration call first sends a SUCCESS result to the API usage audit and then defers to the
 * base engine. Each added message is logged by its type before it is queued.
 */
package com.intel.wearable.platform.timeiq.common.messagehandler;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit.IApiUsageUtil;

public class ExternalEngine extends AMessageEngine implements IExternalMessageEngine
{
    /**
     * Hides the base class TAG: code in this class logs with it, while the base engine's own logs
     * keep the base tag.
     */
    protected static final String TAG = "TSO " + ExternalEngine.class.getSimpleName();

    private IApiUsageUtil m_apiUsageUtil;


    public ExternalEngine()
    {
        this(ClassFactory.getInstance().resolve(IApiUsageUtil.class));
    }


    /**
     * The implicit super() call still resolves the logger and time utility from the global
     * ClassFactory instance; only the audit utility is injected here.
     */
    public ExternalEngine(IApiUsageUtil i_apiUsageUtil)
    {
        this.m_apiUsageUtil = i_apiUsageUtil;
    }


    @Override
    public void init()
    {
        // The audit and the log entry happen even on a repeated init, before the base class warns
        // and does nothing.
        m_apiUsageUtil.sendAudit(new Result(ResultCode.SUCCESS));
        m_logger.d(TAG, "init");
        super.init();
    }


    @Override
    public void dispose()
    {
        m_apiUsageUtil.sendAudit(new Result(ResultCode.SUCCESS));
        super.dispose();
    }


    @Override
    public void register(IMessageListener i_listener)
    {
        m_apiUsageUtil.sendAudit(new Result(ResultCode.SUCCESS));
        super.register(i_listener);
    }


    @Override
    public void unRegister(IMessageListener i_listener)
    {
        m_apiUsageUtil.sendAudit(new Result(ResultCode.SUCCESS));
        super.unRegister(i_listener);
    }


    @Override
    public void addMessage(IMessage i_message, ISentValidationListener i_listener)
    {
        // These public overrides widen the base class's protected addMessage forms to match
        // IExternalMessageEngine.
        m_logger.d(TAG, "addMessage with listener type: " + i_message.getType());
        super.addMessage(i_message, i_listener);
    }


    @Override
    public void addMessage(IMessage i_message)
    {
        m_logger.d(TAG, "addMessage type: " + i_message.getType());
        super.addMessage(i_message);
    }
}
