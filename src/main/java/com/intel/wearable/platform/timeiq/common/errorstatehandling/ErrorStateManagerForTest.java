/*
 * Lets tests set error states directly, inheriting the default constructor's ClassFactory
 * resolution.
 */
package com.intel.wearable.platform.timeiq.common.errorstatehandling;

import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.ErrorStateType;

public class ErrorStateManagerForTest extends ErrorStateManager {

	// This function exists only for testing purposes
	public boolean setErrorState(ErrorStateType errorState, boolean active) {

		// Changes the set without auditing or messaging; returns true only if the set changed,
		// false for duplicates or a null set.
		if (active) {
			if (currentErrorStates != null && !currentErrorStates.contains(errorState)) {
				currentErrorStates.add(errorState);
				return true;
			}
		} else {
			if (currentErrorStates != null && currentErrorStates.contains(errorState)) {
				currentErrorStates.remove(errorState);
				return true;
			}
		}

		return false;
	}
}
