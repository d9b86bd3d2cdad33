/*
 * Turns recent missed calls into call-back insights. generateData reads missed calls from between
 * twelve hours and one hour ago. It drops calls without a valid number, calls followed by any
 * incoming or outgoing call with the same number, calls already covered by an active or triggered
 * call reminder, and calls not from a saved contact. It then keeps only the newest remaining call
 * per number, replaces mData with the result and notifies the listener. Regeneration runs when
 * called directly and on every reminder event, since reminders change the filtering.
 */
package com.intel.wearable.platform.timeiq.insights.providers;

import com.intel.wearable.platform.timeiq.api.calls.ICallsLogDataProvider;
import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.contacts.IContactsModule;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.common.calls.CallData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.insights.IInsightsProviderListener;
import com.intel.wearable.platform.timeiq.insights.InsightActionType;
import com.intel.wearable.platform.timeiq.insights.InsightDataItem;
import com.intel.wearable.platform.timeiq.insights.InsightSourceType;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IMissedCallsInsightProvider;
import com.intel.wearable.platform.timeiq.permissions.IPermissionsManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MissedCallsInsightProvider implements IMissedCallsInsightProvider {
    private static final String TAG = "MissedCallsInsightProvider";
    /**
     * Missed calls newer than one hour or older than twelve hours are left out; these two
     * constants bound the query window in generateData.
     */
    private final static long MIN_TIME_TO_ADD_INSIGHT = TimeUnit.HOURS.toMillis(1);
    private final static long MAX_TIME_TO_ADD_INSIGHT = TimeUnit.HOURS.toMillis(12);
    private final ITSOLogger mLogger;
    private final IContactsModule mContactsModule;
    private final IPermissionsManager mPermissionsManager;
    private final IPlatformServices mPlatformServices;
    private final ICallsLogDataProvider mCallsProvider;
    private final ITSOTimeUtil mTsoTimeUtil;
    private final IRemindersManager mRemindersManager;
    private IInsightsProviderListener mListener;
    private ArrayList<InsightDataItem> mData = new ArrayList<>();

    public MissedCallsInsightProvider() {
        mPlatformServices = ClassFactory.getInstance().resolve(IPlatformServices.class);
        mCallsProvider = ClassFactory.getInstance().resolve(ICallsLogDataProvider.class);
        mTsoTimeUtil = ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
        mContactsModule = ClassFactory.getInstance().resolve(IContactsModule.class);
        mLogger = ClassFactory.getInstance().resolve(ITSOLogger.class);
        mRemindersManager = ClassFactory.getInstance().resolve(IRemindersManager.class);
        mPermissionsManager = ClassFactory.getInstance().resolve(IPermissionsManager.class);
    }


    @Override
    public void setListener(final IInsightsProviderListener listener) {
        this.mListener = listener;
    }

    @Override
    public ArrayList<InsightDataItem> getLatestInsightsData() {
        mLogger.d(TAG, "getLatestInsightsData() called");
        return mData;
    }

    @Override
    public void generateData() {
        mLogger.d(TAG, "generateData() called");
        ArrayList<InsightDataItem> missedCallsAsInsights = new ArrayList<>();
        List<CallData> missedCallsInLast12Hours = new ArrayList<>();
        // Despite its name, this holds the upper bound of the window, now minus one hour. Example:
        // at 20:00 the window runs from 08:00 to 19:00.
        long to12HoursAgo = mTsoTimeUtil.getCurrentTimeMillis() - MIN_TIME_TO_ADD_INSIGHT;
        // Without the optional call-log permission the list stays empty, so mData becomes empty
        // and the listener is still notified.
        if (mPermissionsManager.isReadCallLogsOptionalPermissionsGranted()) {
            missedCallsInLast12Hours = mCallsProvider.getMissedCalls(mTsoTimeUtil.getCurrentTimeMillis() - MAX_TIME_TO_ADD_INSIGHT, to12HoursAgo);
        }
        mLogger.d(TAG, "generateData() => found " + missedCallsInLast12Hours.size() + " missed calls in the past 12 hours");
        // Maps each number to a call start time, but only its keys are consulted, as a record of
        // which numbers already have an insight in missedCallsAsInsights.
        Hashtable<String, Long> missedCallsPerCaller = new Hashtable<>();
        for (CallData callData : missedCallsInLast12Hours) {
            //ignore calls with no phone number
            if (mPlatformServices.isValidPhoneNumber(callData.getNumber())) {
                //ignore missed call if there is also outgoing or incomming call
                if (!checkIfCallWasMadeToContact(callData.getNumber(), callData.getCallStartTime())) {
                    //ignore missed call if there is a reminder for the same caller
                    if (!checkIfReminderAlreadyExists(callData.getNumber())) {
                        //ignore if call is not from Contact
                        if (isFromContact(callData.getNumber())) {
                            boolean addMissedCallAsInsight = false;
                            // Keeps only the newest missed call per number. A stored call that
                            // started earlier is removed and replaced; with an equal or later
                            // stored time, the current call is dropped. Example: calls at 10:00
                            // and 11:00 from one number leave only the 11:00 insight, whichever is
                            // read first.
                            if (missedCallsPerCaller.containsKey(callData.getNumber())) {
                                InsightDataItem currentMissedCallInsightForCaller = getInsightByObjectId(callData.getNumber(), missedCallsAsInsights);
                                if (((CallData) currentMissedCallInsightForCaller.getObject()).getCallStartTime() < callData.getCallStartTime()) {
                                    missedCallsAsInsights.remove(currentMissedCallInsightForCaller);
                                    addMissedCallAsInsight = true;
                                }
                            } else {
                                addMissedCallAsInsight = true;
                            }
                            if (addMissedCallAsInsight) {
                                // The id pairs the number with the start time; the object id is
                                // the number alone. getInsightByObjectId matches on the CallData
                                // payload's number.
                                InsightDataItem missedCallInsight = new InsightDataItem(getSourceType() + " @ " +
                                        callData.getNumber() + "@" + callData.getCallStartTime(),
                                        callData.getNumber(),
                                        callData, getSourceType(), InsightActionType.ACTION_FLOW_CALL);
                                mLogger.d(TAG, "generateData() => Adding new insight => " + missedCallInsight);
                                missedCallsAsInsights.add(missedCallInsight);
                                missedCallsPerCaller.put(callData.getNumber(), callData.getCallStartTime());
                            }
                        }
                    }
                }
            }
        }


        mData = missedCallsAsInsights;

        // mListener is used without a null check, so setListener must have been called first.
        mListener.onProviderUpdated(getSourceType());
    }

    /**
     * True when the contacts module returns at least one contact for the number; a null result
     * counts as no contact.
     */
    private boolean isFromContact(String number) {
        List<ContactInfo> list = mContactsModule.getContactsByPhoneNumber(number);
        return list != null && !list.isEmpty();

    }

    /**
     * Linear search returning the first insight whose CallData number equals objectId, or null.
     * The cast relies on every item in the list carrying a CallData payload. generateData calls it
     * only for numbers already in its map.
     */
    private InsightDataItem getInsightByObjectId(String objectId, ArrayList<InsightDataItem> missedCallsAsInsights) {
        for (InsightDataItem insight : missedCallsAsInsights) {
            if ((((CallData) insight.getObject()).getNumber()).equals(objectId)) {
                return insight;
            }
        }
        return null;
    }

    /**
     * check if reminder (active or triggered) exists for the given phone number
     *
     * @return true if exists
     */
    private boolean checkIfReminderAlreadyExists(String number) {
        // Fetches all active and triggered reminders again for each candidate missed call.
        ResultData<Collection<IReminder>> result = mRemindersManager.getReminders(EnumSet.of(ReminderStatus.ACTIVE, ReminderStatus.TRIGGERED));
        if (result.isSuccess() && (result.getData().size() > 0)) {
            for (IReminder reminder : result.getData()) {
                if (reminder.getReminderType() == ReminderType.CALL) {
                    List<ContactInfo> callerContactList = mContactsModule.getContactsByPhoneNumber(number);
                    // Two numbers count as the same caller only when both contact lookups return
                    // non-null lists that are equal. A null lookup on either side never matches.
                    List<ContactInfo> reminderContactList = mContactsModule.getContactsByPhoneNumber(reminder.getContactInfo().getPreferredPhoneNumber().getCleanPhoneNumber());

                    if (callerContactList != null && reminderContactList != null && (callerContactList.equals(reminderContactList))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * check if incoming or outgoing call was made to the give phone number
     * @param number  phone number to check
     * @param fromTime check calls from the given time
     * @return true if such a call was made
     */
    private boolean checkIfCallWasMadeToContact(String number, long fromTime) {
        // Numbers are compared by exact string equality, so differently formatted forms of one
        // number do not match. Incoming calls are searched before outgoing ones, and the first
        // match returns true.
        List<CallData> incomingCalls = mCallsProvider.getIncomingCalls(fromTime, mTsoTimeUtil.getCurrentTimeMillis());
        if (incomingCalls.size() > 0) {
            for (CallData call : incomingCalls) {
                if (number.equals(call.getNumber())) {
                    mLogger.d(TAG, "checkIfCallWasMadeToContact() => incoming call was made to " + number);
                    return true;
                }
            }

        }
        List<CallData> outgoingCalls = mCallsProvider.getOutgoingCalls(fromTime, mTsoTimeUtil.getCurrentTimeMillis());
        if (outgoingCalls.size() > 0) {
            for (CallData call : outgoingCalls) {
                if (number.equals(call.getNumber())) {
                    mLogger.d(TAG, "checkIfCallWasMadeToContact() => outgoing call was made to " + number);
                    return true;
                }
            }
        }
        mLogger.d(TAG, "checkIfCallWasMadeToContact() => no call was made to " + number);
        return false;
    }

    @Override
    public InsightSourceType getSourceType() {
        return InsightSourceType.MissedCallsPast12Hours;
    }

    @Override
    public void onReminderEvent() {
        // Regenerates on reminder events, because adding or removing a call reminder changes which
        // missed calls are suppressed.
        mLogger.d(TAG, "onReminderEvent() called");
        generateData();
    }
}
