/*
 * Turns a reminder's parsed intent parts, or a discovered behaviour pattern, into a single
 * ITrigger. The result can be a time, part-of-day, time-range, when-free or after-meeting trigger,
 * a place arrive/leave or HERE trigger, or a trigger on starting to drive or walk. For intents,
 * generateTriggerForIntent tries the When part's time, event, location and motion pieces in that
 * order and keeps the first non-null result, then falls back to the Where part. For patterns,
 * generateTriggerForPattern collects day, part-of-day, motion and place names and builds a trigger
 * only when exactly one of time, motion or place is present; the time case goes through
 * triggerForTime, which formats a midnight date string and hands it to handleTimeTrigger. In the
 * intent paths, place names are resolved through the place repository and must match exactly one
 * stored place. Trigger build errors are logged and yield null rather than propagating.
 */
package com.intel.wearable.platform.timeiq.triggers;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.mot.MotTransition;
import com.intel.wearable.platform.timeiq.api.triggers.mot.MotTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.EventTrigger;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.EventTriggerType;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.LocationDescriptor;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.LocationDescriptorDirection;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.MotionTriggered;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.PartOfDayType;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.When;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.WhenLocationTriggered;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.WhenTimeTriggered;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.Where;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.common.time.TimeRangeType;
import com.intel.wearable.platform.timeiq.common.time.TimeTriggerUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.kleid.NameTypeTuple;
import com.intel.wearable.platform.timeiq.kleid.PatternDiscoveryResponseItem;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.reminders.RemindersTriggerOptionsUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Creates trigger objects for given When, Where and EventTrigger intent parts for reminders, or for Kleid prediction
 */
public class TriggersFactory {

    private static final String TAG = "TriggersFactory";
    private static final String ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm";
    /**
     * Shared formatter used only to write the midnight start time in triggerForTime. Its pattern
     * is the one extractTime parses with, so the value survives the round trip at minute precision
     * in the default time zone.
     */
    private final static SimpleDateFormat SDF = new SimpleDateFormat(ISO_DATE_FORMAT, Locale.getDefault());
    /**
     * Day names in Sunday-first order, so an index plus one equals the matching
     * Calendar.DAY_OF_WEEK constant (see getDayToInt). Also used to recognise day names in pattern
     * TIME events.
     */
    private final List<String> WORK_DAYS;
    /**
     * Part-of-day names accepted from pattern TIME events; triggerForTime turns a match into a
     * PartOfDayType with valueOf, so these strings must equal that enum's constant names.
     */
    private final List<String> PART_OF_DAYS;
    private final ITSOTimeUtil timeUtil;
    private final IPlaceRepoModule placeRepo;
    /**
     * Timeline source, used only to compute the after-meeting trigger time in handleEventTrigger.
     */
    private final ITimeLineManager sincManager;

    //-----------------------------------------------------------------------------
    public TriggersFactory(ITSOTimeUtil timeUtil, IPlaceRepoModule placeRepo,
                           ITimeLineManager sincManager) {
        this.timeUtil = timeUtil;
        this.placeRepo = placeRepo;
        this.sincManager = sincManager;
        WORK_DAYS = Arrays.asList("SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY");
        PART_OF_DAYS = Arrays.asList("MORNING", "NOON", "EVENING", "NIGHT");
    }

    //-----------------------------------------------------------------------------

