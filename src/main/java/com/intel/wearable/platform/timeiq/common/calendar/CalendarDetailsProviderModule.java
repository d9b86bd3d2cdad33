package com.intel.wearable.platform.timeiq.common.calendar;

import com.intel.wearable.platform.timeiq.api.common.calendar.CalendarDetails;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * <i>CalendarDetailsProviderModule</i> provides the functionality behind <i>ICalendarDetailsProvider</i>.
 *
 */
public class CalendarDetailsProviderModule implements ICalendarDetailsProviderModule {

    private IUserPrefs userPrefs;
    private ITSOCalendarsManager calendarsManager;

    /**
     * Constructor
     */
    public CalendarDetailsProviderModule() {
        // Both dependencies come from ClassFactory and must be registered before this constructor
        // runs.
        this(ClassFactory.getInstance().resolve(IUserPrefs.class), ClassFactory.getInstance().resolve(ITSOCalendarsManager.class));
    }

    /**
     * @param userPrefs - IUserPrefs implementation.
     * @param calendarsManager - ITSOCalendarsManager implementation.
     */
    public CalendarDetailsProviderModule(IUserPrefs userPrefs, ITSOCalendarsManager calendarsManager) {
        // Unlike CalendarDetailsProvider, this constructor does not check for null. A null here
        // fails on the first method that uses it.
        this.userPrefs = userPrefs;
        this.calendarsManager = calendarsManager;
    }

    /**
     * List all calendars registered on device.
     *
     * @return List of all calendars registered on device.
     */
    @Override
    public ResultData<List<CalendarDetails>> getAvailableCalendars(){
        List<CalendarDetails> calendarDetailsList = new ArrayList<>();
        List<ICalendar> iCalendars = calendarsManager.getAllAvailableCalendars();
        for (ICalendar currICal : iCalendars){
            calendarDetailsList.add(currICal.getCalendarDetails());
        }

        // Always SUCCESS, even when the manager lists no calendars; the list is then empty.
        return new ResultData<>(ResultCode.SUCCESS, calendarDetailsList);
    }



    /**
     * Returns the write calendar which was previously set
     *
     * @return CalendarDetails on SUCCESS
     */
    @Override
    public ResultData<CalendarDetails> getWriteCalendar(){
        CalendarDetails details = null;
        ResultCode resultCode = ResultCode.WRITE_CALENDAR_UNDEFINED;
        // A key that was never written leaves WRITE_CALENDAR_UNDEFINED with null details.
        if (userPrefs.contains(CalendarPrefs.WRITE_CALENDAR)) {
            String value = userPrefs.getString(CalendarPrefs.WRITE_CALENDAR);
            List<ICalendar> iCalendars = calendarsManager.getAllAvailableCalendars();
            for (ICalendar currICal : iCalendars){
                // The loop does not break, so if several calendars share the stored id, the last
                // one wins. A stored id with no available calendar, including the stored "none"
                // value, also gives WRITE_CALENDAR_UNDEFINED.
                if(currICal.getCalendarId().equals(value)) {
                    details = currICal.getCalendarDetails();
                    resultCode = ResultCode.SUCCESS;
                }
            }
        }
        return new ResultData<>(resultCode, details);
    }


    /**
     * Sets the write calendar. if an empty string("") is passed then the write calendar is set to null, and events wont be written to the calendar.
     * make sure the controller is called after this was set (ideally in AppInit) otherwise the change may not take effect.
     *
     * @param calendarId - Calendar ID to be set ("" in case of None).
     *
     * @return result in all cases.
     */
    @Override
    public Result setWriteCalendar(String calendarId){
        ICalendar calToUse = null;
        // Null and "" both take the else branch and clear the write calendar.
        if(calendarId != null && !calendarId.isEmpty()) {
            List<ICalendar> allAvailableCalendars = calendarsManager.getAllAvailableCalendars();
            for (ICalendar ical : allAvailableCalendars) {
                if (ical.getCalendarId().equals(calendarId)) {
                    calToUse = ical;
                    break;
                }
            }
            // An unknown id leaves both the manager and the stored preference unchanged.
            if (calToUse == null) {
                return new Result(ResultCode.UNKNOWN_CALENDAR_ID, "calendarId " + calendarId + " not found");
            }
            // The manager is updated before the preference is stored. The returned Result comes
            // only from the preference write.
            calendarsManager.setWriteCalendar(calToUse);
            return userPrefs.setString(CalendarPrefs.WRITE_CALENDAR, calendarId);
        }
        else{
            // "" is stored rather than removing the key, so getWriteCalendar finds the key but
            // matches no calendar.
            calendarsManager.setWriteCalendar(null);
            return userPrefs.setString(CalendarPrefs.WRITE_CALENDAR, "");
        }
    }

    /**
     * return the list of read calendars set by the user
     *
     * @return List of read calendars set by the user
     */
    @Override
    public ResultData<List<CalendarDetails>> getReadCalendars(){
        List<CalendarDetails> calendarDetailsList = new ArrayList<>();
        ResultCode resultCode = ResultCode.READ_CALENDARS_UNDEFINED;
        List<String> calendars;
        // A key that was never written gives READ_CALENDARS_UNDEFINED with an empty list.
        if (userPrefs.contains(CalendarPrefs.READ_CALENDARS_LIST)) {
            calendars = userPrefs.getStringArray(CalendarPrefs.READ_CALENDARS_LIST);
            List<ICalendar> iCalendars = calendarsManager.getAllAvailableCalendars();
            for (ICalendar currICal : iCalendars){
                // The output follows the manager's calendar order, not the stored id order. Stored
                // ids with no available calendar are skipped without notice.
                if(calendars.contains(currICal.getCalendarId())) {
                    calendarDetailsList.add(currICal.getCalendarDetails());
                    // SUCCESS needs at least one match. An empty or fully stale stored list keeps
                    // READ_CALENDARS_UNDEFINED.
                    resultCode = ResultCode.SUCCESS;
                }
            }
        }
        return new ResultData<>(resultCode, calendarDetailsList);
    }


    /**
     * Set which calendars TimeIQ SDK should read from. each called to this API overrides the entire set of calendars.
     * make sure the controller is called after this was set (ideally in AppInit) otherwise the change may not take effect.
     *
     * @param calendarIds - a list of calendarId to be in the list of read calendars. a calendarId the is not in the
     *                    collection of available we will return UNKNOWN_CALENDAR_ID error
     *
     * @return result
     */
    @Override
    public Result setReadCalendars(List<String> calendarIds){
        List<ICalendar> calToUse = new ArrayList<>();
        List<ICalendar> allAvailableCalendars = calendarsManager.getAllAvailableCalendars();
        // Each input id takes at most one calendar. A duplicate id is matched again, so ["a","a"]
        // yields two entries and still passes the size check.
        for (String inCalId: calendarIds) {
            for (ICalendar currCal : allAvailableCalendars) {
                if (currCal.getCalendarId().equals(inCalId)) {
                    calToUse.add(currCal);
                    break;
                }
            }
        }
        // Equal sizes mean every id was found. An empty input passes (0 == 0) and stores an empty
        // read list.
        if(calendarIds.size() != calToUse.size()) {
            return new Result(ResultCode.UNKNOWN_CALENDAR_ID, "not all of " + calendarIds +" ids are found. found: " + calToUse);
        }
        else{
            // As with the write calendar, the manager is updated first, and only the preference
            // write decides the returned Result.
            calendarsManager.setReadCalendars(calToUse);
            return userPrefs.setStringArray(CalendarPrefs.READ_CALENDARS_LIST, calendarIds);
        }
    }
}
