/*
 * Exposes a few timeline and notification settings as typed results by reading and writing fixed
 * keys in two preference stores, one for SDK defaults and one for the user. Each getter first
 * checks its key with contains, then reads it and wraps the value in a SUCCESS ResultData; when
 * the key is absent it returns GENERAL_ERROR with null or false as the payload. Setters pass
 * values straight to the matching store and return its Result. The wake-up window setters validate
 * hour and minute through the time utility before writing two separate keys, and the matching
 * getters need both keys present.
 */
package com.intel.wearable.platform.timeiq.common.preferences;

import com.intel.wearable.platform.timeiq.api.common.preferences.IPrefs;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.SDKObjectPair;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;

/**
 * @file PrefsModule.java
 * Internal implementation of the IPrefs.
 */
public class PrefsModule implements IPrefs {
    /**
     * Store for the preferred transport, text-message, start/end-event and wake-up keys; only the
     * missed and failed call flags live in mUserPrefs.
     */
    private final ISdkDefaultPrefs mSdkPrefs;
    /**
     * Used only to range-check hours and minutes before the wake-up setters write them.
     */
    private final ITSOTimeUtil mTimeUtil;
    private final IUserPrefs mUserPrefs;

    /**
     * Delegates down the private chain so that every collaborator is taken from the ClassFactory
     * instance rather than passed in.
     */
    public PrefsModule() {
        this(ClassFactory.getInstance());
    }

    private PrefsModule(ClassFactory cf) {
        this(cf.resolve(ISdkDefaultPrefs.class), cf.resolve(IUserPrefs.class), cf.resolve(ITSOTimeUtil.class));
    }

    /**
     * Only stores references; no store is initialised or loaded here.
     */
    private PrefsModule(ISdkDefaultPrefs sdkDefaultsPrefs, IUserPrefs userPrefs, ITSOTimeUtil tsoTimeUtil) {
        mSdkPrefs = sdkDefaultsPrefs;
        mUserPrefs = userPrefs;
        mTimeUtil = tsoTimeUtil;
    }

    /**
     * return default preferred mode of transportation
     *
     * @return ResultData with Transport Type or null (Result) in case of failure
     */
    @Override
    public ResultData<TransportType> getDefaultPreferredMot() {
        // The key is checked before reading so that a missing default yields a GENERAL_ERROR
        // result rather than whatever getString gives for an absent key.
        if (mSdkPrefs.contains("TimelinePrefs.DEFAULT_PREFERRED_MOT")) {
            // valueOf needs the stored text to equal a TransportType constant name exactly, as
            // setDefaultPreferredMot writes it via name(); any other text throws
            // IllegalArgumentException out of this method.
            TransportType defaultMot = TransportType.valueOf(mSdkPrefs.getString("TimelinePrefs.DEFAULT_PREFERRED_MOT"));
            return new ResultData<TransportType>(ResultCode.SUCCESS, defaultMot);
        }
        // The failure payload here is null, unlike the boolean getters, which return false.
        return new ResultData<TransportType>(ResultCode.GENERAL_ERROR
                , "Default Preferred Mot (DEFAULT_PREFERRED_MOT) doesn't exist in " + "SDK preferences", null);
    }

    @Override
    public Result setDefaultPreferredMot(TransportType defaultPreferredMot) {
        // A null transport is rejected with GENERAL_ERROR instead of reaching name(), which would
        // throw NullPointerException.
        if (defaultPreferredMot != null) {
            return mSdkPrefs.setString("TimelinePrefs.DEFAULT_PREFERRED_MOT", defaultPreferredMot.name());
        } else {
            return new Result(ResultCode.GENERAL_ERROR, "Selected transport type is null while trying to set this preference");
        }
    }

    /**
     * return missed call reminders enabled or disabled
     *
     * @return ResultData with Boolean - true if Missed calls notification is enabled
     * otherwise false, or false with an error code if the preference doesn't exist
     */
    @Override
    public ResultData<Boolean> isMissedCallRemindersEnabled() {
        // The missed-call flag is read from the user store, not the SDK defaults; the primitive
        // boolean is boxed into the result.
        if (mUserPrefs.contains("TlcPrefs.MISSED_CALLS_NOTIFICATION")) {
            Boolean isMissedCallsNotificationEnabled = mUserPrefs.getBoolean("TlcPrefs.MISSED_CALLS_NOTIFICATION");
            return new ResultData<Boolean>(ResultCode.SUCCESS, isMissedCallsNotificationEnabled);
        } else {
            // On a missing key the payload is false, so callers that ignore the code see the
            // feature as disabled.
            return new ResultData<Boolean>(ResultCode.GENERAL_ERROR, "MISSED_CALLS_NOTIFICATION doesn't exist in SDK preferences", false);
        }
    }