    /**
     * Create ITrigger object based on intent object
     * cannot create location trigger if the location name provided is ambiguous (multiple results in DB) or none results
     */
    public ITrigger generateTriggerForIntent(When when, Where where, EventTrigger eventTrigger) {

        TSOLogger.get().d(TAG, "Got request to generate trigger for When, Where and EventTrigger: " + when + " " + where + " " + eventTrigger);

        ITrigger theTrigger = null;

        // Priority order is an explicit time first, then an after-meeting event, then a place from
        // the When part, then motion. Each later step runs only while no trigger has been made.
        if (when != null) {
            if (when.getTimeTriggered() != null) {
                // Passes the When's start, end, part of day and specific-time flag. A time kind
                // that yields null, such as AFTER, lets the later steps try.
                theTrigger = handleTimeTrigger(when.getTimeTriggered(), when.getStartTime(), when.getEndTime(), when.getPartOfDay(), when.isSpecificTime());
            }

            // Event and When-location triggers both need the EventTrigger: one reads its
            // description type, the other reads its name as the place name.
            if (theTrigger == null && when.getEventTriggered() != null && eventTrigger != null) {
                theTrigger = handleEventTrigger(eventTrigger);
            }

            if (theTrigger == null && when.getLocationTriggered() != null && eventTrigger != null) {
                theTrigger = handleLocationTrigger(when.getLocationTriggered(), eventTrigger);
            }

            if (theTrigger == null && when.getMotionTriggered() != null) {
                // Motion is the last When option and needs no EventTrigger.
                theTrigger = handleMotionTrigger(when.getMotionTriggered());
            }
        }

        //if the "when" part gave no trigger but we do have a location, use the "where" part
        if (theTrigger == null && where != null) {
            // Reached when there is no When part or it yielded nothing; only the Where part's
            // first location is used.
            theTrigger = handleLocationTrigger(where);
        }

        TSOLogger.get().d(TAG, "Trigger generated: " + theTrigger);
        // Null when no part yields a trigger, e.g. an ambiguous place name or a BETWEEN range
        // whose end is not after its start.
        return theTrigger;
    }

    //-----------------------------------------------------------------------------

    /**
     * Create ITrigger object based on prediction object (from Kleid)
     */
    public ITrigger generateTriggerForPattern(PatternDiscoveryResponseItem prediction) {
        ITrigger theTrigger = null;
        TSOLogger.get().d(TAG, "Got request to generate trigger for prediction: " + prediction);

        String day = null;
        String partOfDay = null;
        String motTrigger = null;
        String placeName = null;
        PlaceTriggerType placeTriggerType = null;

        // Later events of the same kind overwrite earlier ones, so with two place events only the
        // last name and direction are kept. Event types are compared by calling equals on them, so
        // each item needs a non-null event type.
        for (NameTypeTuple item : prediction.getStateEvents()) {
            String stateEvent = item.getEventType();
            String name = item.getEventName();

            // TIME events may name a day or a part of day; any other name is dropped.
            if (stateEvent.equals("TIME")) {
                if (WORK_DAYS.contains(name)) {
                    day = name;
                }
                if (PART_OF_DAYS.contains(name)) {
                    partOfDay = name;
                }
            }

            if (stateEvent.equals("MOT")) {
                motTrigger = name;
            }
            // A VIP event is treated the same as an ARRIVE event.
            if (stateEvent.equals("VIP")) {
                placeName = name;
                placeTriggerType = PlaceTriggerType.ARRIVE;
            }
            if (stateEvent.equals("LEAVE")) {
                placeName = name;
                placeTriggerType = PlaceTriggerType.LEAVE;
            }
            if (stateEvent.equals("ARRIVE")) {
                placeName = name;
                placeTriggerType = PlaceTriggerType.ARRIVE;
            }
        }

        // Exactly one kind of condition must be present. Mixes such as a day plus a place, or no
        // recognised event at all, leave the trigger null.
        if ((day != null || partOfDay != null) && motTrigger == null && placeName == null) {
            theTrigger = triggerForTime(day, partOfDay);
        } else if (day == null && partOfDay == null && motTrigger != null && placeName == null) {
            // The motion name itself is not read: any MOT event gives a start-of-driving trigger.
            theTrigger = handleMotionTrigger(MotionTriggered.DRIVE);
        } else if (day == null && partOfDay == null && motTrigger == null && placeName != null) {
            // The place is identified by its name as a user-defined PlaceID. There is no
            // repository lookup and no single-match check here, unlike the intent paths.
            PlaceID placeId = new PlaceID(placeName, SourceDataType.USER_DEFINED);
            try {
                theTrigger = new PlaceTrigger.PlaceTriggerBuilder(placeTriggerType, placeId).build();
            } catch (TriggerBuildException e) {
                TSOLogger.get().e(TAG, "Error while creating trigger.", e);
            }
        }

        TSOLogger.get().d(TAG, "Trigger generated: " + theTrigger);
        return theTrigger;
    }

