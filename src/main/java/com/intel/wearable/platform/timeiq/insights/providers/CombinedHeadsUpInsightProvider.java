/*
 * Builds heads-up insights for CALL and DO reminders whose place trigger is combined with another
 * condition. generateData reads the multi-day timeline and the overdue or active reminders.
 * updateInsights turns each reminder into zero or one item, trying the overdue form first and then
 * the active form. The finished list replaces mData, and then the listener is told. Reminder
 * events and timeline-created messages both rerun this whole rebuild. setListener must be called
 * before any rebuild, since the listener is used without a null check.
 */
package com.intel.wearable.platform.timeiq.insights.providers;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.time.TimeRangeType;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.insights.IInsightsProviderListener;
import com.intel.wearable.platform.timeiq.insights.InsightActionType;
import com.intel.wearable.platform.timeiq.insights.InsightDataItem;
import com.intel.wearable.platform.timeiq.insights.InsightSourceType;
import com.intel.wearable.platform.timeiq.insights.dataObjects.CombinedHeadsUpInsightDataObject;
import com.intel.wearable.platform.timeiq.insights.dataObjects.CombinedTriggerInsightType;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.ICombinedHeadsUpInsightProvider;
import com.intel.wearable.platform.timeiq.sinc.timeline.IMultiDayTimeLine;
import com.intel.wearable.platform.timeiq.sinc.timeline.ReminderCriteria;
import com.intel.wearable.platform.timeiq.sinc.timeline.Stay;
import com.intel.wearable.platform.timeiq.sinc.timeline.StayAtSamePlaceCriteria;
import com.intel.wearable.platform.timeiq.triggers.place.PlaceTriggerUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

public class CombinedHeadsUpInsightProvider implements ICombinedHeadsUpInsightProvider {

    private static final String TAG = "CombinedHeadsUpInsightProvider";
    public static final Integer OVERDUE_NOTIFICATION_HOUR = 21;

    /**
     * Each generateData pass replaces this list with a new one rather than editing it, so a list
     * returned earlier by getLatestInsightsData keeps its old contents.
     */
    private ArrayList<InsightDataItem> mData = new ArrayList<>();
    private IInsightsProviderListener mListener;
    private final IRemindersManager mRemindersManager;
    private final ITSOLogger mLogger;
    private final IPlaceRepo mPlaceRepo;
    private final ITimeLineManager mSincManager;
    private final ITSOTimeUtil mTimeUtil;

    public CombinedHeadsUpInsightProvider() {
        mRemindersManager = ClassFactory.getInstance().resolve(IRemindersManager.class);
        mLogger = ClassFactory.getInstance().resolve(ITSOLogger.class);
        mPlaceRepo = ClassFactory.getInstance().resolve(IPlaceRepo.class);
        mSincManager  = ClassFactory.getInstance().resolve(ITimeLineManager.class);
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
        // Items are gathered in a fresh list, so mData only changes once the whole pass is done.
        ArrayList<InsightDataItem> newItems = new ArrayList<>();

        IMultiDayTimeLine multiDayTimeLine = mSincManager.getMultiDayTimeLine();

        // Both statuses and both types are fetched in one call; the form each reminder gets is
        // decided later from its own status.
        ResultData<Collection<IReminder>> overdueRemindersResult = mRemindersManager.getReminders(EnumSet.of(ReminderStatus.OVERDUE, ReminderStatus.ACTIVE),
                EnumSet.of(ReminderType.CALL, ReminderType.DO));
        updateInsights(overdueRemindersResult, multiDayTimeLine, newItems);

        // Assigned even when updateInsights logged a failure, in which case the published list is
        // empty.
        mData = newItems;
        // Fails if no listener has been set, since there is no null check.
        mListener.onProviderUpdated(this.getSourceType());
    }
    private void updateInsights(ResultData<Collection<IReminder>> overdueRemindersResult, IMultiDayTimeLine multiDayTimeLine, ArrayList<InsightDataItem> newItems) {
        // A failed reminder query or a missing multi-day timeline leaves newItems empty; the log
        // text names generateData, its caller.
        if (!overdueRemindersResult.isSuccess() || multiDayTimeLine == null) {
            mLogger.e(TAG, "generateData() => Unable to get reminders from manager");

        } else {
            final Collection<IReminder> overdueReminders = overdueRemindersResult.getData();
            if (overdueReminders.size() > 0) {
                for (IReminder reminder : overdueReminders) {
                    // The overdue form only succeeds for an OVERDUE reminder, so an ACTIVE one
                    // gets null here and falls through to the active form below.
                    CombinedHeadsUpInsightDataObject combinedOverdueInsightDataObject = getCombinedHeadsUpInsightDataObject(reminder, multiDayTimeLine, CombinedTriggerInsightType.COMBINED_OVERDUE);
                    if (combinedOverdueInsightDataObject != null) {
                        // The item key joins the source type and the data object id with " @ ";
                        // overdue items open the update-reminder flow and active ones the
                        // combined-trigger flow.
                        newItems.add(new InsightDataItem(getSourceType() + " @ " + combinedOverdueInsightDataObject.getId(), combinedOverdueInsightDataObject.getId(), combinedOverdueInsightDataObject,
                                getSourceType(), InsightActionType.ACTION_FLOW_UPDATE_REMINDER));
                    } else {
                        CombinedHeadsUpInsightDataObject combinedActiveInsightDataObject = getCombinedHeadsUpInsightDataObject(reminder, multiDayTimeLine, CombinedTriggerInsightType.COMBINED_ACTIVE);
                        if (combinedActiveInsightDataObject != null) {
                            newItems.add(new InsightDataItem(getSourceType() + " @ " + combinedActiveInsightDataObject.getId(), combinedActiveInsightDataObject.getId(), combinedActiveInsightDataObject,
                                    getSourceType(), InsightActionType.ACTION_FLOW_BE_BY_COMBINED_TRIGGER));
                        }
                    }

                }
            }
        }
    }

