/*
 * Builds a multi-choice dialog from the provider's available calendars, with each box pre-checked
 * when that calendar is among those currently read. Ticking a box only updates a local array, and
 * nothing is stored until OK. OK sends the ids of all checked calendars to setReadCalendars as the
 * complete new set. Cancel discards the ticks.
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
 * Chooses the calendars whose events are read (shown).
 */
public class DisplayCalendarsDialog {

    private final Activity activity;

    public DisplayCalendarsDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        final ICalendarDetailsProvider provider = ClassFactory.getInstance().resolve(ICalendarDetailsProvider.class);
        ResultData<List<CalendarDetails>> available = provider.getAvailableCalendars();
        ResultData<List<CalendarDetails>> read = provider.getReadCalendars();
        // A failed or null lookup becomes an empty list, so the dialog shows no items instead of
        // failing. If only the read-calendars lookup fails, every box starts unchecked.
        final List<CalendarDetails> calendars = available.isSuccess() && available.getData() != null ? available.getData() : new ArrayList<CalendarDetails>();
        List<CalendarDetails> readCalendars = read.isSuccess() && read.getData() != null ? read.getData() : new ArrayList<CalendarDetails>();
        String[] names = new String[calendars.size()];
        final boolean[] checked = new boolean[calendars.size()];
        for (int i = 0; i < calendars.size(); i++) {
            names[i] = calendars.get(i).getCalendarName();
            // Matching uses CalendarDetails equality through contains, not a comparison of ids.
            checked[i] = readCalendars.contains(calendars.get(i));
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.settings_my_calendars_item_display_calendars_title)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // The OK handler reads this same array, which is why it is final and
                        // captured by both handlers.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> ids = new ArrayList<>();
                        for (int i = 0; i < calendars.size(); i++) {
                            if (checked[i]) {
                                ids.add(calendars.get(i).getCalendarId());
                            }
                        }
                        // When nothing is checked, an empty list is sent.
                        provider.setReadCalendars(ids);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
