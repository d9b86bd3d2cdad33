/*
 * Tests the Android calendar bridge over a fake calendar content provider: setUp grants calendar
 * permissions, registers the provider under the calendar authority and inserts one calendar. One
 * test lists, writes, reads, finds and deletes a meeting through that calendar; the other checks
 * that a calendars manager left with no write calendar adds nothing.
 */
package com.intel.wearable.platform.timeiq.platform.android;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.provider.CalendarContract;

import com.intel.wearable.platform.timeiq.common.calendar.CalendarMode;
import com.intel.wearable.platform.timeiq.common.calendar.ICalendar;
import com.intel.wearable.platform.timeiq.common.calendar.TSOCalendarsManager;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.MeetingAttendee;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.TSOCalendarMeeting;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.platform.android.calendar.AndroidCalendarUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AndroidCalendarTest {
    private static final long HOUR = 3600000L;
    private Application m_app;

    @Before
    public void setUp() {
        // Read and write permissions are granted first, since the calendar queries below go
        // through the content resolver.
        m_app = PlatformTestSetup.init(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // The fake provider is registered under CalendarContract.AUTHORITY, so every calendar URI
        // used here is served by it.
        Robolectric.setupContentProvider(FakeDeviceProvider.class, CalendarContract.AUTHORITY);
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "dana@example.com");
        calendar.put(CalendarContract.Calendars.OWNER_ACCOUNT, "dana@example.com");
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Work");
        m_app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);
    }

    @Test
    public void meetingsAreWrittenAndReadByEventIdAndBegin() throws Exception {
        // the SDK start lists the device calendars this way
        List<ICalendar> calendars = AndroidCalendarUtil.getAllAvailableCalendars(m_app);
        assertEquals(1, calendars.size());
        ICalendar calendar = calendars.get(0);
        assertEquals("Work", calendar.getCalendarDetails().getCalendarName());
        // The calendar is activated for reading and writing before any meeting is added.
        calendar.activate(CalendarMode.READ_WRITE);

        long begin = 1780000000000L;
        TSOCalendarMeeting meeting = new TSOCalendarMeeting();
        meeting.setSubject("Design review");
        meeting.setStartDate(begin);
        meeting.setEndDate(begin + HOUR);
        meeting.setOrganizerEmail("dana@example.com");
        meeting.setHasAttendees(true);
        MeetingAttendee attendee = new MeetingAttendee();
        attendee.setName("Lee");
        attendee.setEmail("lee@example.com");
        meeting.setAttendees(Collections.singletonList(attendee));
        String meetingId = calendar.addMeeting(meeting);
        String eventId = meetingId.split("#")[0];
        // Meeting IDs are the event ID and the begin time joined by "#"; splitting at "#" recovers
        // the event ID.
        assertEquals(eventId + "#" + begin, meetingId);

        // The window from one hour before to two hours after the begin covers the one-hour
        // meeting.
        List<TSOCalendarMeeting> read = calendar.getMeetings(begin - HOUR, begin + 2 * HOUR);
        assertEquals(1, read.size());
        assertEquals(meetingId, read.get(0).getMeetingId());
        // The organizer email matches the calendar's owner account, and the meeting read back is
        // expected to report the user as organizer.
        assertTrue(read.get(0).isOrganizer());
        assertEquals("lee@example.com", read.get(0).getAttendees().get(0).getEmail());
        // A window from two to three hours after the begin starts after the meeting ends, so it
        // returns nothing.
        assertTrue(calendar.getMeetings(begin + 2 * HOUR, begin + 3 * HOUR).isEmpty());

        // an instance is found by its event id and its begin time only
        assertEquals("Design review", calendar.getMeetingInstanceById(meetingId).getSubject());
        // The same event ID with a begin one hour later names no instance, so the lookup gives
        // null.
        assertNull(calendar.getMeetingInstanceById(eventId + "#" + (begin + HOUR)));

        // The delete must report success, and the same window then comes back empty.
        assertTrue(calendar.deleteMeeting(meetingId));
        assertTrue(calendar.getMeetings(begin - HOUR, begin + 2 * HOUR).isEmpty());
    }

    @Test
    public void writeCalendarSetToNoneTakesNoMeetings() throws Exception {
        // The manager is built over the shared ClassFactory.
        TSOCalendarsManager manager = new TSOCalendarsManager(ClassFactory.getInstance());
        manager.setWriteCalendar(AndroidCalendarUtil.getAllAvailableCalendars(m_app).get(0));
        // the settings' "None" reaches the manager as null
        manager.setWriteCalendar(null);

        // Setting a calendar and then null leaves no write calendar, so the earlier choice is
        // cleared.
        assertNull(manager.getWriteCalendar());
        TSOCalendarMeeting meeting = new TSOCalendarMeeting();
        meeting.setSubject("Lunch");
        meeting.setStartDate(1780000000000L);
        meeting.setEndDate(1780000000000L + HOUR);
        // With no write calendar, addMeeting returns null instead of a meeting ID.
        assertNull(manager.addMeeting(meeting));
    }
}