    //-----------------------------------------------------------------------------
    private ITrigger triggerForTime(String day, String partOfDay) {
        // Starts from today at midnight and moves a named day to its next occurrence. The trigger
        // is kept only when that day is today or tomorrow; otherwise null is returned. A day name
        // that getDayToInt does not know leaves the date at today.
        Boolean createTimeTrigger = true;
        ITrigger triggerForPrediction = null;

        PartOfDayType partOfDayEnum = null;

        // Despite its name, this calendar just holds the current moment. It is read below for
        // today's day of week and, after one day is added, for tomorrow's.
        Calendar calFirstDayOfWeek = Calendar.getInstance();
        calFirstDayOfWeek.setTimeInMillis(timeUtil.getCurrentTimeMillis());
        Calendar calTimeTrigger = Calendar.getInstance();
        // With Monday as the week start, setting DAY_OF_WEEK below picks that day within the
        // current Monday-to-Sunday week, which may lie in the past.
        calTimeTrigger.setFirstDayOfWeek(Calendar.MONDAY);
        calTimeTrigger.setTimeInMillis(timeUtil.getCurrentTimeMillis());
        // Truncates to midnight today, so the trigger date carries no time of day.
        calTimeTrigger.set(Calendar.HOUR_OF_DAY, 0);
        calTimeTrigger.set(Calendar.MINUTE, 0);
        calTimeTrigger.set(Calendar.SECOND, 0);
        calTimeTrigger.set(Calendar.MILLISECOND, 0);

        int firstDayInWeek = calFirstDayOfWeek.get(Calendar.DAY_OF_WEEK);
        // Adding a day wraps across weeks, e.g. Saturday (7) gives Sunday (1).
        calFirstDayOfWeek.add(Calendar.DATE, 1);
        int secondDayInWeek = calFirstDayOfWeek.get(Calendar.DAY_OF_WEEK);

        if (day != null) {
            Integer dayCalendarFormat = getDayToInt(day);
            if (dayCalendarFormat != null) {
                // Example: today is Sunday. Setting MONDAY lands six days back on this week's
                // Monday, which is earlier than midnight today, so seven days are added to reach
                // tomorrow.
                long timeBeforeSettingDayOfWeek = calTimeTrigger.getTimeInMillis();
                calTimeTrigger.set(Calendar.DAY_OF_WEEK, dayCalendarFormat);
                long timeAfterSettingDayOfWeek = calTimeTrigger.getTimeInMillis();
                if (timeBeforeSettingDayOfWeek > timeAfterSettingDayOfWeek) {
                    calTimeTrigger.add(Calendar.DATE, 7);
                }
                // Only today or tomorrow qualify; e.g. on a Wednesday a FRIDAY prediction makes no
                // trigger.
                if (dayCalendarFormat != firstDayInWeek && dayCalendarFormat != secondDayInWeek) {
                    createTimeTrigger = false;
                }
            }
        }

        // An unknown name is logged and leaves the part of day null. handleTimeTrigger then picks
        // the next valid part of day after the start instead.
        if (partOfDay != null) {
            try {
                partOfDayEnum = PartOfDayType.valueOf(partOfDay);
            } catch (IllegalArgumentException e) {
                TSOLogger.get().e(TAG, "Error while parsing partOfDay: " + partOfDay, e);
            }
        }
        if (createTimeTrigger) {
            // The date goes out as a string and is parsed back by extractTime. Passing
            // specificTime false means that, without a part of day, handleTimeTrigger picks the
            // next valid part of day from midnight rather than firing at midnight.
            Date startTimeDate = new Date(calTimeTrigger.getTimeInMillis());
            String startTimeStr = SDF.format(startTimeDate);
            triggerForPrediction = handleTimeTrigger(WhenTimeTriggered.AT, startTimeStr, null, partOfDayEnum, false);
        }

        return triggerForPrediction;
    }

