package com.intel.wearable.platform.timeiq.userstate;

import com.intel.wearable.platform.timeiq.api.userstate.IUserStateChangeListener;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;

/**
 * interface for user state providers
 */
public interface IUserStateChangeProvider {

	/**
	 * Registers a user state change listener <br>
	 * 
	 * @param stateListener
	 *            IUserStateChangeListener listener
	 * @return UserState - current user state, null if not valid
	 */
	public UserState registerForChanges(IUserStateChangeListener stateListener);

	/**
	 * Cancel registration of current listener for changes in user state<br>
	 * 
	 * @param stateListener
	 *            IUserStateChangeListener listener
	 */
	public void unregisterForChanges(IUserStateChangeListener stateListener);

	/**
	 * get the current user state
	 * @return UserState - current state, null if not valid
	 */
	public UserState currentState();

}
