/*
 * Callback for the screen hosting the calendar, told whether the calendar is hidden.
 */
package com.intel.wearable.tlc.main.mainActivity;

/**
 * The screen that hosts the calendar view: told when the calendar is hidden or shown.
 */
public interface CalendarHost {
    void onHidden(boolean hidden);
}
