/*
 * Declares what the parts of the bucket screens need from the screen that hosts them. They can
 * read the day it shows, clear or fill the bucket list, end a flow, show status text with an audit
 * type, show or hide the add action, and have an Updatable part updated.
 */
package com.intel.wearable.tlc.main.mainActivity;

import android.view.View;

import com.intel.wearable.tlc.tlc_logic.app.AppAuditType;
import com.intel.wearable.tlc.tlc_logic.model.items.BucketItem;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * What the bucket screens' parts ask of the screen that hosts them.
 */
public interface MainActivityListener {

    /** A part of the screen that shows the buckets and is updated with them. */
    interface Updatable {
        void update(int delta, boolean aggregatedAppRelatedToWaitingCard, boolean isBucketsEmpty);
    }

    /** The day the screen shows. */
    Calendar getCalendar();

    void clearBucketList();

    void setBucketItems(ArrayList<BucketItem> bucketItemArrayList);

    void onFlowFinished();

    void showStatus(String status, AppAuditType auditType);

    /**
     * Takes the part to update along with the same three values that Updatable.update takes.
     */
    void updateFragment(Updatable updatable, int delta, boolean aggregatedAppRelatedToWaitingCard, boolean isBucketsEmpty);

    void showAddAction(boolean isDrawerView, boolean show, View.OnClickListener listener);
}
