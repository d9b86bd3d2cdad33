/*
 * Declares queries about error states: whether one type is active, which states are currently
 * active, the latest app version response, and the result of a server health check.
 */
package com.intel.wearable.platform.timeiq.api.common.errorstatehandling;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.protocol.response.TSOLatestAppVersionResponse;

import java.util.Collection;

public interface IErrorStateManager {

    boolean isErrorActive(ErrorStateType type);

    ResultData<TSOLatestAppVersionResponse> getLatestVersion();

    ResultData<Collection<ErrorStateType>> getCurrentErrorStates();

    Result  serverHealthCheck();

}
