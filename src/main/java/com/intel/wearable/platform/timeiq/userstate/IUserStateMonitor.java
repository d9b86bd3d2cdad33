package com.intel.wearable.platform.timeiq.userstate;

/**
 * Interface for user state monitor, ones capable of listening to changes in user state
 */
public interface IUserStateMonitor extends IUserStateChangeProvider {
}
