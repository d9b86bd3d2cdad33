/*
 * Payload sent with HOME_BASE_CHANGED after a successful save, carrying the HomeBaseDaysImpl whose
 * days changed.
 */
package com.intel.wearable.platform.timeiq.sinc.homebase;

public class HomeBaseChangeMessage {
    private final HomeBaseDaysImpl homeBaseDaysChanged;
    public HomeBaseChangeMessage(HomeBaseDaysImpl homeBaseDaysChanged) {
        this.homeBaseDaysChanged = homeBaseDaysChanged;
    }
}
