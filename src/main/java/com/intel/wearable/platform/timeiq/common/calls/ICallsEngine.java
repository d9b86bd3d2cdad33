package com.intel.wearable.platform.timeiq.common.calls;

import java.util.List;

/**
 * Source of call events. CallsRemindersExtractor registers itself as a listener when it is
 * constructed.
 */
public interface ICallsEngine {

	List<CallData> getActiveCalls();

	/**
	 * Start the Call engine
	 */
	void start();

	/**
	 * Stop the Call engine
	 */
	void stop();

	/**
	 * Registers a listener to the callsEngine
	 * 
	 * @param $callsStateListener
	 */
	void registerListener(ICallsStateListener $callsStateListener);

}
