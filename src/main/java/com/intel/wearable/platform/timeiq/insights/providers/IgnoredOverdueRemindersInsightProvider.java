/*
 * Builds at most one insight that groups CALL and DO reminders in TRIGGERED or DISMISSED status
 * that do not recur and were triggered more than 14 days ago. generateData queries the reminders
 * manager and filters the result through getOldOverdueReminders, which checks each trigger time
 * with isOlderThan2Weeks against the time utility's clock. It then packs the ids from getIds and
 * the reminders into one item, replaces mData and notifies the listener. onReminderEvent reruns
 * the same path. setListener has to be called before generateData, because generateData calls the
 * listener directly.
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
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IIgnoredOverdueRemindersInsightProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

public class IgnoredOverdueRemindersInsightProvider implements IIgnoredOverdueRemindersInsightProvider {
    private final static String TAG = IgnoredOverdueRemindersInsightProvider.class.getSimpleName();
    /**
     * Replaced as a whole on each generateData run rather than edited in place, so
     * getLatestInsightsData hands out the list from the most recent run.
     */
    private ArrayList<InsightDataItem> mData = new ArrayList<>();
    private IInsightsProviderListener mListener;
    /**
     * These three collaborators are resolved from ClassFactory when the provider is constructed,
     * so they must be registered in the factory before the provider is created.
     */
    private final IRemindersManager mRemindersManager = ClassFactory.getInstance().resolve(IRemindersManager.class);
    private final ITSOTimeUtil mTsoTimeUtils = ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
    private final ITSOLogger mLogger = ClassFactory.getInstance().resolve(ITSOLogger.class);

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
    	
    	// Started empty on every run, so a failed query or a run with no old reminders clears the
    	// insights from the previous run.
    	ArrayList<InsightDataItem> insightDataItems = new ArrayList<>();
    	
    	
    	// Add all reminders overdue for more than 2 weeks as one insight item
    	ResultData<Collection<IReminder>> resultRemindersResultData = mRemindersManager.getReminders(EnumSet.of(ReminderStatus.TRIGGERED, ReminderStatus.DISMISSED), EnumSet.of(ReminderType.CALL, ReminderType.DO));
    	if ( resultRemindersResultData.isSuccess() ) {
    		mLogger.d(TAG, "generateData() => Found " + resultRemindersResultData.getData().size() + " overdue reminders");
    		Collection<IReminder> oldOverdueReminders = getOldOverdueReminders(resultRemindersResultData.getData());
    		mLogger.d(TAG, "generateData() => Found " + oldOverdueReminders.size()  + " overdue reminders for more than 2 weeks");
    		
    		// All qualifying reminders go into a single item, with their ids as the first argument
    		// and the whole collection as the item's data.
    		if (oldOverdueReminders.size() > 0) {
    		      InsightDataItem insightDataItem = new InsightDataItem(getIds(oldOverdueReminders), null,oldOverdueReminders, getSourceType(), InsightActionType.ACTION_OPEN_REMINDERS);
                  insightDataItems.add(insightDataItem);
    		}
    	}
    	else {
    		mLogger.e(TAG, "generateData() => Unable to get overdue reminders from manager");
    	}
    	
    	// Assigned on the failure path too, so a manager error publishes an empty list, and the
    	// listener is notified either way.
    	mData = insightDataItems;
    	
    	//inform listeners
        mListener.onProviderUpdated(getSourceType());
    }

	/**
	 * Keeps the collection's iteration order, one id per reminder, including any repeated ids.
	 */
	private ArrayList<String> getIds(Collection<IReminder> oldOverdueReminders) {
		ArrayList<String> ids = new ArrayList<>();
		for (IReminder reminder : oldOverdueReminders) {
			ids.add(reminder.getId());
		}
		return ids;
	}

	/**
	 * A null input gives an empty list. Recurring reminders (non-null recurrence details) and
	 * reminders whose triggered time is zero or negative are skipped before the age check.
	 */
	private Collection<IReminder> getOldOverdueReminders(Collection<IReminder> reminders) {
		mLogger.d(TAG, "getOldOverdueReminders() => Called");
		Collection<IReminder> oldOverdueReminders = new ArrayList<IReminder>();
		if (reminders != null) {
			for (IReminder reminder : reminders) {
				if (reminder.getRecurrenceDetails() == null) {
					if (reminder.getTriggeredTime() > 0) {
						if (isOlderThan2Weeks(reminder.getTriggeredTime())) {
							oldOverdueReminders.add(reminder);
							mLogger.d(TAG, "getOldOverdueReminders() => Adding reminder " + reminder.getId() + " as overdue reminder");
						}
					}
				}
			}
		}
		mLogger.d(TAG, "getOldOverdueReminders() => returning " + oldOverdueReminders.size() + " items");
		return oldOverdueReminders;
	}

	/**
	 * Strict comparison against now minus 1,209,600,000 ms (14 days). With now at 2,000,000,000,
	 * the cutoff is 790,400,000: a reminder triggered at 790,399,999 counts as old, one at
	 * 790,400,000 does not.
	 */
	private boolean isOlderThan2Weeks(long triggeredTime) {
		mLogger.d(TAG, "isOlderThan2Weeks() called");
		if (triggeredTime < mTsoTimeUtils.getCurrentTimeMillis() - TimeUnit.DAYS.toMillis(14L)) {
			return true;
		}
		return false;
	}

	@Override
	public InsightSourceType getSourceType() {
		return InsightSourceType.IgnoredOverdueReminders;
	}

	@Override
	public void onReminderEvent() {
		mLogger.d(TAG, "onReminderEvent() called");
		generateData();
	}

}
