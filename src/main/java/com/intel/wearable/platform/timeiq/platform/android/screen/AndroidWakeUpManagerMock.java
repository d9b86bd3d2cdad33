package com.intel.wearable.platform.timeiq.platform.android.screen;

/**
 * This class extends the AndroidWakeUpManager in order to provide a mechanism to control by mock test the Screen on/off state for testing.
 */
public class AndroidWakeUpManagerMock extends AndroidWakeUpManager {

    /**
     * Starts with the screen off, so init never counts as a wake-up until a test sets it on.
     */
    private boolean isScreenOn = false;

    public void setScreenOn(boolean screenOn) {
        isScreenOn = screenOn;
    }

    @Override
    protected boolean isScreenOn() {
        return isScreenOn;
    }
}
