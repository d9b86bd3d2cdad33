/*
 * Renders a mixed list in which String items become header rows and every other item is cast to
 * IRoutineObject and shown with its place and its arrive and leave times. Both kinds of row use
 * the same layout. A header hides the times view and clears any click listener, and a routine row
 * shows the times view and sets one. Clicking a routine row starts ShowMyRoutineVisitsActivity
 * with the place id, the place name and the weekday of the arrival as extras.
 */
package com.intel.wearable.tlc.routines;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.intel.wearable.platform.timeiq.api.routines.IRoutineObject;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.tlc.R;

import java.util.Calendar;
import java.util.List;

/**
 * The routines list: a weekday name is a header row, a routine a row with its place and its
 * arrive and leave times; a routine row opens the visits the routine was learnt from.
 */
public class RoutinesAdapter extends ArrayAdapter<Object> {

    private static final String TAG = "TLC_RoutinesAdapter";
    private final int resource;
    private final IPlatformServices platformServices;
    private final ITSOLogger logger;

    public RoutinesAdapter(Context context, int resource, List<Object> items, IPlatformServices platformServices, ITSOLogger logger) {
        super(context, resource, items);
        this.resource = resource;
        this.platformServices = platformServices;
        this.logger = logger;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row may have been either kind, so each branch below sets visibility and the
        // click listener instead of relying on the row's previous state.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        TextView title = (TextView) row.findViewById(R.id.show_my_routines_item_title);
        TextView times = (TextView) row.findViewById(R.id.show_my_routines_item_times);
        Object item = getItem(position);
        if (item instanceof String) {
            title.setText((String) item);
            times.setVisibility(View.GONE);
            row.setOnClickListener(null);
        } else {
            final IRoutineObject routine = (IRoutineObject) item;
            // The title falls back to the routine type's enum name when there is no place or the
            // place has no name. In that case the place name passed in the intent stays null.
            final String placeName = routine.getPlace() != null ? routine.getPlace().getName() : null;
            title.setText(placeName != null ? placeName : routine.getRoutineType().name());
            times.setVisibility(View.VISIBLE);
            times.setText(formatTime(routine.getArriveTime()) + " - " + formatTime(routine.getLeaveTime()));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The weekday comes from the arrive time in the default time zone, as a
                    // Calendar.DAY_OF_WEEK value where Sunday is 1.
                    Calendar arrival = Calendar.getInstance();
                    arrival.setTimeInMillis(routine.getArriveTime());
                    logger.d(TAG, "show visits of " + routine.getPlaceId());
                    Intent intent = new Intent(getContext(), ShowMyRoutineVisitsActivity.class);
                    intent.putExtra("INTENT_EXTRA_KEY_PLACE_ID", routine.getPlaceId());
                    intent.putExtra("INTENT_EXTRA_KEY_PLACE_NAME", placeName);
                    intent.putExtra("INTENT_EXTRA_KEY_DAY", arrival.get(Calendar.DAY_OF_WEEK));
                    getContext().startActivity(intent);
                }
            });
        }
        return row;
    }

    /**
     * A null time shows as "?", so a routine with no leave time reads e.g. "08:00 - ?". The
     * platform services context is cast to an Android Context.
     */
    private String formatTime(Long time) {
        return time == null ? "?" : DateFormat.getTimeFormat((Context) platformServices.getContext()).format(time);
    }
}
