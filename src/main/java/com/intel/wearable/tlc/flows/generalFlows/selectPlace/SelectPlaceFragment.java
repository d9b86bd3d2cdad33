/*
 * Builds a vertical list of place rows from parallel id and name arrays in the arguments, and
 * turns a pick into a flow event. newInstance stores ids, names and tag. onCreateView makes a
 * PlaceData for each index and gives it to a row with this fragment as listener. onPlaceSelected
 * wraps the picked PlaceData in a PlaceSelectedData for notifyListener.
 */
package com.intel.wearable.tlc.flows.generalFlows.selectPlace;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.intel.wearable.tlc.flows.generalFlows.FlowFragment;
import com.intel.wearable.tlc.tlc_logic.flow.FlowData;
import com.intel.wearable.tlc.tlc_logic.flow.FlowEventType;
import com.intel.wearable.tlc.tlc_logic.model.places.PlaceData;

/**
 * The user's places on a flow screen, one SelectPlaceLayout each (the place's name). Picking one
 * reports ItemSelected with a PlaceSelectedData holding its PlaceData.
 */
public class SelectPlaceFragment extends FlowFragment implements SelectPlaceLayout.PlaceSelectedListener {

    /**
     * Payload of ItemSelected, holding the PlaceData that the picked row was given.
     */
    public static class PlaceSelectedData implements FlowData {
        public final PlaceData place;

        public PlaceSelectedData(PlaceData place) {
            this.place = place;
        }
    }

    private static final String ARG_IDS = "PLACE_IDS";
    private static final String ARG_NAMES = "PLACE_NAMES";

    /** ids[i] is the SDK's id of the place named names[i]. */
    public static SelectPlaceFragment newInstance(String[] ids, String[] names, String tag) {
        SelectPlaceFragment fragment = new SelectPlaceFragment();
        Bundle args = new Bundle();
        // The arrays are kept in the arguments rather than as PlaceData objects; the objects are
        // rebuilt each time the view is created.
        args.putStringArray(ARG_IDS, ids);
        args.putStringArray(ARG_NAMES, names);
        args.putString(ARG_TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        String[] ids = getArguments().getStringArray(ARG_IDS);
        String[] names = getArguments().getStringArray(ARG_NAMES);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // The loop runs over ids, so names must be at least as long as ids, or names[i] throws;
        // extra names are ignored.
        for (int i = 0; i < ids.length; i++) {
            SelectPlaceLayout row = new SelectPlaceLayout(getContext());
            // Each row gets a new PlaceData built from the pair at its index. For example, ids[1]
            // and names[1] become the second row's place.
            row.setPlace(new PlaceData(ids[i], names[i]));
            row.setOnPlaceSelectedListener(this);
            addRow(list, row, names[i]);
        }
        return list;
    }

    @Override
    public void onPlaceSelected(PlaceData place) {
        notifyListener(FlowEventType.ItemSelected, new PlaceSelectedData(place));
    }

    @Override
    public void onClick(View v) {
    }
}
