/*
 * Shows the wearable agenda as a scrollable timeline split into a today section and a tomorrow
 * section, each built from inflated layouts. onCreateView binds the inherited loading, retry and
 * scroll views, reads an optional item id from the host activity's intent, asks for data and logs
 * an audit event. Agenda data arrives as a JSON broadcast, is parsed with Gson and handed to
 * renderAgenda, which rebuilds the whole list and gives each task an expandable view. Receiver
 * registration and removal happen through the base class hooks, which call super before adding
 * this fragment's own receiver.
 */
package com.intel.wearable.tlc.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.google.gson.Gson;
import com.intel.wearable.platform.timeiq.wear.WearTaskType;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.utils.DateTimeUtils;
import com.intel.wearable.tlc.weardata.WearData;
import com.intel.wearable.tlc.weardata.WearTask;
import com.intel.wearable.tlc.weardata.audit.WearAuditAction;

import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

public class AgendaTimelineFragment extends AgendaBaseFragment
{

    private final static String TAG = "TlcAgendaFragmentTimeline";
    /**
     * Item id passed in by the launching intent; set once in onCreateView and cleared by the
     * delayed click in renderAgenda, so the item is opened automatically at most once.
     */
    private String mPendingItemId;


    /**
     * Expects the agenda as a JSON string under WEAR_AGENDA_DATA_KEY; an empty or missing string
     * is only logged, and a null intent or one without extras is ignored.
     */
    private final BroadcastReceiver mAgendaReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null && intent.getExtras() != null)
            {
                String data = intent.getExtras().getString("WEAR_AGENDA_DATA_KEY");
                if (!TextUtils.isEmpty(data))
                {
                    WearData wearData = new Gson().fromJson(data, WearData.class);
                    renderAgenda(wearData.getWearTasks());
                }
                else
                {
                    Log.d(TAG, "mAgendaReceiver onReceive() data is null");
                }
            }
        }
    };

    public static AgendaTimelineFragment newInstance()
    {
        AgendaTimelineFragment fragment = new AgendaTimelineFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.tlc_fragment_layout_timeline, container, false);

        // These inherited view fields must be bound here, before requestData below, because
        // renderAgenda and the retry click use them.
        scrollView = (ScrollView) view.findViewById(R.id.main);


        loadingOrRetryView = view.findViewById(R.id.loadingOrRetryView);
        loadingText = (TextView) view.findViewById(R.id.loadingOrRetryTextView);

        hourHandImage = (ImageView) view.findViewById(R.id.calculating_hour_image_view);
        minuteHandImage = (ImageView) view.findViewById(R.id.calculating_minutes_image_view);
        retryImage = (ImageView) view.findViewById(R.id.calculating_retry);

        loadingText.setTypeface(lightTypeface);

        loadingOrRetryView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                requestData();
            }
        });

        // Reads the host activity's intent rather than fragment arguments, since newInstance sets
        // no arguments.
        Bundle bundle = getActivity().getIntent().getExtras();

        if (bundle != null)
        {
            mPendingItemId = bundle.getString("WEAR_AGENDA_ITEM_ID");

        }

        setupFontsAndScrolling();

        requestData();

        // Any non-null item id selects the from-watchface audit action, even an empty one that
        // renderAgenda will not try to click.
        logAgendaOpen(mPendingItemId != null);

        return view;

    }


    @Override
    void registerReceivers()
    {
        super.registerReceivers();

        IntentFilter i = new IntentFilter("com.intel.wearable.tlc.AGENDA_UPDATE");
        // From API 33 the receiver is registered as not exported; older versions instead require
        // senders to hold a package-scoped permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mAgendaReceiver, i, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mAgendaReceiver, i, getActivity().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

    }

    @Override
    void unregisterReceivers()
    {
        super.unregisterReceivers();

        // Must pair with registerReceivers; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        getActivity().unregisterReceiver(mAgendaReceiver);
    }


    /**
     * Rebuilds the agenda from scratch on each broadcast: title, today section, tomorrow section
     * and bottom spacer, in that order.
     */
    private void renderAgenda(Vector<WearTask> tasks){



        LinearLayout container = (LinearLayout) scrollView.findViewById(R.id.agendaContainer);
        // Clearing first keeps repeated broadcasts from stacking duplicate sections.
        container.removeAllViews();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final LinearLayout title = createTitleView(inflater, getString(R.string.fragment_title_timeline));

        LinearLayout todayTasksContainer = createDayHeader(inflater, true);
        LinearLayout tomorrowTasksContainer = createDayHeader(inflater, false);

        LinearLayout bottomSpacer = (LinearLayout) inflater.inflate(R.layout.tlc_container_spacer, null, false);


        if(tasks != null && tasks.size() > 0){
            for (WearTask task : tasks)
            {
                LinearLayout taskView = createTaskView(inflater, task);

                // A task goes under tomorrow only when its start time is non-zero and not today,
                // so a task with start time 0 lands under today, and any other non-today start
                // also lands under tomorrow.
                if (!DateTimeUtils.isSameDay(task.getStartTime()) && task.getStartTime() != 0){
                    tomorrowTasksContainer.addView(taskView);
                }
                else
                {
                    todayTasksContainer.addView(taskView);
                }
            }
        }

        // Compares the section's total child count, which includes the inflated day layout's own
        // children, against 3; below that a no-events placeholder is appended, and the same check
        // is repeated for tomorrow.
        if(todayTasksContainer.getChildCount() < 3){
            todayTasksContainer.addView(createNoEventsView(inflater));
        }

        if(tomorrowTasksContainer.getChildCount() < 3){
            tomorrowTasksContainer.addView(createNoEventsView(inflater));
        }


        container.addView(title);
        container.addView(todayTasksContainer);
        container.addView(tomorrowTasksContainer);
        container.addView(bottomSpacer);

        if (!TextUtils.isEmpty(mPendingItemId))
        {
            // Delay the click on the requested item
            Handler handler = new Handler();
            // Finds the task view by the id tag set in createTaskView; the id is cleared whether
            // or not a view was found.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    View v = scrollView.findViewWithTag(mPendingItemId);
                    if (v != null)
                    {
                        // Simulates click on the wanted item
                        v.callOnClick();
                    }
                    mPendingItemId = null;
                }
            }, 500);

        }

        scrollView.setVisibility(View.VISIBLE);
        scrollView.requestFocus();
        // Reports loading as finished only after the list is visible and focused.
        onLoadingStateChanged(false);

    }

    @NonNull
    private LinearLayout createNoEventsView(LayoutInflater inflater)
    {
        LinearLayout day = (LinearLayout) inflater.inflate(R.layout.agenda_tlc_no_events, null, false);
        TextView tvDay = (TextView) day.findViewById(R.id.noEvents);
        tvDay.setTypeface(lightTypeface);
        return day;
    }

    /**
     * Builds a header reading the prefix, then the short weekday, day of month and short month in
     * the default locale; for tomorrow the calendar is moved one day first, and adding to
     * DAY_OF_YEAR rolls over month and year ends.
     */
    @NonNull
    private LinearLayout createDayHeader(LayoutInflater inflater, boolean isToday)
    {
        LinearLayout day = (LinearLayout) inflater.inflate(R.layout.agenda_tlc_day, null, false);
        TextView tvDay = (TextView) day.findViewById(R.id.day);

        Calendar calender = Calendar.getInstance();

        String prefix;

        if (isToday){
            prefix = "Today, ";
        }
        else{
            prefix = "Tomorrow, ";
            calender.add(Calendar.DAY_OF_YEAR, 1);

        }

        tvDay.setText(prefix + calender.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
                + " " + calender.get(Calendar.DAY_OF_MONTH)
                + " " + calender.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()));

        tvDay.setTypeface(lightTypeface);

        return day;
    }

    /**
     * Inflates one task row tagged with the task id, fills its text fields and wires a click that
     * toggles its details.
     */
    @NonNull
    private LinearLayout createTaskView(LayoutInflater inflater, final WearTask task)
    {
        final LinearLayout taskView = (LinearLayout) inflater.inflate(R.layout.agenda_tlc_item, null, false);
        taskView.setTag(task.getId());

        TextView when = (TextView) taskView.findViewById(R.id.when);
        when.setTypeface(boldTypeface);

        final ImageView icon = (ImageView) taskView.findViewById(R.id.titleIcon);

        final TextView title = (TextView) taskView.findViewById(R.id.title);
        title.setTypeface(lightTypeface);
        final View expandView = taskView.findViewById(R.id.expandView);

        TextView location = (TextView) taskView.findViewById(R.id.location);
        location.setTypeface(lightTypeface);

        final TextView status = (TextView) taskView.findViewById(R.id.status);
        status.setTypeface(lightTypeface);

        TextView attendees = (TextView) taskView.findViewById(R.id.attendees);
        attendees.setTypeface(lightTypeface);

        TextView conflicts = (TextView) taskView.findViewById(R.id.conflicts);
        conflicts.setTypeface(lightTypeface);

        View locationLayout = taskView.findViewById(R.id.locationLayout);
        View attendeesLayout = taskView.findViewById(R.id.attendeesLayout);
        View conflictsLayout = taskView.findViewById(R.id.conflictsLayout);


        // The title keeps the layout's default text when the task title is empty.
        when.setText(task.getWhen());

        if (!TextUtils.isEmpty(task.getTitle())){
            title.setText(task.getTitle());
        }


        // The icon depends on the task type and on whether the task has a non-empty conflicts id.
        icon.setImageResource((getTypeIconResource(task.getType(), !TextUtils.isEmpty(task.getConflictsId()))));

        // Only meeting and be tasks show status, location, attendees and conflicts; other types
        // leave these rows as the layout defines them.
        if (task.getType() == WearTaskType.MEETING_TASK || task.getType() == WearTaskType.BE_TASK)
        {
            status.setVisibility(View.VISIBLE);
            status.setText(task.getStatus());
            location.setText(task.getLocationName());
            locationLayout.setVisibility(View.VISIBLE);


            if (!TextUtils.isEmpty(task.getAttendees()))
            {
                attendees.setText(task.getAttendees());
                attendeesLayout.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(task.getConflictsDescription()))
            {
                conflicts.setText(getActivity().getString(R.string.time_line_conflict_with, task.getConflictsDescription()));
                conflictsLayout.setVisibility(View.VISIBLE);
            }
        }

        final LinearLayout actionItemsContainer = (LinearLayout)taskView.findViewById(R.id.action_items_container);


        taskView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Animates the scroll position to the clicked row's absolute top over 1000 ms,
                // then flips the details and the action items, each based on its own current
                // visibility.
                ObjectAnimator anim = ObjectAnimator.ofInt(scrollView, "scrollY", getAbsoluteTop(v));
                anim.setDuration(1000).start();

                if (expandView.getVisibility() == View.VISIBLE)
                {
                    expandView.setVisibility(View.GONE);
                    // Collapsed rows limit the title to two lines and the status to one; expanded
                    // rows lift both limits.
                    title.setMaxLines(2);
                    status.setMaxLines(1);
                }
                else
                {
                    expandView.setVisibility(View.VISIBLE);
                    title.setMaxLines(Integer.MAX_VALUE);
                    status.setMaxLines(Integer.MAX_VALUE);
                }

                if (actionItemsContainer.getVisibility() == View.GONE)
                {
                    actionItemsContainer.setVisibility(View.VISIBLE);
                }
                else
                {
                    actionItemsContainer.setVisibility(View.GONE);
                }


            }
        });

        // Action items are added to the row after the click listener is set; the listener shows
        // and hides their container.
        addActionItems(inflater, task, taskView);
        return taskView;
    }



    /**
     * Sends an audit record holding the current time in milliseconds and the name of the open
     * action to the listener.
     */
    private void logAgendaOpen(boolean fromWatchface)
    {
        DataMap map = new DataMap();
        map.putLong("WEAR_AUDIT_TIMESTAMP", Calendar.getInstance().getTimeInMillis());
        if (fromWatchface)
        {
            map.putString("WEAR_AUDIT_ACTION", WearAuditAction.AGENDA_OPEN_FROM_WATCHFACE.name());
        }
        else
        {
            map.putString("WEAR_AUDIT_ACTION", WearAuditAction.AGENDA_OPEN.name());
        }

        listener.onAuditEvent(map);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 returning RESULT_OK triggers a retry; other results are left to the
        // base class call above.
        if (requestCode == 0 && (resultCode == Activity.RESULT_OK))
        {
            retryRequest();
        }
    }

    @Override
    ViewMode getViewMode()
    {
        return ViewMode.TIME_LINE;
    }
}