    private Integer getDayToInt(String s) {
        // Example: "TUESDAY" is at index 2, giving 3, which is Calendar.TUESDAY; a name not in the
        // list gives null.
        Integer index = WORK_DAYS.indexOf(s);
        if (index != -1) {
            return index + 1;
        } else {
            return null;
        }
    }
    //-----------------------------------------------------------------------------

    /**
     * Helper function for creating time trigger part
     */
    private ITrigger handleTimeTrigger(WhenTimeTriggered whenTimeTrigger, String startTimeStr, String endTimeStr,
                                       PartOfDayType partOfDay, Boolean specificTime) {
        // Parses the start and end strings with extractTime (-1 when absent or unparsable, 0 for a
        // date with no time) and builds a trigger for the given kind. Unsupported kinds, unusable
        // times and build errors give null.
        ITrigger trigger;
        long startTime = extractTime(startTimeStr);
        long endTime = extractTime(endTimeStr);
        // isPartOfDay is true only when specificTime is explicitly false; a null specificTime is
        // treated like a specific time.
        Boolean isPartOfDay = null;
        if (specificTime != null && specificTime.equals(false)) {
            isPartOfDay = true;
        }
        try {
            switch (whenTimeTrigger) {
                case AT:
                    // Within AT, an explicit part of day other than NA wins. Next, a positive
                    // start at a specific time gives an exact-time trigger, and a non-specific
                    // request gives the next valid part of day from the start. A specific request
                    // without a positive start time gives null.
                    if (partOfDay != null && !partOfDay.equals(PartOfDayType.NA)) {
                        TimeRangeType timeRangeType = convertPartOfDay(partOfDay);
                        trigger = new TimeTrigger.TimeTriggerBuilder(TriggerType.PART_OF_DAY).setTimeRangeType(startTime, timeRangeType).build();
                    } else if (startTime > 0 && isPartOfDay == null) {
                        trigger = new TimeTrigger.TimeTriggerBuilder(startTime).build();
                    } else if (isPartOfDay != null) {
                        // The start passed here may be 0 or -1 when no usable time was given.
                        TimeRangeType timeRangeType = TimeTriggerUtil.calcNextValidTimeRangeType(startTime);
                        trigger = new TimeTrigger.TimeTriggerBuilder(TriggerType.PART_OF_DAY).setTimeRangeType(startTime, timeRangeType).build();
                    } else {
                        trigger = null;
                    }
                    break;
                // AFTER is not built and always yields null.
                case AFTER: //TODO not sure how to build trigger
                    trigger = null;
                    break;
                case BETWEEN:
                    // Both ends must have parsed to a full date-time and be ordered: a 10:00 to
                    // 09:00 range, or one given only as dates (both 0), gives null.
                    if (startTime > 0 && endTime > 0 && startTime < endTime) {
                        TimeRange timeRange = new TimeRange(startTime, endTime);
                        trigger = new TimeTrigger.TimeTriggerBuilder(TriggerType.TIME_RANGE).setTimeRange(timeRange).build();
                    } else {
                        trigger = null;
                    }
                    break;
                case BEFORE: //TODO for now interpreting BEFORE as NOW
                case NOW:
                    // The fire time comes from timeUtil's clock, and BEFORE falls through to share
                    // it.
                    trigger = new TimeTrigger.TimeTriggerBuilder(timeUtil.getCurrentTimeMillis() + 10000).build(); //10 seconds later
                    break;
                case FREE:
                    // A when-free trigger carries no time; the start and end values are ignored.
                    trigger = new TimeTrigger.TimeTriggerBuilder(TriggerType.WHEN_FREE).build();
                    break;
                default:
                    trigger = null;
                    break;
            }
        } catch (TriggerBuildException e) {
            TSOLogger.get().e(TAG, "error while creating trigger:", e);
            trigger = null;
        }

        return trigger;
    }

