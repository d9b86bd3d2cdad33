package com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;

/**
 * log API usage for monitoring calls to TSO API.
 * <li>Audits that returned an error
 * <li>counts number of usages per API call
 */
public interface IApiUsageUtil {
    /**
     *
     *
     * @param result   The Result we send to the audit flow
     */
    void sendAudit(Result result);

    /**
     *
     * @param resultData    The Result we send to the audit flow
     */
    void sendAudit(ResultData resultData);

}
