package com.intel.wearable.platform.timeiq.api.userstate;

/**
 * Receives the previous and new UserState together with the per-type difference between them, so a
 * listener need not compare them itself.
 */
public interface IUserStateChangeListener {

    /**
     * Callback to notify about User's State changes.
     * @param previousState - the previous User state.
     * @param currentState - the new (current) User state.
     * @param changes - the difference between previous to current states.
     */
    void onStateChanged(UserState previousState, UserState currentState, UserStateChanges changes);
}
