/*
 * Collects active reminders whose trigger due date falls tomorrow, but only once the current time
 * has reached DUE_DATE_NOTIFICATION_HOUR. generateData queries active reminders and filters them
 * with the hour check and isDueTomorrow. It then publishes the matches through mData and the
 * listener, and onReminderEvent reruns the same pass. If the query fails, the previous list stays
 * and the listener is not called.
 */
package com.intel.wearable.platform.timeiq.insights.providers;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.insights.IInsightsProviderListener;
import com.intel.wearable.platform.timeiq.insights.InsightActionType;
import com.intel.wearable.platform.timeiq.insights.InsightDataItem;
import com.intel.wearable.platform.timeiq.insights.InsightSourceType;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IDueDateHeadsUpInsightProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;

public class DueDateHeadsUpInsightProvider implements IDueDateHeadsUpInsightProvider {

    private static final String TAG = "DueDateHeadsUpInsightProvider";
    /**
     * Passed to isNowTimeAfterOrEqualHour. At 17:59 no reminder qualifies; from 18:00 on,
     * reminders due tomorrow do.
     */
    public static final Integer DUE_DATE_NOTIFICATION_HOUR = 18;

    /**
     * Replaced by a new list on each successful generateData pass.
     */
    private ArrayList<InsightDataItem> mData = new ArrayList<>();
    private IInsightsProviderListener mListener;
    private final IRemindersManager mRemindersManager;
    private final ITSOLogger mLogger;
    private final ITSOTimeUtil mTimeUtil;

    public DueDateHeadsUpInsightProvider() {
        mRemindersManager = ClassFactory.getInstance().resolve(IRemindersManager.class);
        mLogger = ClassFactory.getInstance().resolve(ITSOLogger.class);
        mTimeUtil = ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
    }

    @Override
    public void setListener(IInsightsProviderListener listener) {
        mListener = listener;
    }

    @Override
    public ArrayList<InsightDataItem> getLatestInsightsData() {
        mLogger.d(TAG, "getLatestInsightsData() called");
        return mData;
    }

    @Override
    public void generateData() {
        mLogger.d(TAG, "generateData() called");
        ArrayList<InsightDataItem> newItems = new ArrayList<>();
        // active reminders are filtered by due date below
        ResultData<Collection<IReminder>> activeRemindersResult = mRemindersManager.getReminders(EnumSet.of(ReminderStatus.ACTIVE));
        // A failed query or null data only logs an error; mData keeps its old list and no
        // notification is sent.
        if (!activeRemindersResult.isSuccess() || activeRemindersResult.getData() == null) {
            mLogger.e(TAG, "generateData() => Unable to get active reminders from manager");

        } else {
            final Collection<IReminder> activeReminders = activeRemindersResult.getData();
            mLogger.d(TAG,"generateData() => Found "+activeReminders.size()+" active reminders");
            for (IReminder reminder : activeReminders) {
                // The hour test gives the same answer for every reminder, so before the hour the
                // loop adds nothing and an empty list is published.
                if (mTimeUtil.isNowTimeAfterOrEqualHour(DUE_DATE_NOTIFICATION_HOUR) && isDueTomorrow(reminder)) {
                    mLogger.d(TAG,"generateData() => Found reminder due tomorrow and the time now is after 6 PM: "+(reminder.getId() != null ? reminder.getId() : "null"));
                    // A reminder with a null id gets a key ending in " @ " and a null item id.
                    newItems.add(new InsightDataItem(getSourceType() + " @ " + (reminder.getId() != null ? reminder.getId() : ""), reminder.getId(), reminder, getSourceType(),
                            InsightActionType.ACTION_OPEN_REMINDERS));
                }
            }
            mData = newItems;
            // The listener must be set before this point, since it is used without a null check.
            mListener.onProviderUpdated(this.getSourceType());
        }
    }

    private boolean isDueTomorrow(IReminder reminder) {
        // Null reminders, null triggers and due dates of -1 or less are rejected before isTomorrow
        // is asked.
        return (reminder != null && reminder.getTrigger() != null &&
                (reminder.getTrigger().getDueDate() > -1) && mTimeUtil.isTomorrow(reminder.getTrigger().getDueDate()));
    }


    @Override
    public InsightSourceType getSourceType() {
        return InsightSourceType.DueDateReminders;
    }

    @Override
    public void onReminderEvent() {
        // Every reminder change reruns the full filter, including the hour check against the
        // current time.
        mLogger.d(TAG, "onReminderEvent() called");
        generateData();
    }
}