    @Override
    public InsightSourceType getSourceType() {
        return InsightSourceType.CombinedHeadsUp;
    }


    /**
     * Returns null unless the reminder has a combined PLACE trigger, its place loads from the
     * repo, and the requested form matches the reminder status. The overdue form is built with no
     * task time. For the active form, the trigger's range start must fall on the same day as the
     * start of timeline 0 or, failing that, timeline 1. That timeline must hold a task for the
     * reminder and no stay at the place. Example: an ACTIVE reminder whose range starts on
     * timeline 1's day, with a task starting at T and no stays, yields an object carrying T.
     */
    private CombinedHeadsUpInsightDataObject getCombinedHeadsUpInsightDataObject(IReminder reminder, IMultiDayTimeLine multiDayTimeLine, CombinedTriggerInsightType combinedTriggerInsightType) {
        final ITrigger trigger = reminder.getTrigger();
        boolean timeLineExists = false;
        ITimeLine todayTimeline = null;
        ITimeLine tomorrowTimeline = null;
        ITask firstReminderTask = null;
        if (multiDayTimeLine != null) {
            todayTimeline = multiDayTimeLine.getTimeLine(0);
            tomorrowTimeline = multiDayTimeLine.getTimeLine(1);
        }
        if (trigger != null && trigger.getTriggerType() == TriggerType.PLACE) {
            final PlaceTrigger placeTrigger = (PlaceTrigger) trigger;
            if (placeTrigger.isCombinedPlaceTrigger()) {
                ResultData<TSOPlace> resultData = mPlaceRepo.getPlace(placeTrigger.getPlaceId());
                if (resultData.isSuccess()) {
                    TimeRangeType timeRangeType = null;
                    // The time range type is filled in only when the place trigger is also
                    // combined with a part-of-day condition; otherwise it is passed on as null.
                    if (placeTrigger.isCombinedWithPartOfDayPlaceTrigger(mTimeUtil)) {
                        timeRangeType = PlaceTriggerUtils.getTimeRangeTypeForPlaceTrigger(placeTrigger);
                    }
                    if (combinedTriggerInsightType == CombinedTriggerInsightType.COMBINED_OVERDUE && reminder.getStatus() == ReminderStatus.OVERDUE) {
                        // The day of year comes from the start of the trigger's time range.
                        return new CombinedHeadsUpInsightDataObject(placeTrigger, resultData.getData(), mTimeUtil.getDayOfYear(placeTrigger.getTimeRange().getStart()), timeRangeType, combinedTriggerInsightType, reminder, null);
                    } else {
                        if (combinedTriggerInsightType == CombinedTriggerInsightType.COMBINED_ACTIVE && reminder.getStatus() == ReminderStatus.ACTIVE) {
                            List<Stay> stayTodayList = null;
                            // Today's timeline is checked first, so a range start on its day never
                            // consults tomorrow's timeline.
                            if (todayTimeline != null && mTimeUtil.isInSameDay(todayTimeline.getParams().getStartTime(), placeTrigger.getTimeRange().getStart())) {
                                stayTodayList = todayTimeline.findStays(new StayAtSamePlaceCriteria(resultData.getData()));
                                firstReminderTask = todayTimeline.findFirstTask(new ReminderCriteria(reminder));
                                timeLineExists = true;
                            } else if (tomorrowTimeline != null && mTimeUtil.isInSameDay(tomorrowTimeline.getParams().getStartTime(), placeTrigger.getTimeRange().getStart())) {
                                stayTodayList = tomorrowTimeline.findStays(new StayAtSamePlaceCriteria(resultData.getData()));
                                firstReminderTask = tomorrowTimeline.findFirstTask(new ReminderCriteria(reminder));
                                timeLineExists = true;
                            }
                            // A stay already found at the place suppresses the insight, and a null
                            // stay list counts as no stays. Without a matching timeline or a task
                            // for the reminder, nothing is built.
                            if (timeLineExists && (firstReminderTask != null) && (stayTodayList == null || stayTodayList.isEmpty())) {
                                return new CombinedHeadsUpInsightDataObject(placeTrigger, resultData.getData(), mTimeUtil.getDayOfYear(placeTrigger.getTimeRange().getStart()), timeRangeType, combinedTriggerInsightType, reminder,
                                        firstReminderTask.getTimeInterval().getStart());
                            }
                        }
                    }

                }
            }
        }
        return null;
    }

    @Override
    public void onReminderEvent() {
        // Every reminder change runs a full rebuild and listener notification.
        mLogger.d(TAG, "onReminderEvent() called");
        generateData();
    }

    @Override
    public void onSincTimelineCreatedMsg() {
        // A new timeline also runs a full rebuild, since the active form reads the timelines'
        // stays and tasks.
        mLogger.d(TAG, "onSincTimelineCreatedMsg() called");
        generateData();

    }


}
