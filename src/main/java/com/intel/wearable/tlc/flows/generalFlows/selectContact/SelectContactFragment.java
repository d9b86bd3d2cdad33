/*
 * Builds a vertical list of contact rows from the fragment's arguments and turns a row's pick into
 * a flow event. newInstance stores the contacts and the tag, and onCreateView builds one row per
 * contact with this fragment as its listener. onContactSelected forwards the pick to
 * notifyListener.
 */
package com.intel.wearable.tlc.flows.generalFlows.selectContact;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.intel.wearable.tlc.contacts.ContactData;
import com.intel.wearable.tlc.flows.generalFlows.FlowFragment;
import com.intel.wearable.tlc.tlc_logic.flow.FlowEventType;

import java.util.ArrayList;

/**
 * The contacts on a flow screen, one SelectContactLayout each (the contact's name). Picking one
 * reports ItemSelected with its ContactData.
 */
public class SelectContactFragment extends FlowFragment implements ContactSelectedListener {

    private static final String ARG_CONTACTS = "CONTACTS";

    /**
     * The contacts go into the arguments as a Serializable, so they are read back whenever the
     * view is rebuilt; the tag goes under FlowFragment's ARG_TAG.
     */
    public static SelectContactFragment newInstance(ArrayList<ContactData> contacts, String tag) {
        SelectContactFragment fragment = new SelectContactFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONTACTS, contacts);
        args.putString(ARG_TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments, or with no list under ARG_CONTACTS, this fails. An empty list gives
        // an empty layout.
        ArrayList<ContactData> contacts = (ArrayList<ContactData>) getArguments().getSerializable(ARG_CONTACTS);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (ContactData contact : contacts) {
            SelectContactLayout row = new SelectContactLayout(getContext());
            row.setContact(contact);
            row.setOnContactSelectedListener(this);
            addRow(list, row, contact.name);
        }
        return list;
    }

    @Override
    public void onContactSelected(ContactData contact) {
        // The ContactData is passed unwrapped, unlike the event and place fragments, which wrap
        // their choice in a FlowData class.
        notifyListener(FlowEventType.ItemSelected, contact);
    }
}