    /**
     * Only the EVENT description builds a trigger: an after-meeting time trigger whose time comes
     * from the timeline manager via RemindersTriggerOptionsUtils. Any other description, or a
     * build error, returns null.
     */
    private ITrigger handleEventTrigger(EventTrigger eventTrigger) {
        ITrigger trigger = null;
        EventTriggerType eventTriggerType = eventTrigger.getEventDescription();

        try {
            if (EventTriggerType.EVENT.equals(eventTriggerType)) {
                long triggerTime = RemindersTriggerOptionsUtils.getAfterMeetingTime(sincManager);
                trigger = (new TimeTrigger.TimeTriggerBuilder(TriggerType.AFTER_MEETING)).setTriggerTime(triggerTime).build();
            }
        } catch (TriggerBuildException e) {
            TSOLogger.get().e(TAG, "error creating trigger", e);
        }
        return trigger;
    }

    //-----------------------------------------------------------------------------

    /**
     * Helper function for creating part of trigger object for an "Where" intent
     */
    private ITrigger handleLocationTrigger(Where where) {
        // Uses only the first location in the Where part and needs a non-empty name that matches
        // exactly one stored place. A failed lookup returns null without logging.
        ITrigger trigger = null;

        if (where != null) {
            List<LocationDescriptor> locations = where.getWhereLocations();
            // A null or empty location list gives null.
            if (locations != null && !locations.isEmpty()) {
                LocationDescriptor firstLocation = locations.get(0);
                String locationName = firstLocation.getLocationName();
                LocationDescriptorDirection direction = firstLocation.getLocationDescriptorDirection();
                if (locationName != null && !locationName.isEmpty()) {
                    //get named places with matching name
                    ResultData<Collection<TSOPlace>> placesResultData = placeRepo.getPlacesByName(locationName);
                    if (placesResultData.isSuccess()) {
                        Collection<TSOPlace> matchingPlaces = placesResultData.getData();
                        TSOLogger.get().d(TAG, "handleLocationTrigger, looking for a place with name: " + locationName + " got " + matchingPlaces.size() + " results");
                        if (matchingPlaces.size() == 1) { //only create a trigger if one and only one place found
                            TSOPlace place = matchingPlaces.iterator().next();
                            try {
                                // Only the FROM direction builds a trigger, and it builds an
                                // ARRIVE trigger for the place; every other direction leaves null.
                                switch (direction) {
                                    case FROM:
                                        trigger = new PlaceTrigger.PlaceTriggerBuilder(PlaceTriggerType.ARRIVE, place).build();
                                        break;
                                    default:
                                        trigger = null;
                                        break;
                                }
                            } catch (TriggerBuildException e) {
                                TSOLogger.get().e(TAG, "error creating trigger", e);
                            }
                        } else {
                            // This branch is reached for zero matches as well as several.
                            TSOLogger.get().d(TAG, "cannot create location trigger since multiple results returned: " + matchingPlaces);
                        }
                    }
                }
            }
        }

        return trigger;
    }

    private ITrigger handleLocationTrigger(WhenLocationTriggered whenLocationTriggered, EventTrigger eventTrigger) {
        // Takes the place name from the EventTrigger rather than the When part. LEAVE maps to a
        // leave trigger, while AT and APPROACH both map to an arrive trigger. An empty or null
        // name skips the lookup and gives a HERE trigger instead.
        ITrigger trigger = null;
        String locationName = eventTrigger.getEventName();

        if (locationName != null && !locationName.isEmpty()) {
            //get named places with matching name
            ResultData<Collection<TSOPlace>> placesResultData = placeRepo.getPlacesByName(locationName);
            if (placesResultData.isSuccess()) {
                Collection<TSOPlace> matchingPlaces = placesResultData.getData();
                TSOLogger.get().d(TAG, "handleLocationTrigger, looking for a place with name: " + locationName + " got " + matchingPlaces.size() + " results");
                if (matchingPlaces.size() == 1) { //only create a trigger if one and only one place found
                    TSOPlace place = matchingPlaces.iterator().next();
                    try {
                        switch (whenLocationTriggered) {
                            case LEAVE:
                                trigger = new PlaceTrigger.PlaceTriggerBuilder(PlaceTriggerType.LEAVE, place).build();
                                break;
                            case AT:
                            case APPROACH:
                                trigger = new PlaceTrigger.PlaceTriggerBuilder(PlaceTriggerType.ARRIVE, place).build();
                                break;
                            default:
                                trigger = null;
                                break;
                        }
                    } catch (TriggerBuildException e) {
                        TSOLogger.get().e(TAG, "error creating trigger", e);
                    }
                } else {
                    TSOLogger.get().d(TAG, "cannot create location trigger since multiple results returned: " + matchingPlaces);
                }
            }
        } else {
            //no location name given: use the generic HERE trigger
            try {
                trigger = (new PlaceTrigger.HereTriggerBuilder()).build();
            } catch (TriggerBuildException e) {
                TSOLogger.get().e(TAG, "error creating trigger", e);
            }
        }

        return trigger;
    }

