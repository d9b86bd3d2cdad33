/*
 * A single-method callback, so the grid's user can receive the picked date as three ints.
 */
package com.intel.wearable.tlc.utils.uiUtils.calendar;

/**
 * Told the day the user picks in a CalendarView (month as in Calendar.MONTH, from 0).
 */
public interface DateSelectionListener {
    void onDateSelected(int year, int month, int day);
}
