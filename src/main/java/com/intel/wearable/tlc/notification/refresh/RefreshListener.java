/*
 * The reason type is left to the implementer, so one listener shape serves any kind of refresh
 * trigger.
 */
package com.intel.wearable.tlc.notification.refresh;

/**
 * Told when what is shown should be refreshed, and why.
 */
public interface RefreshListener<T> {

    void onRefresh(T reason);
}
