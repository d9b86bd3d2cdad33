package com.intel.wearable.platform.timeiq.common.calls;

/**
 * CallsRemindersExtractor turns finished calls into CALL_REMINDER messages and state changes into
 * PHONE_CALL_STATE_CHANGE messages.
 */
public interface ICallsStateListener {

	/*
	 * Informs the listener that a Phone Call has finished
	 */
	void onPhoneCallFinished(CallData $obj);

	/*
	 * informs the listener that a phone call has changed state
	 */
	void onPhoneCallStateChanged(CallData $data);
}
