/*
 * Surfaces active call reminders created from missed calls as insight items. generateData rebuilds
 * the whole list from the resolved IRemindersManager. onNewMissedCall, the IMissedCallsListener
 * callback, appends one item to the current list between rebuilds. Both paths notify the listener
 * with the same source type and build items with the same key format, payload and
 * ACTION_OPEN_REMINDERS action.
 */
package com.intel.wearable.platform.timeiq.insights.providers;

import com.intel.wearable.platform.timeiq.api.calls.IMissedCallsListener;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.reminders.BaseReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderSource;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.callReminder.CallReminder;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.insights.IInsightsProviderListener;
import com.intel.wearable.platform.timeiq.insights.InsightActionType;
import com.intel.wearable.platform.timeiq.insights.InsightDataItem;
import com.intel.wearable.platform.timeiq.insights.InsightSourceType;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IAutomaticReminderFromMissedCallsInsightProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;

/**
 * This insight provider provides automatic reminders insights for missed calls.
 * Notes:
 * 1) Only active reminders.
 */
public class AutomaticReminderFromMissedCallsInsightProvider implements IMissedCallsListener,IAutomaticReminderFromMissedCallsInsightProvider  {
    private final static String TAG = "AutomaticReminderFromMissedCallsInsightProvider";


    /**
     * Starts empty so onNewMissedCall can append before any generateData run. A later generateData
     * replaces it, and appended items survive only if the manager still returns them.
     */
    private ArrayList<InsightDataItem> mData;
    private final IRemindersManager mRemindersManager;
    private final ITSOLogger mLogger;
    private IInsightsProviderListener mListener;


    public AutomaticReminderFromMissedCallsInsightProvider() {
        mData = new ArrayList<>();
        mRemindersManager = ClassFactory.getInstance().resolve(IRemindersManager.class);
        mLogger = ClassFactory.getInstance().resolve(ITSOLogger.class);
    }

    @Override
    public void setListener(IInsightsProviderListener listener) {
        this.mListener = listener;
    }

    @Override
    public ArrayList<InsightDataItem> getLatestInsightsData() {
        mLogger.d(TAG,"getLatestInsightsData() called");
        return mData;
    }

    @Override
    public void generateData() {
        mLogger.d(TAG,"generateData() called");
        ArrayList<InsightDataItem> data = new ArrayList<>();
        // Only ACTIVE reminders are requested, so reminders in any other status never appear here.
        final ResultData<Collection<IReminder>> reminderList = mRemindersManager.getReminders(EnumSet.of(ReminderStatus.ACTIVE));
        // On a failed fetch neither mData nor the listener is touched, so the previous list stays
        // visible.
        if (reminderList.isSuccess()){
            for (IReminder reminder : reminderList.getData())
            {
                IReminder tmpReminder = reminder;
                // Every reminder is cast to BaseReminder to read its type. The pair of CALL type
                // and CALLS source picks out missed-call reminders, and only those are cast to
                // CallReminder.
                BaseReminder tmpBaseReminder = (BaseReminder)tmpReminder;
                if ((tmpBaseReminder.getReminderType() == ReminderType.CALL) &&
                        (tmpReminder.getReminderSource() == ReminderSource.CALLS)) {
                    CallReminder callReminder = (CallReminder)tmpBaseReminder;
                    // The key is the source type and reminder id joined by " @ ". The reminder id
                    // is also the item id, and the call reminder itself is the payload.
                    final InsightDataItem newInsight = new InsightDataItem(getSourceType()+" @ " +callReminder.getId(),callReminder.getId(),callReminder,getSourceType(),InsightActionType.ACTION_OPEN_REMINDERS);
                    data.add(newInsight);
                    mLogger.d(TAG, "getLatestInsightsData() => Adding new insight => " + newInsight);

                }
            }
            mData = data;
            // Notifies after the swap, even when no call reminder matched.
            mListener.onProviderUpdated(getSourceType());

        }
        else{
            mLogger.d(TAG,"generateData() => Can't fetch reminders from RemindersManager");
        }
    }

    @Override
    public InsightSourceType getSourceType() {
        return InsightSourceType.AutomaticAddMissedCalls;
    }


    @Override
    public void onNewMissedCall(IReminder reminder) {
        // The incoming reminder is cast to CallReminder without checking its type or source.
        CallReminder callReminder = (CallReminder)reminder;
        final InsightDataItem newInsight = new InsightDataItem(getSourceType()+" @ " +callReminder.getId(),callReminder.getId(),callReminder,getSourceType(),InsightActionType.ACTION_OPEN_REMINDERS);
        // Appends to the current list in place, unlike generateData, which swaps in a new list. A
        // list handed out earlier by getLatestInsightsData therefore also gains this item. There
        // is no check for an existing item with the same id.
        mData.add(newInsight);
        mListener.onProviderUpdated(getSourceType());
    }
}