    @Override
    public Result setMissedCallRemindersEnabled(boolean missedCallRemindersEnabled) {
        // No contains check on write; the user store's setBoolean result is returned unchanged.
        return mUserPrefs.setBoolean("TlcPrefs.MISSED_CALLS_NOTIFICATION", missedCallRemindersEnabled);
    }

    @Override
    public ResultData<Boolean> isFailedAttemptRemindersEnabled() {
        if (mUserPrefs.contains("TlcPrefs.FAILED_CALLS_NOTIFICATION")) {
            Boolean isFailedCallsNotificationEnabled = mUserPrefs.getBoolean("TlcPrefs.FAILED_CALLS_NOTIFICATION");
            return new ResultData<Boolean>(ResultCode.SUCCESS, isFailedCallsNotificationEnabled);
        } else {
            return new ResultData<Boolean>(ResultCode.GENERAL_ERROR, "FAILED_CALLS_NOTIFICATION doesn't exist in SDK preferences", false);
        }
    }


    @Override
    public Result setFailedAttemptRemindersEnabled(boolean missedCallRemindersEnabled) {
        // Writes the failed-call key; the parameter shares its name with the missed-call setter
        // but the key differs.
        return mUserPrefs.setBoolean("TlcPrefs.FAILED_CALLS_NOTIFICATION", missedCallRemindersEnabled);
    }

    /**
     * return sms reminders enabled or disabled
     *
     * @return ResultData with Boolean - true if sms notification is enabled
     * otherwise false, or false with an error code if the preference doesn't exist
     */
    @Override
    public ResultData<Boolean> isTextMsgRemindersEnabled() {
        // Text-message reminders are backed by the SMS intent-extraction key in the SDK store, so
        // anything else reading that key sees the same value.
        if (mSdkPrefs.contains("IntentExtractionPrefs.SMS_INTENT_EXTRACTION_ENABLE")) {
            Boolean isSmsIntentExtractionEnabled = mSdkPrefs.getBoolean("IntentExtractionPrefs.SMS_INTENT_EXTRACTION_ENABLE");
            return new ResultData<Boolean>(ResultCode.SUCCESS, isSmsIntentExtractionEnabled);
        } else {
            return new ResultData<Boolean>(ResultCode.GENERAL_ERROR, "SMS_INTENT_EXTRACTION_ENABLE doesn't exist in SDK preferences", false);
        }
    }

    @Override
    public Result setTextMsgRemindersEnabled(boolean textMsgRemindersEnabled) {
        return mSdkPrefs.setBoolean("IntentExtractionPrefs.SMS_INTENT_EXTRACTION_ENABLE", textMsgRemindersEnabled);
    }

    @Override
    public ResultData<Boolean> isNotificationEventEnabled() {
        // Same contains-then-read pattern for the start/end event notification flag in the SDK
        // store.
        if (mSdkPrefs.contains("EventsPrefs.NOTIFICATION_ON_START_END_EVENT")) {
            Boolean isNotificationEventEnabled = mSdkPrefs.getBoolean("EventsPrefs.NOTIFICATION_ON_START_END_EVENT");
            return new ResultData<Boolean>(ResultCode.SUCCESS, isNotificationEventEnabled);
        } else {
            return new ResultData<Boolean>(ResultCode.GENERAL_ERROR, "NOTIFICATION_ON_START_END_EVENT doesn't exist in SDK preferences", false);
        }
    }

    @Override
    public Result setNotificationEventEnabled(boolean enabled) {
        return mSdkPrefs.setBoolean("EventsPrefs.NOTIFICATION_ON_START_END_EVENT", enabled);
    }

