/*
 * Collects old active CALL and DO reminders that have no trigger into at most one insight card. A
 * reminder event or a direct generateData call asks the reminders manager for those reminders. It
 * keeps the ones added more than 14 days before the current time with a null trigger and wraps
 * them all in one item. On a successful fetch the stored list is replaced and the listener is
 * told; on a failed fetch both stay as they were.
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
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IRemindersWithoutTriggersInsightProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

public class RemindersWithoutTriggersInsightInsightProvider implements IRemindersWithoutTriggersInsightProvider {

	private final static String TAG = "RemindersWithoutTriggersInsightInsightProvider";
	/**
	 * Must be set through setListener before generateData runs after a successful fetch.
	 */
	private IInsightsProviderListener mListener;
	/**
	 * Replaced by a new list on each successful fetch, so previously returned lists keep their
	 * contents.
	 */
	private ArrayList<InsightDataItem> mData;
	private final IRemindersManager mRemindersManager;
	private final ITSOLogger mLogger;
	/**
	 * Supplies the current time used for the 14-day age cutoff.
	 */
	private final ITSOTimeUtil mTsoTimeUtils;

	public RemindersWithoutTriggersInsightInsightProvider() {
		mData = new ArrayList<>();
		mRemindersManager = ClassFactory.getInstance().resolve(IRemindersManager.class);
		mLogger = ClassFactory.getInstance().resolve(ITSOLogger.class);
		mTsoTimeUtils = ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
	}

	@Override
	public InsightSourceType getSourceType() {
		return InsightSourceType.RemindersWithoutTrigger;
	}

	@Override
	public void setListener(IInsightsProviderListener continueInsightProviderListener) {
		this.mListener = continueInsightProviderListener;
	}

	@Override
	public ArrayList<InsightDataItem> getLatestInsightsData() {
		mLogger.d(TAG, "getLatestInsightsData() called");

		return mData;
	}

	@Override
	public void generateData() {
		mLogger.d(TAG, "generateData() called");
		//Add all reminders w\o triggers and older then two weeks in 1 card
		//1. Get all reminders
		//2. filter at least two weeks old and with no trigger
		//3. Add Cards
		ArrayList<InsightDataItem> data = new ArrayList<>();

		// Only ACTIVE reminders of type CALL or DO are asked for; any other status or type never
		// produces a card.
		ResultData<Collection<IReminder>> reminders = mRemindersManager.getReminders(EnumSet.of(ReminderStatus.ACTIVE), EnumSet.of(ReminderType.CALL, ReminderType.DO));
		if (reminders.isSuccess()) {
			// An empty result skips the filter but still clears the stored list and notifies
			// below.
			if(reminders.getData().size() > 0) {
				//Extract reminders w\o triggers from all the reminders
				ArrayList<IReminder> remindersWithoutTriggers = new ArrayList<>();
				for (IReminder reminder : reminders.getData()) {
					// Both tests must hold: a recent reminder without a trigger, or an old one
					// with a trigger, is left out.
					if (isOverAWeek(reminder.getAddedTime()) && reminder.getTrigger() == null) {
						remindersWithoutTriggers.add(reminder);
					}
				}
				mLogger.d(TAG, "generateData() => Found " + remindersWithoutTriggers.size() + " reminders without triggers");
				//If there are reminders w\o triggers
				if (remindersWithoutTriggers.size() > 0) {
					//Populate the InsightDataItem
					String id = (remindersWithoutTriggers.size() == 1) ? remindersWithoutTriggers.get(0).getId() : null;
					// All matches share one card: the first id argument lists every matching id,
					// and the single id is filled only for exactly one match. For example, three
					// matches give one item with three ids and a null single id.
					data.add(new InsightDataItem(getIds(remindersWithoutTriggers), id, remindersWithoutTriggers, getSourceType(), InsightActionType.ACTION_OPEN_REMINDERS));
				}
			}
			// Reached on every successful fetch, so zero matches replace earlier cards with an
			// empty list.
			mData = data;
			mListener.onProviderUpdated(getSourceType());
		} else {
			// A failed fetch leaves the old card in place and sends no update.
			mLogger.e(TAG, "generateData() => Unable to get reminders from manager");
		}
	}

	//Helper function to get all the ids from a given IReminder list
	private ArrayList<String> getIds(Collection<IReminder> remindersWithoutTriggers) {
		// Ids are kept in the same order as the reminders they come from.
		ArrayList<String> ids =  new ArrayList<>();
		for (IReminder reminder : remindersWithoutTriggers) {
			ids.add(reminder.getId());
		}
		return ids;
	}


	//Helper function to calculate if the reminder is at least two weeks old or not
	private boolean isOverAWeek(long addedTime) {
		mLogger.d(TAG, "isOverAWeek() called");

		// True only when added strictly before now minus 14 days. With now at day 20 the cutoff is
		// day 6, so a reminder added on day 5 passes, while one added exactly 14 days ago fails.
		return addedTime < (mTsoTimeUtils.getCurrentTimeMillis() - TimeUnit.DAYS.toMillis(14));
	}

	@Override
	public void onReminderEvent() {
		mLogger.d(TAG, "onReminderEvent() called");
		generateData();
	}
}
