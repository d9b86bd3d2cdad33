/*
 * Displays the rows of one bucket group, identified by the key in the fragment's arguments. Data
 * can arrive through updateData before onCreateView has built the layout; it is then parked in
 * pendingData and replayed once the views exist. Each row's done button resolves ActionExecutor
 * from ClassFactory when tapped and runs the item's action with source BUCKET. update shows or
 * hides the empty text and also serves the Updatable interface.
 */
package com.intel.wearable.tlc.drawer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.main.mainActivity.MainActivityListener;
import com.intel.wearable.tlc.tlc_logic.data.BucketData;
import com.intel.wearable.tlc.tlc_logic.model.actions.ActionExecutor;
import com.intel.wearable.tlc.tlc_logic.model.items.BucketItem;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;

import java.util.List;

/**
 * The items of one bucket group, each with its time and a "done" button that runs its action.
 */
public class BucketFragment extends Fragment implements MainActivityListener.Updatable {

    private static final String ARG_GROUP_KEY = "BucketFragment.GROUP_KEY";

    private String groupKey;
    private LinearLayout itemsLayout;
    private TextView emptyView;
    private BucketData pendingData;

    /**
     * The key is stored in the arguments Bundle rather than a field, so it survives the fragment
     * being recreated. onCreateView reads it back.
     */
    public static BucketFragment newInstance(String groupKey) {
        BucketFragment fragment = new BucketFragment();
        Bundle args = new Bundle();
        args.putString(ARG_GROUP_KEY, groupKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing arguments Bundle leaves the key null, and that null key is what gets passed to
        // getItems.
        groupKey = getArguments() != null ? getArguments().getString(ARG_GROUP_KEY) : null;
        View view = inflater.inflate(R.layout.mainscreen_fragment_bucket, container, false);
        itemsLayout = (LinearLayout) view.findViewById(R.id.mainscreen_bucket_items);
        emptyView = (TextView) view.findViewById(R.id.mainscreen_bucket_empty);
        // Replays data that arrived before the view existed. Only the last early call is kept,
        // because each one overwrites pendingData.
        if (pendingData != null) {
            updateData(pendingData);
        }
        return view;
    }

    /** Shows the group's items from the buckets; kept until the view exists. */
    public void updateData(BucketData data) {
        // itemsLayout is null until onCreateView runs, which is the signal to defer the data.
        if (itemsLayout == null) {
            pendingData = data;
            return;
        }
        pendingData = null;
        // Rows are rebuilt from scratch on every update, so no row is reused or changed in place.
        itemsLayout.removeAllViews();
        List<BucketItem> items = data.getItems(groupKey);
        LayoutInflater inflater = LayoutInflater.from(itemsLayout.getContext());
        for (final BucketItem item : items) {
            View row = inflater.inflate(R.layout.mainscreen_bucket_item, itemsLayout, false);
            ((TextView) row.findViewById(R.id.mainscreen_bucket_item_title)).setText(item.getTitle());
            TextView timeView = (TextView) row.findViewById(R.id.mainscreen_bucket_item_time);
            // A time of 0 or less means the item has none, so the time view is hidden rather than
            // showing the epoch.
            if (item.getTime() > 0) {
                timeView.setText(DateFormat.getTimeFormat(row.getContext()).format(item.getTime()));
            } else {
                timeView.setVisibility(View.GONE);
            }
            row.findViewById(R.id.mainscreen_bucket_item_done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ActionExecutor is resolved on each tap instead of being held by the
                    // fragment.
                    ClassFactory.getInstance().resolve(ActionExecutor.class).execute(item.getAction(), ActionSourceType.BUCKET, true);
                }
            });
            itemsLayout.addView(row);
        }
        // Only the emptiness of this group's list matters here, because update ignores its first
        // two arguments.
        update(0, false, items.isEmpty());
    }

    /** Shows the empty text when there is nothing in the buckets. */
    @Override
    public void update(int delta, boolean aggregatedAppRelatedToWaitingCard, boolean isBucketsEmpty) {
        // emptyView is null before onCreateView, so a call made before then changes nothing.
        if (emptyView != null) {
            emptyView.setVisibility(isBucketsEmpty ? View.VISIBLE : View.GONE);
        }
    }
}
