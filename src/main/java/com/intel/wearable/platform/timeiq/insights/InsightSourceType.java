/*
 * Names each insight provider; InsightsManager keys its provider map and cached data by these
 * values. InsightStatusData saves them by name and reads them back with valueOf, so renaming a
 * constant breaks maps saved under the old name.
 */
package com.intel.wearable.platform.timeiq.insights;

// All providers
public enum InsightSourceType {
    //common
    NO_TYPE,
    //reminder
    OverdueRemindersFromToday,
    DueDateReminders,
    BeforeLeaveTo,
    //combined headsup
    CombinedHeadsUp,
    //ask
    Ask,
    //Place
    PlaceRoutineCollision,
    PlaceRoutineSuggestion,
    //Routine
    ArriveLateWorkRoutine,
    ArriveEarlyWorkRoutine,
    LeaveEarlyWorkRoutine,
    LeaveLateWorkRoutine,
    MissedCallsPast12Hours,
    TooFarMeeting,
    OnlineMeeting,
    CalendarUBIInsights,
    IgnoredOverdueReminders,
    RemindersWithoutTrigger,
    NoLocationMeeting,
    NoHomeDefined,
    NoWorkDefined,
    DetectedHome,
    DetectedWork,
    AutomaticAddMissedCalls,

    MeetingOutsideWork,
    FirstMeetingOutsideWork,
    SemanticCategoryForPlace
}
