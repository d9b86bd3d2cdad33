/*
 * Shows one month as a day grid and lets the user page forward without limit, but backward only as
 * far as the month it was created in. The shared calendar field holds the displayed month. The
 * buttons and horizontal swipes change it, and refresh() then redraws the adapter, the title and
 * the previous button. A day tap turns the tapped cell's text into a date in the displayed month,
 * marks it in the adapter and passes it to the selection listener. A downward swipe asks the host
 * to hide the view.
 */
package com.intel.wearable.tlc.utils.uiUtils.calendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.main.mainActivity.CalendarHost;
import com.intel.wearable.tlc.utils.uiUtils.SwipeTouchListener;

import java.util.Calendar;
import java.util.Locale;

/**
 *         CalendarView class
 *         General month View
 */

public class CalendarView extends Fragment {

    /**
     * Displayed month, shared with the grid adapter, which receives this same instance. It must be
     * declared before initialYear and initialMonth because their initializers read it.
     */
    protected final Calendar calendar = Calendar.getInstance();

    private ViewSwitcher monthFlipper;

    private TextView monthTitle;

    private CalendarGridAdapter gridAdapter;

    /**
     * Month shown at construction. It is the lower bound for backward navigation and the month at
     * which the previous button is hidden.
     */
    private final int initialYear = calendar.get(Calendar.YEAR);
    private final int initialMonth = calendar.get(Calendar.MONTH);

    private final Locale locale = Locale.getDefault();

    private View previousButton;

    /**
     * Optional: day taps are still marked in the grid when this is null.
     */
    private DateSelectionListener selectionListener;

    /**
     * Optional receiver of the swipe-down hide request; the request is ignored when this is null.
     */
    private CalendarHost host;

    public void setHost(CalendarHost value) {
        this.host = value;
    }

    public void setSelectionListener(DateSelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Needs onCreateView to have run first, since gridAdapter is created there.
     */
    public void applyDate(int year, int monthOfYear, int dayOfMonth) {
        gridAdapter.selectDate(year, monthOfYear, dayOfMonth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.layout_calendar_view, null);

        final GridView weekDayGrid = (GridView) view.findViewById(R.id.calendar_days_grid);
        final GridView grid = (GridView) view.findViewById(R.id.calendar_grid);
        monthFlipper = (ViewSwitcher) view.findViewById(R.id.calendar_switcher);
        monthTitle = (TextView) view.findViewById(R.id.current_month);

        // initialize gridAdapter
        gridAdapter = new CalendarGridAdapter(getActivity(), calendar);

        //calculate previous month enable/disable
        previousButton = view.findViewById(R.id.previous_month);
        // previousButton and monthTitle must be looked up before this first refresh(), which
        // writes both of them.
        refresh();

        //setup month navigation
        view.findViewById(R.id.next_month).setOnClickListener(new NextMonthListener());
        previousButton.setOnClickListener(new PreviousMonthListener());

        //setup day selection
        grid.setOnItemClickListener(new DayClickListener());

        //set grid adapter and swipe navigation
        grid.setAdapter(gridAdapter);
        // Horizontal swipes mirror the buttons: left goes forward, and right goes back (doing
        // nothing at the initial month). A swipe up does nothing.
        grid.setOnTouchListener(new SwipeTouchListener(new SwipeTouchListener.SwipeCallbacks() {
            @Override
            public void onSwipeLeft(View v) {
                showNextMonth();
            }

            @Override
            public void onSwipeRight(View v) {
                showPreviousMonth();
            }

            @Override
            public void onSwipeUp(View v) {
            }

            @Override
            public void onSwipeDown(View v) {
                notifyHostHidden();
            }
        }));

        // setup week day names
        final int firstDayOfWeek = calendar.getFirstDayOfWeek();
        // The names are rotated left once for each step past day 1. With a first day of MONDAY
        // (2), one rotation moves entry 0 to the end and entry 1 to the front.
        final String[] weekDays = getResources().getStringArray(R.array.calendar_view_days_array);
        for (int i = 1; i < firstDayOfWeek; i++) {
            rotateDays(weekDays);
        }
        weekDayGrid.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.layout_calendar_day_item, weekDays));

