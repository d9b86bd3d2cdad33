/*
 * Lists the provider's available calendars as single-choice rows and preselects the one equal to
 * the current write calendar. No row is preselected (-1) when the write calendar is absent or its
 * lookup failed. Tapping a row sets it as the write calendar at once, without an OK step. The
 * listener hears the calendar only when the provider reports success, and the dialog closes either
 * way.
 */
package com.intel.wearable.tlc.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.intel.wearable.platform.timeiq.api.common.calendar.CalendarDetails;
import com.intel.wearable.platform.timeiq.api.common.calendar.ICalendarDetailsProvider;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.tlc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the calendar new events are written to; the listener (may be null) hears the choice.
 */
public class WriteCalendarDialog {

    public interface Listener {
        void onWriteCalendarSet(CalendarDetails calendar);
    }

    private final Activity activity;
    private final Listener listener;

    public WriteCalendarDialog(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        final ICalendarDetailsProvider provider = ClassFactory.getInstance().resolve(ICalendarDetailsProvider.class);
        ResultData<List<CalendarDetails>> available = provider.getAvailableCalendars();
        ResultData<CalendarDetails> write = provider.getWriteCalendar();
        // A failed or null lookup gives an empty list and so an empty dialog.
        final List<CalendarDetails> calendars = available.isSuccess() && available.getData() != null ? available.getData() : new ArrayList<CalendarDetails>();
        String[] names = new String[calendars.size()];
        int selected = -1;
        for (int i = 0; i < calendars.size(); i++) {
            names[i] = calendars.get(i).getCalendarName();
            // If two entries equalled the write calendar, the last one would be selected, since
            // the loop keeps overwriting the index.
            if (write.isSuccess() && calendars.get(i).equals(write.getData())) {
                selected = i;
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.settings_my_calendars_item_write_calendar_title)
                .setSingleChoiceItems(names, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CalendarDetails calendar = calendars.get(which);
                        if (provider.setWriteCalendar(calendar.getCalendarId()).isSuccess() && listener != null) {
                            listener.onWriteCalendarSet(calendar);
                        }
                        // Dismissed explicitly because a single-choice tap does not close the
                        // dialog by itself.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
