package com.intel.wearable.platform.timeiq.api.common.preferences;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.utils.SDKObjectPair;

/**
 * Reads and writes user preferences. Setters return a Result instead of a value, and getters wrap
 * their value in ResultData. Wake-up start and end are each an (hour, minute) pair on a 24-hour
 * clock, with hour 0-23 and minute 0-59. For example, 22:30 is set as (22, 30), and the matching
 * getter returns the pair in that same order. Values outside those ranges throw
 * IllegalArgumentException rather than coming back as a failed Result.
 */
public interface IPrefs {


    /**
     * @param hour   wake up start hour.
     * @param minute wake up start minute.
     * @throws IllegalArgumentException if hour hour is not between 0-23 or minute  is not between 0-59
     */
    Result setWakeUpStartHourAndMinute(int hour, int minute) throws IllegalArgumentException;

    /**
     * @param hour   wake up end hour.
     * @param minute wake up end minute.
     * @throws IllegalArgumentException if hour is not between 0-23 or minute is not between 0-59
     */
    Result setWakeUpEndHourAndMinute(int hour, int minute) throws IllegalArgumentException;

    /**
     * @return pair of hour and minute for wakeup start.
     */
    ResultData<SDKObjectPair<Integer, Integer>> getWakeUpStartHourAndMinute();

    /**
     * @return pair of hour and minute for wakeup end time.
     */
    ResultData<SDKObjectPair<Integer, Integer>> getWakeUpEndHourAndMinute();

    /**
     * @return True if missed call reminders are enabled.
     */
    ResultData<Boolean> isMissedCallRemindersEnabled();

    /**
     * define if missed call reminders are enabled
     *
     * @param enabled true to enable
     */
    Result setMissedCallRemindersEnabled(boolean enabled);


    /**
     * @return True if text message reminders are enabled.
     */
    ResultData<Boolean> isTextMsgRemindersEnabled();

    /**
     * define if text message reminders are enabled
     *
     * @param enabled true to enable
     */
    Result setTextMsgRemindersEnabled(boolean enabled);


    /**
     * @return notification event enabled.
     */
    ResultData<Boolean> isNotificationEventEnabled();

    /**
     * define if notification events enabled.
     *
     * @param enabled true to enable
     */
    Result setNotificationEventEnabled(boolean enabled);

    /**
     * @return failed attempt reminders enabled.
     */
    ResultData<Boolean> isFailedAttemptRemindersEnabled();

    /**
     * define if failed attempt reminders enabled.
     *
     * @param enabled true to enable
     */
    Result setFailedAttemptRemindersEnabled(boolean enabled);

    /**
     * Get the default preferred MOT for new customers
     *
     * @return default preferred MOT
     */
    ResultData<TransportType> getDefaultPreferredMot();

    /**
     * Set the default preferred MOT for new customers
     *
     * @param transportType the default preferred MOT
     */
    Result setDefaultPreferredMot(TransportType transportType);

}
