/*
 * Turns active CALL and DO reminders that have a before-leave-to trigger but no trigger time yet
 * into insight items. generateData asks the reminders manager for those reminders, and
 * updateInsights filters each one. For each survivor it builds a data object from the trigger's
 * place, looked up in the place repo, and the trigger's before-leave time. The new list then
 * replaces mData and the listener is told. setListener must be called before generateData or
 * onReminderEvent, because the listener is called without a null check.
 */
package com.intel.wearable.platform.timeiq.insights.providers;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.insights.IInsightsProviderListener;
import com.intel.wearable.platform.timeiq.insights.InsightActionType;
import com.intel.wearable.platform.timeiq.insights.InsightDataItem;
import com.intel.wearable.platform.timeiq.insights.InsightSourceType;
import com.intel.wearable.platform.timeiq.insights.dataObjects.BeforeLeaveToInsightDataObject;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IBeforeLeaveToInsightProvider;
import com.intel.wearable.platform.timeiq.reminders.IRemindersManagerModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;

/**
 * Provide before leave to reminder insights
 */
public class BeforeLeaveToInsightProvider implements IBeforeLeaveToInsightProvider{
    private static final String TAG = "TSO " + BeforeLeaveToInsightProvider.class.getSimpleName();


    private IInsightsProviderListener mListener;
    private final IPlaceRepo mPlaceRepo;
    /**
     * Starts empty and is replaced by a fresh list on each generateData, never changed in place,
     * so a list returned earlier by getLatestInsightsData keeps its old contents.
     */
    private ArrayList<InsightDataItem> mData = new ArrayList<>();
    private final IRemindersManagerModule mRemindersManagerModule;
    private final ITSOLogger mLogger;

    /**
     * Resolves the reminders manager, place repo and logger from the ClassFactory singleton and
     * passes them to the private constructor that stores them.
     */
    public BeforeLeaveToInsightProvider() {
        this(ClassFactory.getInstance());
    }

    private BeforeLeaveToInsightProvider(ClassFactory classFactory) {
        this(classFactory.resolve(IRemindersManagerModule.class), classFactory.resolve(IPlaceRepo.class), classFactory.resolve(ITSOLogger.class));
    }

    private BeforeLeaveToInsightProvider(IRemindersManagerModule remindersManagerModule, IPlaceRepo placesRepo, ITSOLogger logger) {
        mRemindersManagerModule = remindersManagerModule;
        mPlaceRepo = placesRepo;
        mLogger = logger;
    }

    /**
     * return the previously calculated data
     * @return data set
     */
    @Override
    public ArrayList<InsightDataItem> getLatestInsightsData() {
        mLogger.d(TAG, "getLatestInsightsData() called");
        return mData;
    }

    /**
     * calculate new data sets of insights
     */
    @Override
    public void generateData() {
        mLogger.d(TAG, "generateData() called");
        ArrayList<InsightDataItem> retVal = new ArrayList<>();
        //get all active before leave to reminders
        ResultData<Collection<IReminder>> remindersFromRepoRes = mRemindersManagerModule.getReminders(
                EnumSet.of(ReminderStatus.ACTIVE),
                EnumSet.of(ReminderType.CALL, ReminderType.DO),
                EnumSet.of(TriggerType.BEFORE_LEAVE_TO));

        // Fills retVal in place; if the reminder query fails, retVal stays empty, so mData becomes
        // empty and the listener is still notified.
        updateInsights(remindersFromRepoRes, retVal);
        //the provider "calculated" new data and retVal is new Insights data item list
        mData = retVal;
        //update the controller that the provider has new Data
        mListener.onProviderUpdated(getSourceType());
    }

    private void updateInsights(ResultData<Collection<IReminder>> remindersFromRepoRes, ArrayList<InsightDataItem> retVal) {
        if (remindersFromRepoRes.isSuccess()) {
            // An empty reminder collection produces no items.
            if(remindersFromRepoRes.getData().size() > 0) {
                for (IReminder reminder : remindersFromRepoRes.getData()) {
                    // skip reminders that already have a trigger time
                    Long triggerTime = getTriggerTime(reminder);
                    // Only reminders whose trigger time is still null go on. A reminder whose
                    // trigger is not a before-leave-to TimeTrigger also gets null here, but
                    // getPlaceId then returns null for it, so it is dropped a step later.
                    if (triggerTime != null) {
                        continue;
                    }

                    BeforeLeaveToInsightDataObject dataObj = getBeforeLeaveToInsightDataObject(reminder);
                    if (dataObj == null) { // input not valid
                        continue;
                    }

                    // The insight id is the source type joined to the data object's id by " @ ",
                    // so the same reminder gives the same id on every run.
                    String insightId = getSourceType() + " @ " + dataObj.getId();

                    InsightDataItem item = new InsightDataItem(insightId, dataObj.getId(),
                            dataObj, getSourceType(), InsightActionType.ACTION_FLOW_UPDATE_BEFORE_LEAVE_TO_REMINDER);
                    retVal.add(item);
                }
            }
        } else {
            mLogger.e(TAG, "updateInsights() => unable to get reminders from manager");
        }
    }

