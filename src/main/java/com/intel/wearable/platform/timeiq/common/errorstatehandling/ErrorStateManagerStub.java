/*
 * Fixed, inert implementation of IErrorStateManager: no error is ever reported as active, the
 * current state set is always an empty set with SUCCESS, and both serverHealthCheck and
 * getLatestVersion return null, so callers must check for null.
 */
package com.intel.wearable.platform.timeiq.common.errorstatehandling;

import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.ErrorStateType;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.IErrorStateManager;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.protocol.response.TSOLatestAppVersionResponse;

import java.util.Collection;
import java.util.HashSet;

public class ErrorStateManagerStub implements IErrorStateManager {

	@Override
	public ResultData<Collection<ErrorStateType>> getCurrentErrorStates() {
		// A new empty set on every call, so a caller adding to it affects nothing else.
		return new ResultData<Collection<ErrorStateType>>(ResultCode.SUCCESS, new HashSet<ErrorStateType>());
	}

	@Override
	public boolean isErrorActive(ErrorStateType errorStateTypes) {
		return false;
	}

	@Override
	public Result serverHealthCheck() {
		return null;
	}

	@Override
	public ResultData<TSOLatestAppVersionResponse> getLatestVersion() {
		return null;
	}
}