    //-----------------------------------------------------------------------------

    /**
     * Helper function for creating trigger object for an motion intent
     */
    private static ITrigger handleMotionTrigger(MotionTriggered motion) {
        // Maps DRIVE to a car-start trigger and WALK to a walk-start trigger; any other motion, or
        // a build error, gives null.
        ITrigger trigger = null;
        try {
            switch (motion) {
                case DRIVE:
                    trigger = new MotTrigger.MotTriggerBuilder(MotType.CAR, MotTransition.START).build();
                    break;
                case WALK:
                    trigger = new MotTrigger.MotTriggerBuilder(MotType.WALK, MotTransition.START).build();
                    break;
                default:
                    trigger = null;
                    break;
            }
        } catch (TriggerBuildException e) {
            TSOLogger.get().e(TAG, "error creating trigger", e);
        }
        return trigger;
    }

    private static TimeRangeType convertPartOfDay(PartOfDayType partOfDayType) {
        TimeRangeType timeRangeType;
        // TONIGHT and MIDNIGHT fold into NIGHT. NA and any other value fall to WHEN_FREE, although
        // the only caller, the AT branch, never passes NA.
        switch (partOfDayType) {
            case MORNING:
                timeRangeType = TimeRangeType.MORNING;
                break;
            case NOON:
                timeRangeType = TimeRangeType.NOON;
                break;
            case AFTERNOON:
                timeRangeType = TimeRangeType.AFTERNOON;
                break;
            case EVENING:
                timeRangeType = TimeRangeType.EVENING;
                break;
            case NIGHT:
                timeRangeType = TimeRangeType.NIGHT;
                break;
            case TONIGHT:
                timeRangeType = TimeRangeType.NIGHT;
                break;
            case MIDNIGHT:
                timeRangeType = TimeRangeType.NIGHT;
                break;
            default: // in default case use when free
                timeRangeType = TimeRangeType.WHEN_FREE;
        }
        return timeRangeType;
    }

    /**
     * Helper function for parsing an ISO date-time String to milliseconds;
     * returns 0 if the String has no time part and -1 if it is missing or cannot be parsed
     */
    private static long extractTime(String dateTime) {
        // -1 is the result for null, empty or unparsable input, and the callers' "> 0" checks
        // reject it.
        long timeMillis = -1;
        try {
            if (dateTime != null && !dateTime.isEmpty()) {
                // A "T" separates a date-time from a plain date. A new formatter is built per call
                // and parses in the default time zone, so "2015-12-17T09:00" becomes 09:00 local
                // time on that day; parse(String) ignores any text after the minutes.
                if (dateTime.contains("T")) {
                    // Format example: "2015-12-17T09:00"
                    timeMillis = new SimpleDateFormat(ISO_DATE_FORMAT, Locale.getDefault()).parse(dateTime).getTime();
                } else {
                    // A date-only string yields 0, which also fails the callers' "> 0" checks.
                    timeMillis = 0;
                }
            }
        } catch (ParseException e) {
            TSOLogger.get().e(TAG, "Error parsing date", e);
        }
        return timeMillis;
    }

}
