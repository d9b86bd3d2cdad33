package com.intel.wearable.platform.timeiq.api.userstate;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;

/**
 * Holds the current UserState and notifies registered listeners of changes. Registering returns
 * the state at that moment, so a caller has a starting point before its first callback.
 */
public interface IUserStateManager {
    /**
     * Retrieves the current User state.
     * @return - a {@link ResultData} object that holds the current {@link UserState}.
     */
    ResultData<UserState> getCurrentState();

    /**
     * Register to User's State change listener.
     * @param listener - the listener callback to User's States changes, to register.
     * @return - a {@link ResultData} object holds the {@link UserState} at the time of the registration.
     */
    ResultData<UserState> registerForStateChanges(IUserStateChangeListener listener);

    /**
     * Unregister to User's State change listener.
     * @param listener - the listener to unregister for state change callbacks.
     */
    void unregisterForStateChanges(IUserStateChangeListener listener);
}
