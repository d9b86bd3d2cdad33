/*
 * A package-private list-item view that keeps one ContactData and forwards it through
 * ContactSelectedListener.onContactSelected on performClick or callOnClick, then continues with
 * the standard RelativeLayout click handling.
 */
package com.intel.wearable.tlc.flows.generalFlows.selectContact;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.intel.wearable.tlc.contacts.ContactData;

/**
 * Layout of a contact list item. When clicked it notifies its listener with the contact it holds.
 */
class SelectContactLayout extends RelativeLayout {


    /**
     * Null until setContact is called, in which case a click reports null.
     */
    private ContactData contact;
    private ContactSelectedListener listener;

    public SelectContactLayout(Context context) {
        super(context);
    }

    public void setContact(ContactData contact) {
        this.contact = contact;
    }

    public void setOnContactSelectedListener(ContactSelectedListener listener) {
        this.listener = listener;
    }

    public SelectContactLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectContactLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean callOnClick() {
        // The listener is notified before super runs, for both the tap path and the programmatic
        // path.
        notifyListener();
        return super.callOnClick();
    }

    @Override
    public boolean performClick() {
        notifyListener();
        return super.performClick();
    }

    private void notifyListener() {
        // Without a listener, a click only performs the default handling.
        if (listener != null) {
            listener.onContactSelected(contact);
        }
    }


}
