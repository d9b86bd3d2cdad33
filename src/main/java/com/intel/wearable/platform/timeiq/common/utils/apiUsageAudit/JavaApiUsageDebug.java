/*
 * A test variant of JavaApiUsageUtil that overrides both sendAudit overloads to only increment a
 * counter, so the parent's audit path never runs. Tests read the count with getUsageCounter and
 * reset it between cases. The counter is a plain int with no synchronization.
 */
package com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;

public class JavaApiUsageDebug extends JavaApiUsageUtil {
    /**
     * Counts calls to either overload since construction or since the last initUsageCounter.
     */
    private int usageCounter = 0;

    public JavaApiUsageDebug(ITSOTimeUtil timeUtil, IAuditManager auditManager) {
        super(timeUtil, auditManager);
    }

    /**
     * Both dependencies come from the ClassFactory singleton, so it must be able to resolve them
     * before this constructor runs.
     */
    public JavaApiUsageDebug() {
        this(ClassFactory.getInstance().resolve(ITSOTimeUtil.class),
                ClassFactory.getInstance().resolve(IAuditManager.class));
    }

    /**
     * Increment the usage test counter.
     * The super implementation is not called.
     *
     * @param result
     */
    @Override
    public void sendAudit(Result result) {
        usageCounter++;
    }

    @Override
    public void sendAudit(ResultData resultData) {
        usageCounter++;
    }

    public int getUsageCounter() {
        return usageCounter;
    }

    public void initUsageCounter() {
        usageCounter = 0;
    }
}