        return view;
    }

    /**
     * Rotates in place by one, so {a, b, c} becomes {b, c, a}. An empty array fails on days[0].
     */
    private void rotateDays(final String[] days) {
        final String firstDay = days[0];
        System.arraycopy(days, 1, days, 0, days.length - 1);
        days[days.length - 1] = firstDay;
    }

    /**
     * Redraws from the current calendar value. The title is the locale's full month name from %tB
     * plus the year. The previous button is made INVISIBLE rather than GONE, so it still takes its
     * layout space.
     */
    public void refresh() {
        gridAdapter.refresh();

        // update current month title
        monthTitle.setText(String.format(locale, "%tB", calendar) + " " + calendar.get(Calendar.YEAR));

        // check if back button should be shown/hidden
        if (calendar.get(Calendar.YEAR) == initialYear && calendar.get(Calendar.MONTH) == initialMonth) {
            previousButton.setVisibility(View.INVISIBLE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }

    }

    // Set next animation, set date according to user click and refresh calendar
    protected final void showNextMonth() {
        // The switcher only animates; the month itself changes in the calendar update below.
        monthFlipper.setInAnimation(getActivity(), R.anim.animation_in_from_right);
        monthFlipper.setOutAnimation(getActivity(), R.anim.animation_out_to_left);
        monthFlipper.showNext();

        // The day is set to 1 so a current day such as the 31st cannot spill past a shorter target
        // month. December wraps to January of the next year.
        if (calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
            calendar.set(calendar.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
        } else {
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 1);
        }

        refresh();
    }

    // Set previous animation, set date according to user click and refresh calendar
    protected final void showPreviousMonth() {
        // Going back happens only when the displayed month is after the initial one. For example,
        // with initial month 5 of year Y, month 6 of Y or any month of Y+1 can go back, while
        // month 5 of Y does nothing.
        if ((calendar.get(Calendar.YEAR) == initialYear && calendar.get(Calendar.MONTH) > initialMonth)
                || (calendar.get(Calendar.YEAR) > initialYear)) {
            monthFlipper.setInAnimation(getActivity(), R.anim.animation_in_from_left);
            monthFlipper.setOutAnimation(getActivity(), R.anim.animation_out_to_right);
            monthFlipper.showPrevious();

            if (calendar.get(Calendar.MONTH) == Calendar.JANUARY) {
                calendar.set(calendar.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 1);
            } else {
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - 1, 1);
            }

            refresh();
        }
    }

    /**
     * Notify host controller, that this calendar view should be hidden
     */
    private void notifyHostHidden() {
        if (host != null) {
            host.onHidden(true);
        }
    }

    /**
     * Set view date.
     *
     */
    public void setDate(final int year, final int month, final int day) {
        // Only the calendar fields and the adapter selection change here. The title and previous
        // button keep their state until the next refresh().
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // To notify grid adapter to change itself
        gridAdapter.setSelectedDate(year, month, day);
    }

    //****************************************** private classes ******************************************//

    //Month navigation

    private final class PreviousMonthListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(final View v) {
            showPreviousMonth();
        }
    }

    private final class NextMonthListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(final View v) {
            showNextMonth();
        }
    }

    //Day Selection Listener
    private final class DayClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(final AdapterView<?> av, final View v, final int position, final long id) {
            // Cells are read by their shown text, and cells with empty text are skipped. The year
            // and month come from the displayed month, not from the cell.
            final TextView dateTextView = (TextView) v.findViewById(R.id.date);
            final CharSequence dayNumber = dateTextView.getText();

            if (dayNumber != null && !"".equals(dayNumber)) {
                final int year = calendar.get(Calendar.YEAR);
                final int month = calendar.get(Calendar.MONTH);
                // Integer.valueOf throws NumberFormatException if the text is not a number.
                final int day = Integer.valueOf(String.valueOf(dayNumber));
                gridAdapter.setSelectedDate(year, month, day);

                if (selectionListener != null) {
                    selectionListener.onDateSelected(year, month, day);
                }
            }
        }
    }
}
