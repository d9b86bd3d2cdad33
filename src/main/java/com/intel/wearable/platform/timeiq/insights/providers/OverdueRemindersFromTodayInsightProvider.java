/*
 * Reports reminders of type call or do that are triggered or dismissed, were triggered today, and
 * were triggered more than three hours ago. generateData queries the reminders manager, filters
 * the returned collection by trigger time, and turns each surviving reminder into an item that
 * opens the reminders view. A successful run replaces mData and notifies the listener, even when
 * nothing matched. A reminder event reruns the whole process.
 */
package com.intel.wearable.platform.timeiq.insights.providers;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.insights.IInsightsProviderListener;
import com.intel.wearable.platform.timeiq.insights.InsightActionType;
import com.intel.wearable.platform.timeiq.insights.InsightDataItem;
import com.intel.wearable.platform.timeiq.insights.InsightSourceType;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IOverdueRemindersFromTodayInsightProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

public class OverdueRemindersFromTodayInsightProvider implements IOverdueRemindersFromTodayInsightProvider {
    private static final String TAG = "OverdueRemindersFromTodayInsightProvider";
    private IInsightsProviderListener mListener;
    private ArrayList<InsightDataItem> mData = new ArrayList<>();
    private final IRemindersManager mRemindersManager;
    private final ITSOTimeUtil mTsoTimeUtils;
    private final ITSOLogger mLogger;

    public OverdueRemindersFromTodayInsightProvider() {
        mRemindersManager = ClassFactory.getInstance().resolve(IRemindersManager.class);
        mTsoTimeUtils = ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
        mLogger = ClassFactory.getInstance().resolve(ITSOLogger.class);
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
        ArrayList<InsightDataItem> data = new ArrayList<>();
        // The manager does the status and type filtering; this class applies only the time
        // filters.
        ResultData<Collection<IReminder>> rs = mRemindersManager.getReminders(
                EnumSet.of(ReminderStatus.TRIGGERED, ReminderStatus.DISMISSED), EnumSet.of(ReminderType.CALL, ReminderType.DO));
        //in case we are unable to get reminders from manager, we just return
        if (!rs.isSuccess()) {
            // On a failed query the earlier mData stays and the listener is not notified.
            mLogger.e(TAG, "generateData() => Unable to get overdue reminders from manager");
            return;
        } else
            mLogger.d(TAG, "generateData() => Found " + rs.getData().size() + " overdue reminders total");
        Collection<IReminder> reminders = getTodayOverdueReminders(rs.getData());
        mLogger.d(TAG, "generateData() => Found " + reminders.size() + " overdue reminders from today and more than 3h ago");
        //if no reminders found, we just return empty result
        if (reminders.size()> 0) {
            // Each reminder becomes its own item, keyed by the source type plus the reminder id;
            // there is no merging step here.
            for (IReminder reminder : reminders) {
                InsightDataItem item = new InsightDataItem(
                        getSourceType() + " @ " + reminder.getId(),
                        reminder.getId(),
                        reminder, getSourceType(), InsightActionType.ACTION_OPEN_REMINDERS);
                data.add(item);
            }
        }

        // An empty list is still stored and announced, which clears any earlier insight once no
        // reminders qualify.
        mData = data;
        // setListener must have run before this point; mListener is used without a null check.
        mListener.onProviderUpdated(getSourceType());
    }

    /**
     * Returns a new collection and handles null input by returning an empty one, so the caller can
     * always read its size.
     */
    private Collection<IReminder> getTodayOverdueReminders(Collection<IReminder> reminders) {
        Collection<IReminder> todayOverdueReminders = new ArrayList<>();
        if (reminders == null) {
            return todayOverdueReminders;
        }
        for (IReminder reminder : reminders) {
            // Both tests use the trigger time; a reminder must pass the today check and also fall
            // before the three-hour cutoff.
            if (mTsoTimeUtils.isToday(reminder.getTriggeredTime()) && isMoreThan3HoursAgo(reminder.getTriggeredTime())) {
                todayOverdueReminders.add(reminder);
            }
        }
        return todayOverdueReminders;
    }

    private boolean isMoreThan3HoursAgo(long ts) {
        mLogger.d(TAG, "isMoreThan3HoursAgo() called");
        // For example, at 15:00 the cutoff is 12:00: a trigger at 11:59 qualifies, but one at
        // 12:00 or later does not, because the comparison is strict.
        long threeHoursAgoTS = mTsoTimeUtils.getCurrentTimeMillis() - TimeUnit.HOURS.toMillis(3);
        return ts < threeHoursAgoTS;
    }

    @Override
    public InsightSourceType getSourceType() {
        return InsightSourceType.OverdueRemindersFromToday;
    }


    @Override
    public void onReminderEvent() {
        mLogger.d(TAG, "onReminderEvent() called");
        // Any reminder change triggers a full query and rebuild rather than an update for the
        // single reminder.
        generateData();
    }
}