    /**
     * Returns null in two cases: the trigger is not a before-leave-to TimeTrigger (logged as an
     * error), or it is one but has no time set yet (logged at debug level, since that is the case
     * this provider looks for).
     */
    private Long getTriggerTime(IReminder reminder){
        ITrigger trigger = reminder.getTrigger();
        Long triggerTime = null;
        if (trigger instanceof TimeTrigger && trigger.getTriggerType() == TriggerType.BEFORE_LEAVE_TO){
            TimeTrigger timeTrigger = (TimeTrigger) trigger;
            triggerTime = timeTrigger.getTriggerTime();
            if(triggerTime == null) {
                mLogger.d(TAG, "getTriggerTime: triggerTime = null for " + reminder.toString());
            }
        } else {
            mLogger.e(TAG, "getTriggerTime: illegal trigger for reminder: " + reminder.toString());
        }
        return triggerTime;
    }

    /**
     * Uses the same trigger check as getTriggerTime; a missing place id is logged as an error
     * because no insight can be built without it.
     */
    private PlaceID getPlaceId(IReminder reminder){
        ITrigger trigger = reminder.getTrigger();
        PlaceID placeId = null;
        if (trigger instanceof TimeTrigger && trigger.getTriggerType() == TriggerType.BEFORE_LEAVE_TO){
            TimeTrigger timeTrigger = (TimeTrigger) trigger;
            placeId = timeTrigger.getPlaceId();
            if(placeId == null) {
                mLogger.e(TAG, "getPlaceId: placeId = null for " + reminder.toString());
            }
        } else {
            mLogger.e(TAG, "getPlaceId: illegal trigger for reminder: " + reminder.toString());
        }
        return placeId;
    }

    /**
     * Reads the before-leave offset from the same trigger; null is returned and logged as an error
     * when the trigger is of the wrong kind or the offset is missing.
     */
    private Long getBeforeLeaveTime(IReminder reminder){
        ITrigger trigger = reminder.getTrigger();
        Long beforeLeaveTime = null;
        if (trigger instanceof TimeTrigger && trigger.getTriggerType() == TriggerType.BEFORE_LEAVE_TO){
            TimeTrigger timeTrigger = (TimeTrigger) trigger;
            beforeLeaveTime = timeTrigger.getBeforeLeaveTime();
            if(beforeLeaveTime == null) {
                mLogger.e(TAG, "getBeforeLeaveTime: beforeLeaveTime = null for " + reminder.toString());
            }
        } else {
            mLogger.e(TAG, "getBeforeLeaveTime: illegal trigger for reminder: " + reminder.toString());
        }
        return beforeLeaveTime;
    }

    /**
     * Returns null unless the place id is present, the repo lookup succeeds and the before-leave
     * time is non-null. The place is fetched before the time is checked, so a reminder with no
     * before-leave time still costs one repo call.
     */
    private BeforeLeaveToInsightDataObject getBeforeLeaveToInsightDataObject(IReminder reminder){
        BeforeLeaveToInsightDataObject dataObject = null;
        PlaceID placeId = getPlaceId(reminder);
        if(placeId != null){
            ResultData<TSOPlace> placeFromRepoRes = mPlaceRepo.getPlace(placeId);
            if (placeFromRepoRes.isSuccess()) {
                TSOPlace place = placeFromRepoRes.getData();
                Long timeBeforeLeave = getBeforeLeaveTime(reminder);
                if(timeBeforeLeave != null){
                    dataObject = new BeforeLeaveToInsightDataObject(reminder, place, timeBeforeLeave.longValue());
                }
            }
            else {
                mLogger.e(TAG, "getBeforeLeaveToInsightDataObject() => unable to get place from repo");
            }
        }
        return dataObject;
    }

    @Override
    public InsightSourceType getSourceType() {
        return InsightSourceType.BeforeLeaveTo;
    }

    @Override
    public void setListener(IInsightsProviderListener insightsProviderListener) {
        mListener = insightsProviderListener;
    }

    /**
     * Rebuilds the insights right away on the calling thread by running generateData.
     */
    @Override
    public void onReminderEvent() {
        mLogger.d(TAG, "onReminderEvent() called");
        this.generateData();
    }
}
