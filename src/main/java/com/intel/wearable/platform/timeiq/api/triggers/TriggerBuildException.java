/*
 * Checked exception thrown when a trigger fails validation during construction. Its message is the
 * name of the TriggerBuildExceptionType it carries.
 */
package com.intel.wearable.platform.timeiq.api.triggers;

public class TriggerBuildException extends Exception{
	private TriggerBuildExceptionType m_TriggerBuildExceptionType;

	public TriggerBuildException(TriggerBuildExceptionType tbet) {
		super(tbet.name());
		this.m_TriggerBuildExceptionType = tbet;
	}

	public TriggerBuildExceptionType getAlertBuildExceptionType() {
		return m_TriggerBuildExceptionType;
	}
}
