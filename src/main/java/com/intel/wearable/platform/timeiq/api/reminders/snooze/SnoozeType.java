package com.intel.wearable.platform.timeiq.api.reminders.snooze;

/**
 * The type of the snooze option.
 * Will give additional information regarding the strategy to be used.
 */
public enum SnoozeType {
    ///IDLE_STATE related, no additional info required:
    WHEN_CHARGING,
    FROM_CAR,
    NEXT_DRIVE,
    DEFINE_HOME,
    DEFINE_WORK,
    ///Place Related:
    //user can select a specific place, will mark as m_placeId in the object
    FROM_PLACE,
    /**
     * This type, FROM_PLACE and LEAVE_CURRENT_PLACE are read back as PlaceSnoozeOption. Renaming a
     * constant makes valueOf throw on stored maps.
     */
    NEXT_TIME_AT_CURRENT_PLACE,
    LEAVE_CURRENT_PLACE,
    ///Time Related:
    IN_X_MIN,
    TIME_RANGE,
    WHEN_FREE,
    AFTER_MEETING
}
