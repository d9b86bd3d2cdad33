/*
 * Builds a vertical list of departure rows from the list stored in the fragment's arguments, and
 * turns a row's pick into a flow event. newInstance stores the list and the tag in the arguments,
 * and onCreateView reads them back each time the view is built. Each row gets this fragment as its
 * listener, and onBeforeLeaveDataSelected passes the picked item on to notifyListener.
 */
package com.intel.wearable.tlc.flows.generalFlows.selectBeforeLeave;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.flows.generalFlows.FlowFragment;
import com.intel.wearable.tlc.tlc_logic.flow.FlowEventType;
import com.intel.wearable.tlc.tlc_logic.model.beforeleave.data.BeforeLeaveData2;

import java.util.ArrayList;

/**
 * The coming departures on a flow screen, one SelectBeforeLeaveLayout each ("place, leave at
 * time"). Picking one reports ItemSelected with its BeforeLeaveData2.
 */
public class SelectBeforeLeaveFragment extends FlowFragment implements SelectBeforeLeaveLayout.BeforeLeaveDataSelectedListener {

    private static final String ARG_DATA = "BEFORE_LEAVE_DATA";

    /**
     * The list is stored as a Serializable, so its items must be serializable when the arguments
     * are saved; the tag goes under FlowFragment's ARG_TAG.
     */
    public static SelectBeforeLeaveFragment newInstance(ArrayList<BeforeLeaveData2> beforeLeaveData, String tag) {
        SelectBeforeLeaveFragment fragment = new SelectBeforeLeaveFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DATA, beforeLeaveData);
        args.putString(ARG_TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A fragment made without newInstance has no arguments and fails here. An empty list gives
        // an empty layout.
        ArrayList<BeforeLeaveData2> items = (ArrayList<BeforeLeaveData2>) getArguments().getSerializable(ARG_DATA);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (BeforeLeaveData2 item : items) {
            SelectBeforeLeaveLayout row = new SelectBeforeLeaveLayout(getContext());
            row.setBeforeLeaveData(item);
            row.setOnBeforeLeaveDataSelectedListener(this);
            // The label is the place name plus the leave time, read as epoch milliseconds and
            // formatted with the device's 12- or 24-hour setting, for example "9:30 AM" or
            // "09:30".
            addRow(list, row, getString(R.string.flow_before_leave_item, item.getPlaceName(),
                    DateFormat.getTimeFormat(getContext()).format(new java.util.Date(item.getLeaveTime()))));
        }
        return list;
    }

    @Override
    public void onBeforeLeaveDataSelected(BeforeLeaveData2 beforeLeaveData) {
        // The BeforeLeaveData2 itself is the event payload, with no wrapper.
        notifyListener(FlowEventType.ItemSelected, beforeLeaveData);
    }

    @Override
    public void onClick(View v) {
    }
}
