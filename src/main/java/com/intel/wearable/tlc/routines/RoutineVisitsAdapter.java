/*
 * Turns each visit into one text row of the form "date start-time - end-time", using the device's
 * locale date and time formats. Items are held as plain Objects and cast to RoutinesInputVisit in
 * getView, so the list must contain only visits.
 */
package com.intel.wearable.tlc.routines;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.routines.protocol.RoutinesInputVisit;

import java.util.List;

/**
 * The visits a routine was learnt from: each row its date, start and end.
 */
public class RoutineVisitsAdapter extends ArrayAdapter<Object> {

    private final int resource;
    private final ITSOLogger logger;

    public RoutineVisitsAdapter(Context context, int resource, List<Object> visits, ITSOLogger logger) {
        super(context, resource, visits);
        this.resource = resource;
        this.logger = logger;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list passes one. The layout's root view must itself be
        // a TextView, because the row is cast directly.
        TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false));
        RoutinesInputVisit visit = (RoutinesInputVisit) getItem(position);
        Context context = getContext();
        StringBuilder text = new StringBuilder();
        // A missing start makes the row begin with the separator, e.g. " - 10:30". A missing end
        // leaves the row ending with " - ".
        if (visit.getEpochStart() != null) {
            text.append(DateFormat.getDateFormat(context).format(visit.getEpochStart())).append(' ')
                    .append(DateFormat.getTimeFormat(context).format(visit.getEpochStart()));
        }
        text.append(" - ");
        if (visit.getEpochEnd() != null) {
            text.append(DateFormat.getTimeFormat(context).format(visit.getEpochEnd()));
        }
        row.setText(text);
        return row;
    }
}
