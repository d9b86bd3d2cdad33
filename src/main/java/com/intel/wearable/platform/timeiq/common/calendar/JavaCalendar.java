/*
 * Keeps an in-memory calendar that stores meetings in a map keyed by meeting id. Adding a meeting
 * gives it a random UUID when it has no id and stamps this calendar's id on it. Every add, update
 * and delete, including the batch forms, notifies each registered listener with the calendar id.
 * Batch calls notify only once, after the whole list is done. Reads filter the map and sort by
 * start time, and the mode is only stored and reported.
 */
package com.intel.wearable.platform.timeiq.common.calendar;

import com.intel.wearable.platform.timeiq.api.common.calendar.CalendarDetails;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.TSOCalendarMeeting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class JavaCalendar implements ICalendar {
    /**
     * A set, so registering one listener twice keeps a single entry; the order of notification is
     * unspecified.
     */
    private Set<ICalendarListener> listeners = new HashSet<>();
    private String calendarId;
    /**
     * Adding a meeting whose id is already present replaces the stored meeting.
     */
    private Map<String, TSOCalendarMeeting> calendarData =  new HashMap<>();
    private CalendarMode calendarMode = CalendarMode.DEACTIVATED;
    private CalendarDetails details;

    public JavaCalendar(String calendarId) {
        this.calendarId = calendarId;
        // The details carry the calendar id, which is why setCalendarId updates both.
        details = new CalendarDetails(calendarId, "JavaCalendar@mail.com", "JavaCalendar@mail.com", "com.intel.java.calendar");
    }

    @Override
    public void activate(CalendarMode calendarMode) {
        this.calendarMode = calendarMode;
    }

    @Override
    public void deActivate() {
        calendarMode = CalendarMode.DEACTIVATED;
    }

    @Override
    public CalendarDetails getCalendarDetails() {
        return details;
    }

    @Override
    public CalendarMode getCalendarMode(){
        return calendarMode;
    }

    @Override
    public String getCalendarId() {
        return calendarId;
    }

    @Override
    public List<TSOCalendarMeeting> getMeetings(long startDate, long endDate) {
        List<TSOCalendarMeeting> resultList = new ArrayList<>();

        for (TSOCalendarMeeting mt : calendarData.values()) {
            // With range 100–200: a meeting from 50 to 120 is in progress and kept; 50–100 is
            // dropped because it ends exactly at the start; 200–250 is dropped because the start
            // check is strict; 150–300 is kept.
            if(((mt.getStartDate() > startDate && mt.getStartDate() < endDate) || (mt.getStartDate() <= startDate && mt.getEndDate() > startDate))){
                resultList.add(mt);
            }
        }

        // Map iteration order is unspecified, so the sort fixes the order by start date; meetings
        // with equal starts keep whatever order the map gave.
        Collections.sort(resultList, new MeetingComparator());

        return resultList;
    }

    @Override
    public TSOCalendarMeeting getMeetingInstanceById(String meetingId) {
       // Returns null when no meeting has that id.
       return calendarData.get(meetingId);
    }


    @Override
    // recurring instances are not tracked by this calendar
    public List<String> getInstancesOfMeeting(String uid) {
        return new ArrayList<>();
    }

    @Override
    public void registerForUpdates(ICalendarListener callback) {
        listeners.add(callback);
    }

    @Override
    public void unRegisterForUpdates(ICalendarListener listener) {
        listeners.remove(listener);
    }

    @Override
    public String addMeeting(TSOCalendarMeeting meeting) {
        String meetingId = meeting.getMeetingId();

        // Only a null id triggers generation, and the meeting object is mutated so the caller can
        // read the new id from it.
        if(meetingId == null) {
            meetingId = UUID.randomUUID().toString();
            meeting.setMeetingId(meetingId);
        }

        meeting.setCalendarId(getCalendarId());
        calendarData.put(meetingId, meeting);
        notifyListeners();

        return meetingId;
    }

    @Override
    public List<String> addMeetings(List<TSOCalendarMeeting> meetings) {

        List<String> meetingsIds = new ArrayList<>();

        for(TSOCalendarMeeting meetingObj: meetings) {
            String meetingId = meetingObj.getMeetingId();

            if(meetingId == null) {
                meetingId = UUID.randomUUID().toString();
                meetingObj.setMeetingId(meetingId);
            }

            meetingObj.setCalendarId(getCalendarId());
            calendarData.put(meetingId, meetingObj);
            meetingsIds.add(meetingId);
        }

        // Fires even for an empty list.
        notifyListeners();
        return meetingsIds;
    }


    @Override
    public boolean updateMeeting(TSOCalendarMeeting meeting) {
        // Stores the meeting under its own id whether or not it existed. Unlike add, it does not
        // stamp the calendar id, and it always returns true.
        calendarData.put(meeting.getMeetingId(), meeting);
        notifyListeners();
        return true;
    }

    @Override
    public boolean deleteMeeting(String meetingId) {
        TSOCalendarMeeting oldMeeting = calendarData.remove(meetingId);
        // Listeners are notified even when nothing was removed.
        notifyListeners();
        return (oldMeeting != null);
    }

    @Override
    public List<Boolean> deleteMeetings(List<String> meetingsId) {
        List<Boolean> results = new ArrayList<>();

        for(String meetingId: meetingsId) {
            TSOCalendarMeeting oldMeeting = calendarData.remove(meetingId);
            // Results follow input order; a repeated id yields false the second time.
            results.add(oldMeeting != null);
        }

        notifyListeners();

        return results;
    }



    @Override
    public void setCalendarId(String calendarId){
        this.calendarId = calendarId;
        details.setCalendarId(calendarId);
    }

    /**
     * Clears meetings and listeners but keeps the id and mode.
     */
    public void reset(){
        calendarData.clear();
        listeners.clear();
    }

    /**
     * Returns the live map, so changes made through it skip listener notification.
     */
    public Map<String, TSOCalendarMeeting> getCalendarData() {
        return calendarData;
    }

    private void notifyListeners(){
        for(ICalendarListener listener: listeners){
            listener.onCalendarChange(calendarId);
        }
    }

    private class MeetingComparator implements Comparator<TSOCalendarMeeting> {

        @Override public int compare(TSOCalendarMeeting leftMeeting, TSOCalendarMeeting rightMeeting) {
            long res = leftMeeting.getStartDate() - rightMeeting.getStartDate();
            // Reduces the long difference to -1, 0 or 1 because compare must return an int.
            return res < 0 ? -1 : res > 0 ? 1 : 0;
        }
    }
}