    /**
     * return Start hour & Start minute of the Wake Event
     * start hour as a value between 0 and 23 , start minute as a value between 0 and 59
     *
     * @return ResultData with SDKObjectPair (start hour, start minute) or null (Result) in case of failure
     */
    @Override
    public ResultData<SDKObjectPair<Integer, Integer>> getWakeUpStartHourAndMinute() {
        // Both hour and minute keys must exist; the hour key is checked first, so when both are
        // missing the error names the hour.
        if (mSdkPrefs.contains("WakeUpManager.LONG_WAKE_UP_START_HOUR")) {
            if (mSdkPrefs.contains("WakeUpManager.LONG_WAKE_UP_START_MINUTE")) {
                int startHour = mSdkPrefs.getInt("WakeUpManager.LONG_WAKE_UP_START_HOUR");
                int startMinute = mSdkPrefs.getInt("WakeUpManager.LONG_WAKE_UP_START_MINUTE");
                // The pair holds (hour, minute) in that order, e.g. hour 7 and minute 30 give (7,
                // 30).
                SDKObjectPair<Integer, Integer> obj = new SDKObjectPair<>(startHour, startMinute);
                return new ResultData<SDKObjectPair<Integer, Integer>>(ResultCode.SUCCESS, obj);
            } else {
                return new ResultData<SDKObjectPair<Integer, Integer>>(ResultCode.GENERAL_ERROR
                        , "SDK_DEFAULT_PREFS_WAKE_UP_START_MINUTE doesn't exist in SDK preferences", null);
            }
        } else {
            return new ResultData<SDKObjectPair<Integer, Integer>>(ResultCode.GENERAL_ERROR
                    , "SDK_DEFAULT_PREFS_WAKE_UP_START_HOUR doesn't exist in SDK preferences", null);
        }
    }

    @Override
    public Result setWakeUpStartHourAndMinute(int startHour, int startMinute) throws IllegalArgumentException {
        // Validation runs before either write, so input the time utility rejects throws and leaves
        // both stored values untouched.
        if (!mTimeUtil.isHourOfDay(startHour)) {
            throw new IllegalArgumentException("startHour is not in 24 hour format");
        } else if (!mTimeUtil.isMinuteOfHour(startMinute)) {
            throw new IllegalArgumentException("startMinute is not in 0-59 format");
        }
        // The two writes are independent: the minute is written even if the hour write fails, and
        // neither is undone.
        Result hourSet = mSdkPrefs.setInt("WakeUpManager.LONG_WAKE_UP_START_HOUR", startHour);
        Result minuteSet = mSdkPrefs.setInt("WakeUpManager.LONG_WAKE_UP_START_MINUTE", startMinute);
        // Returns the minute failure if there was one, otherwise the hour result: hour fails and
        // minute succeeds gives the hour failure; both fail gives only the minute failure.
        return minuteSet.isSuccess() ? hourSet : minuteSet;
    }

    /**
     * return End hour & End minute of the Wake Up event
     * end hour as a value between 0 and 23 , end minute as a value between 0 and 59
     *
     * @return ResultData with SDKObjectPair (end hour, end minute) or null (Result) in case of failure
     */
    @Override
    public ResultData<SDKObjectPair<Integer, Integer>> getWakeUpEndHourAndMinute() {
        // Mirrors the start getter: hour key checked first, then minute, with a null payload on
        // either miss.
        if (mSdkPrefs.contains("WakeUpManager.LONG_WAKE_UP_END_HOUR")) {
            if (mSdkPrefs.contains("WakeUpManager.LONG_WAKE_UP_END_MINUTE")) {
                int endHour = mSdkPrefs.getInt("WakeUpManager.LONG_WAKE_UP_END_HOUR");
                int endMinute = mSdkPrefs.getInt("WakeUpManager.LONG_WAKE_UP_END_MINUTE");
                SDKObjectPair<Integer, Integer> obj = new SDKObjectPair<>(endHour, endMinute);
                return new ResultData<SDKObjectPair<Integer, Integer>>(ResultCode.SUCCESS, obj);
            } else {
                return new ResultData<SDKObjectPair<Integer, Integer>>(ResultCode.GENERAL_ERROR
                        , "SDK_DEFAULT_PREFS_WAKE_UP_END_MINUTE doesn't exist in SDK preferences", null);
            }
        } else {
            return new ResultData<SDKObjectPair<Integer, Integer>>(ResultCode.GENERAL_ERROR
                    , "SDK_DEFAULT_PREFS_WAKE_UP_END_HOUR doesn't exist in SDK preferences", null);
        }
    }

    @Override
    public Result setWakeUpEndHourAndMinute(int endHour, int endMinute) throws IllegalArgumentException {
        // Same validate-then-write order as the start setter; bad input escapes as
        // IllegalArgumentException rather than a Result.
        if (!mTimeUtil.isHourOfDay(endHour)) {
            throw new IllegalArgumentException("endHour is not in 24 hour format");
        } else if (!mTimeUtil.isMinuteOfHour(endMinute)) {
            throw new IllegalArgumentException("endMinute is not in 0-59 format");
        }
        Result setHour = mSdkPrefs.setInt("WakeUpManager.LONG_WAKE_UP_END_HOUR", endHour);
        Result setMinute = mSdkPrefs.setInt("WakeUpManager.LONG_WAKE_UP_END_MINUTE", endMinute);
        // Same selection as the start setter: the minute result wins only when it is a failure.
        return setMinute.isSuccess() ? setHour : setMinute;
    }
}
