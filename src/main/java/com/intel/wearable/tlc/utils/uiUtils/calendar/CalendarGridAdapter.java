/*
 * Adapter for a month grid of day cells. refresh clones the calendar, works out how many blank
 * cells come before day 1 and how long the month is, and getCount, getItem and getView all use
 * those two numbers. Selection is stored as year, month and day and is highlighted only when it
 * falls in the month the calendar currently shows.
 */
package com.intel.wearable.tlc.utils.uiUtils.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.intel.wearable.tlc.R;

import java.util.Calendar;

/**
 * The days of the calendar's month for CalendarView's grid: blank cells up to the weekday the month
 * starts on (the week starting on the calendar's first day of the week, as the day names above),
 * then one cell a day showing its number; the selected day is shown selected.
 */
public class CalendarGridAdapter extends BaseAdapter {

    private final Context context;
    private final Calendar calendar;
    /**
     * Both counts stay 0, so the grid is empty, until refresh runs for the first time.
     */
    private int leadingBlanks;
    private int daysInMonth;
    /**
     * A value of -1 means nothing is selected; it can never match a day, because highlighted cells
     * are always 1 or more.
     */
    private int selectedYear = -1;
    private int selectedMonth = -1;
    private int selectedDay = -1;

    public CalendarGridAdapter(Context context, Calendar calendar) {
        this.context = context;
        this.calendar = calendar;
    }

    /** reads the month the calendar is on again and redraws the grid */
    public void refresh() {
        // Works on a clone so that setting the day to 1 does not move the shared calendar.
        Calendar first = (Calendar) calendar.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Adding 7 keeps the result non-negative before the modulo. With Monday as the first day
        // of the week: a month starting on Wednesday gives (4 - 2 + 7) % 7 = 2 blanks, and one
        // starting on Sunday gives (1 - 2 + 7) % 7 = 6.
        leadingBlanks = (first.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
        // getActualMaximum gives the true length of that month, leap years included.
        daysInMonth = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        notifyDataSetChanged();
    }

    public void selectDate(int year, int monthOfYear, int dayOfMonth) {
        setSelectedDate(year, monthOfYear, dayOfMonth);
    }

    public void setSelectedDate(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        // Refreshes so that the grid redraws with the new selection.
        refresh();
    }

    @Override
    public int getCount() {
        // For example, 2 blanks plus a 30-day month gives 32 cells.
        return leadingBlanks + daysInMonth;
    }

    /** the day of the month of a cell, 0 for a blank one */
    @Override
    public Integer getItem(int position) {
        // Position 2 with 2 blanks maps to day 1.
        return position < leadingBlanks ? 0 : position - leadingBlanks + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when there is one, so its text and selected state must both be
        // set again below.
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.layout_calendar_grid_item, parent, false);
        TextView date = (TextView) cell.findViewById(R.id.date);
        int day = getItem(position);
        date.setText(day == 0 ? "" : String.valueOf(day));
        // The selected month uses Calendar.MONTH numbering from 0, the same numbering as the
        // calendar it is compared with.
        cell.setSelected(day != 0 && day == selectedDay && selectedMonth == calendar.get(Calendar.MONTH)
                && selectedYear == calendar.get(Calendar.YEAR));
        return cell;
    }
}
