/*
 * Bucket view of the agenda: tasks arrive as JSON on a bucket update broadcast, are parsed into
 * WearBucketData and rendered as overdue, scheduled, sometimes and places sections, in that order.
 * onCreateView binds the views the base class needs, starts the request and sends a bucket-open
 * audit event, and the registerReceivers override adds the bucket receiver next to the base ones.
 * Rendering replaces the container's contents, then calls onLoadingStateChanged(false), which
 * hides the loading view and keeps the base timeout from showing the retry view. Section headers
 * and task rows expand and collapse on tap while the scroll view glides to the tapped item.
 */
package com.intel.wearable.tlc.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.common.GraphicsUtils;
import com.intel.wearable.tlc.weardata.WearBucketData;
import com.intel.wearable.tlc.weardata.WearTask;
import com.intel.wearable.tlc.weardata.audit.WearAuditAction;

import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

/**
 * Shows the tasks grouped into overdue, scheduled, sometimes and places buckets.
 */
public class AgendaBucketFragment extends AgendaBaseFragment {

    /**
     * Declaration order matches the order showBuckets adds the sections.
     */
    enum BucketType {OVERDUE, SCHEDULED, SOMETIMES, PLACES}

    /**
     * A broadcast with empty data is only logged; the loading view stays up, so the base timeout
     * can still show the retry view.
     */
    private final BroadcastReceiver bucketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                String rawData = intent.getExtras().getString("WEAR_BUCKET_DATA_KEY");
                if (!TextUtils.isEmpty(rawData)) {
                    Gson gson = new Gson();
                    WearBucketData wearBucketData = gson.fromJson(rawData, WearBucketData.class);
                    showBuckets(wearBucketData);
                } else {
                    Log.d("TlcAgendaFragmentBucket", "mBucketReceiver onReceive() data is null");
                }
            }
        }
    };

    /**
     * Public no-argument constructor, which the framework uses when it recreates the fragment.
     */
    public AgendaBucketFragment() {
    }


    /**
     * Passes no arguments; the fragment gets its data from broadcasts.
     */
    public static AgendaBucketFragment newInstance() {
        AgendaBucketFragment fragment = new AgendaBucketFragment();
        return fragment;
    }

    @Override
    ViewMode getViewMode() {
        return ViewMode.BUCKET;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view field the base class reads is bound here, before requestData runs.
        View view = inflater.inflate(R.layout.tlc_fragment_layout_bucket, container, false);
        scrollView = (ScrollView) view.findViewById(R.id.main);
        loadingOrRetryView = view.findViewById(R.id.loadingOrRetryView);
        loadingText = (TextView) view.findViewById(R.id.loadingOrRetryTextView);
        hourHandImage = (ImageView) view.findViewById(R.id.calculating_hour_image_view);
        minuteHandImage = (ImageView) view.findViewById(R.id.calculating_minutes_image_view);
        retryImage = (ImageView) view.findViewById(R.id.calculating_retry);
        loadingText.setTypeface(lightTypeface);
        // The whole loading area acts as the retry button; the base class makes it clickable only
        // after a failure status or a timeout.
        loadingOrRetryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
        setupFontsAndScrolling();
        // Starts loading as soon as the view exists; the data comes back through bucketReceiver.
        requestData();
        sendBucketOpenAudit();
        return view;
    }

    @Override
    void registerReceivers() {
        // super comes first so the base data and phone status receivers are registered too;
        // unregisterReceivers mirrors this.
        super.registerReceivers();
        IntentFilter bucketFilter = new IntentFilter("com.intel.wearable.tlc.DATA_BUCKET_UPDATE");
        getContext().registerReceiver(bucketReceiver, bucketFilter);
    }

    @Override
    void unregisterReceivers() {
        super.unregisterReceivers();
        getContext().unregisterReceiver(bucketReceiver);
    }

    private void showBuckets(WearBucketData bucketData) {
        Vector<WearTask> overDueList = bucketData.getWearBucketOverdueTasks();
        Vector<WearTask> scheduledList = bucketData.getWearBucketScheduledTasks();
        Vector<WearTask> sometimesList = bucketData.getWearBucketSometimesTasks();
        Vector<WearTask> placesList = bucketData.getWearBucketPlacesTasks();

        LinearLayout mContainer = (LinearLayout) scrollView.findViewById(R.id.bucketContainer);
        // Clearing first means each new broadcast replaces the previous buckets rather than adding
        // to them.
        mContainer.removeAllViews();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        LinearLayout titleView = createTitleView(inflater, getString(R.string.fragment_title_bucket));
        LinearLayout overDueSection = createBucketSection(inflater, BucketType.OVERDUE, overDueList);
        LinearLayout scheduledSection = createBucketSection(inflater, BucketType.SCHEDULED, scheduledList);
        LinearLayout sometimesSection = createBucketSection(inflater, BucketType.SOMETIMES, sometimesList);
        LinearLayout placesSection = createBucketSection(inflater, BucketType.PLACES, placesList);
        // Trailing spacer added after the last section.
        LinearLayout spacer = (LinearLayout) inflater.inflate(R.layout.tlc_container_spacer, null, false);
        mContainer.addView(titleView);
        mContainer.addView(overDueSection);
        mContainer.addView(scheduledSection);
        mContainer.addView(sometimesSection);
        mContainer.addView(placesSection);
        mContainer.addView(spacer);
        mContainer.invalidate();
        scrollView.setVisibility(View.VISIBLE);
        // Marks the data as received, so a pending timeout does nothing, and hides the loading
        // view.
        onLoadingStateChanged(false);
    }

    /**
     * Creates a section with tasks. A section is composed of a single rowItem and an optional tasks list.
     */

    @NonNull
    private LinearLayout createBucketSection(LayoutInflater inflater, BucketType type, Vector<WearTask> list) {
        LinearLayout section = (LinearLayout) inflater.inflate(R.layout.bucket_section, null, false);
        LinearLayout mItem = (LinearLayout) section.findViewById(R.id.bucketItemTitle);
        ImageView sectionImage = (ImageView) mItem.findViewById(R.id.bucketSectionImage);
        sectionImage.setImageResource(getBucketIconResource(type));
        TextView titleText = (TextView) mItem.findViewById(R.id.textTitle);
        titleText.setText(getBucketTitle(type));
        int taskListSize = list.size();
        // An empty list leaves a grayed header with no counter and no click handler; a non-empty
        // one gets task rows and a tap toggle.
        if (taskListSize > 0) {
            addTaskItems(inflater, list, section);
        } else {
            grayOutEmptySection(mItem);
        }
        return section;
    }



    /**
     * Called when the list of tasks of a section is empty: hides the counter and grays out the icon.
     */
    private void grayOutEmptySection(LinearLayout mItem) {
        TextView taskCounter = (TextView) mItem.findViewById(R.id.textCounter);
        taskCounter.setVisibility(View.GONE);
        ImageView sectionImage = (ImageView) mItem.findViewById(R.id.bucketSectionImage);
        // The disabled color filter tints the header icon's current drawable.
        ColorFilter filter = GraphicsUtils.colorFilterForColor(GraphicsUtils.getColorCompat(getActivity(), R.color.disabled_color_filter));
        Drawable drawable = sectionImage.getDrawable();
        drawable.setColorFilter(filter);
    }

    /**
     * Fills a section with a list of tasks. The section includes the rowItem and the task rows below it. The rows are built from the 'bucket_item.xml' layout file.
     */
    private void addTaskItems(LayoutInflater inflater, Vector<WearTask> list, LinearLayout section) {
        LinearLayout mItem = (LinearLayout) section.findViewById(R.id.bucketItemTitle);
        ImageView sectionImage = (ImageView) mItem.findViewById(R.id.bucketSectionImage);
        Drawable drawable = sectionImage.getDrawable();
        // Removes any tint so a header with tasks shows its icon in full color.
        drawable.setColorFilter(null);
        TextView taskCounter = (TextView) mItem.findViewById(R.id.textCounter);
        // Locale.ENGLISH keeps the digits in ASCII whatever the device locale; three tasks shows
        // "3".
        taskCounter.setText(String.format(Locale.ENGLISH, "%d", list.size()));
        final LinearLayout itemsContainer = (LinearLayout) section.findViewById(R.id.bucketListItemsContainer);
        mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls over one second so the tapped header lands 40 px below the top, as
                // getAbsoluteTop computes, then flips the task list between shown and hidden.
                ObjectAnimator.ofInt(scrollView, "scrollY", new int[]{getAbsoluteTop(v)}).setDuration(1000).start();
                if (itemsContainer.getVisibility() == View.GONE) {
                    itemsContainer.setVisibility(View.VISIBLE);
                } else {
                    itemsContainer.setVisibility(View.GONE);
                }
            }
        });

        for (final WearTask task : list) {
            LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.bucket_item, null, false);
            TextView timeView = (TextView) itemLayout.findViewById(R.id.when);
            timeView.setTypeface(boldTypeface);
            // The bold line shows the task's status text, not a formatted time.
            timeView.setText(task.getStatus());
            TextView titleView = (TextView) itemLayout.findViewById(R.id.title);

            titleView.setTypeface(lightTypeface);
            titleView.setText(task.getTitle());
            ImageView imageView = (ImageView) itemLayout.findViewById(R.id.titleIcon);
            // false selects the plain type icon rather than the conflict icon.
            imageView.setImageResource(getTypeIconResource(task.getType(), false));

            final LinearLayout mActionItemsContainer = (LinearLayout) itemLayout.findViewById(R.id.action_items_container);

            //drill down to actions
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same scroll-and-toggle as the header, but for this row's action icons.
                    ObjectAnimator.ofInt(scrollView, "scrollY", new int[]{getAbsoluteTop(v)}).setDuration(1000).start();
                    if (mActionItemsContainer.getVisibility() == View.GONE) {
                        mActionItemsContainer.setVisibility(View.VISIBLE);
                    } else {
                        mActionItemsContainer.setVisibility(View.GONE);
                    }
                }
            });
            // Icons go into this row's own action_items_container, the same one the row's click
            // toggles.
            addActionItems(inflater, task, itemLayout);
            itemsContainer.addView(itemLayout);
        }
    }

    private void sendBucketOpenAudit() {
        DataMap auditEvent = new DataMap();
        Calendar calendar = Calendar.getInstance();
        // The audit event carries the current time in milliseconds and the BUCKET_OPEN action
        // name; one is sent on each onCreateView.
        auditEvent.putLong("WEAR_AUDIT_TIMESTAMP", calendar.getTimeInMillis());
        auditEvent.putString("WEAR_AUDIT_ACTION", WearAuditAction.BUCKET_OPEN.name());
        listener.onAuditEvent(auditEvent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK triggers a retry, which starts 500 ms later through
        // retryRequest.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            retryRequest();
        }
    }

    /**
     * Returns the title shown for a bucket section.
     */

    private String getBucketTitle(BucketType type) {
        // Each of the four constants has a case, so the default text is not reached by them.
        switch (type) {
            case OVERDUE:
                return "Overdue";

            case SCHEDULED:
                return "Scheduled";

            case SOMETIMES:
                return "Sometimes";

            case PLACES:
                return "Places";

            default:
                return "un supported bucket type";
        }
    }

    /**
     * Returns an image resource for the rowItem of the given bucket type
     */
    private int getBucketIconResource(BucketType type) {
        // A type without a case gets 0, not a drawable; each of the four constants has a case.
        switch (type) {
            case OVERDUE:
                return R.drawable.ic_bucket_overdue;
            case SCHEDULED:
                return R.drawable.ic_bucket_scheduled;
            case SOMETIMES:
                return R.drawable.ic_bucket_somtimes;
            case PLACES:
                return R.drawable.ic_bucket_place;
        }
        return 0;
    }
}
