/*
 * Builds a vertical list of choice rows from two parallel string arrays in the arguments and turns
 * a pick into a flow event. newInstance stores keys, labels and tag. onCreateView pairs them by
 * index into rows that carry only the key. onEventSelected wraps the key in an EventSelectedData
 * for notifyListener.
 */
package com.intel.wearable.tlc.flows.generalFlows.selectEvent;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.intel.wearable.tlc.flows.generalFlows.FlowFragment;
import com.intel.wearable.tlc.tlc_logic.flow.FlowData;
import com.intel.wearable.tlc.tlc_logic.flow.FlowEventType;

/**
 * A list of choices on a flow screen, one SelectEventLayout a choice. Picking one reports
 * ItemSelected with an EventSelectedData holding the choice's key.
 */
public class SelectEventFragment extends FlowFragment implements SelectEventLayout.EventSelectedListener {

    /**
     * Payload of ItemSelected. It carries the picked key, never the label shown for it.
     */
    public static class EventSelectedData implements FlowData {
        public final String event;

        public EventSelectedData(String event) {
            this.event = event;
        }
    }

    private static final String ARG_KEYS = "KEYS";
    private static final String ARG_LABELS = "LABELS";

    /** keys[i] is reported when labels[i] is picked. */
    public static SelectEventFragment newInstance(String[] keys, String[] labels, String tag) {
        SelectEventFragment fragment = new SelectEventFragment();
        Bundle args = new Bundle();
        // Both arrays travel in the arguments, so the same rows are rebuilt whenever the view is
        // recreated.
        args.putStringArray(ARG_KEYS, keys);
        args.putStringArray(ARG_LABELS, labels);
        args.putString(ARG_TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        String[] keys = getArguments().getStringArray(ARG_KEYS);
        String[] labels = getArguments().getStringArray(ARG_LABELS);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // The loop runs over keys, so labels must be at least as long as keys, or labels[i]
        // throws; extra labels are ignored. For example, keys {"a","b"} with labels {"A"} fails on
        // the second row.
        for (int i = 0; i < keys.length; i++) {
            SelectEventLayout row = new SelectEventLayout(getContext());
            // The row holds only the key, and the label goes to addRow as its text.
            row.setEvent(keys[i]);
            row.setOnEventSelectedListener(this);
            addRow(list, row, labels[i]);
        }
        return list;
    }

    @Override
    public void onEventSelected(String event) {
        // A new EventSelectedData is made for each pick.
        notifyListener(FlowEventType.ItemSelected, new EventSelectedData(event));
    }

    @Override
    public void onClick(View v) {
    }
}
