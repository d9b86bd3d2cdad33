/*
 * Connects the app's calendar interface to one Android calendar, reading and writing its events
 * and attendees through the CalendarContract content provider. Each meeting is named by a string
 * that joins the provider's event id and the instance's BEGIN time with "#", so single occurrences
 * of recurring events can be addressed. Reads expand instances, writes target the event row, and
 * attendee rows are fetched or written separately by event id. Every public data operation first
 * checks calendar permissions and throws CalendarOperationException when they are missing.
 * activate registers a content observer whose change bursts are debounced on a main-thread handler
 * before the registered listeners are told, and deActivate removes that observer again.
 */
package com.intel.wearable.platform.timeiq.platform.android.calendar;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.CalendarContract;

import com.intel.wearable.platform.timeiq.api.common.calendar.CalendarDetails;
import com.intel.wearable.platform.timeiq.common.calendar.CalendarMode;
import com.intel.wearable.platform.timeiq.common.calendar.CalendarOperationException;
import com.intel.wearable.platform.timeiq.common.calendar.ICalendar;
import com.intel.wearable.platform.timeiq.common.calendar.ICalendarListener;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.AttendeeStatus;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.AttendeeType;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.MeetingAttendee;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.MeetingStatus;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.PrivacyType;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.ShowAsType;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.TSOCalendarMeeting;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.permissions.IPermissionsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * android impl for ICalendar from the calendar.
 *
 */
public class AndroidCalendar implements ICalendar {

    private static final String TAG = "AndroidCalendar";

    /**
     * Messages are built as prefix, operation name, suffix, e.g. "Cannot execute activate, no
     * permissions to read/write from calendar".
     */
    private static final String NO_PERMISSION_ERROR_MESSAGE_PREFIX = "Cannot execute ";
    private static final String NO_PERMISSION_ERROR_MESSAGE_SUFFIX = ", no permissions to read/write from calendar";

    /**
     * Only BEGIN is read, by index 0, in addMeetings: the instance part of a meeting id.
     */
    private static final String[] INSTANCES_ID_PROJECTION = {
            CalendarContract.Instances.BEGIN,
    };

    /**
     * Every column that createMeetingFromCursor looks up by name must be listed here, because
     * getColumnIndex returns -1 for a column missing from the projection and reading that index
     * fails.
     */
    private static final String[] INSTANCES_PROJECTION = {
            CalendarContract.Instances._ID,
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.DESCRIPTION,
            CalendarContract.Instances.EVENT_LOCATION,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.AVAILABILITY,
            CalendarContract.Instances.ORGANIZER,
            CalendarContract.Instances.IS_ORGANIZER,
            CalendarContract.Instances.ACCESS_LEVEL,
            CalendarContract.Instances.RRULE,
            CalendarContract.Instances.EVENT_TIMEZONE,
            CalendarContract.Instances.HAS_ATTENDEE_DATA,
            CalendarContract.Instances.DURATION,
            CalendarContract.Instances.STATUS,
    };

    /**
     * Holds the columns read by createAttendeeFromCursor, plus EVENT_ID, which
     * getAttendeesForMeetings uses to group rows by event.
     */
    private static final String[] ATTENDEES_PROJECTION = {
            CalendarContract.Attendees._ID,
            CalendarContract.Attendees.ATTENDEE_NAME,
            CalendarContract.Attendees.ATTENDEE_EMAIL,
            CalendarContract.Attendees.ATTENDEE_STATUS,
            CalendarContract.Attendees.ATTENDEE_TYPE,
            CalendarContract.Attendees.EVENT_ID,
    };

    /**
     * Joins event id and instance BEGIN into one meeting id, e.g. event 42 with BEGIN 86400000
     * gives "42#86400000". It is also passed to String.split as a regular expression, where "#"
     * matches itself literally.
     */
    private static final String MEETING_ID_SPLITTER = "#";

    private long initTime;

    /**
     * calendarChangesRunner notifies these listeners with this calendar's id; because this is a
     * set, registering the same listener twice still gives one call per change.
     */
    private Set<ICalendarListener> calendarUpdateListeners = new HashSet<>();

    /**
     * Created once in the constructor so that the same instance registered by activate can later
     * be unregistered by deActivate.
     */
    private ContentObserver observer;

    /**
     * READ and READ_WRITE are the modes in which the observer is registered; activate and
     * deActivate compare against this field so they neither register twice nor unregister
     * something never registered.
     */
    private CalendarMode calendarMode;

    private CalendarDetails calendarDetails;

    private IPermissionsManager permissionsManager;
    private Context context;

    /**
     * Debounce delay that the observer's onChange applies before listeners are notified.
     */
    private static final long DEFAULT_HANDLER_WAIT_TIME = 5000L;//5sec
    /**
     * Bound to the main looper, so both the observer callbacks and calendarChangesRunner run on
     * the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private long handlerWaitTime = DEFAULT_HANDLER_WAIT_TIME;

    public AndroidCalendar(Context context, CalendarDetails calendarDetails) {

        // Each change notification cancels any pending run of calendarChangesRunner and schedules
        // a new one handlerWaitTime later, so a burst of provider changes collapses into one
        // listener round. For example, changes at 0 ms, 1000 ms and 3000 ms give a single run at
        // 8000 ms.
        this.observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {

                TSOLogger.get().d(TAG, "calendarId: " + calendarDetails.getCalendarId()
                        + " account: " + calendarDetails.getAccountName() + " onChange invoked delaying handling with: " + handlerWaitTime + " milliseconds");

                handler.removeCallbacks(calendarChangesRunner);
                handler.postDelayed(calendarChangesRunner,handlerWaitTime);
            }
        };
        // Starting DEACTIVATED makes the first activate with READ or READ_WRITE register the
        // observer.
        this.calendarMode = CalendarMode.DEACTIVATED;

        // Resolved from the IoC container; the permission check at the top of each public data
        // operation goes through it.
        this.permissionsManager = ClassFactory.getInstance().resolve(IPermissionsManager.class);

        this.context = context;
        this.calendarDetails = calendarDetails;
    }

    /**
     * Notifies each listener with this calendar's id. An exception from a listener is logged and
     * ends the loop, so listeners later in the set's iteration order are not called for that
     * change.
     */
    public Runnable calendarChangesRunner = new Runnable() {
        @Override
        public void run() {
            try {
                TSOLogger.get().d(TAG, "calendarId: " + calendarDetails.getCalendarId()
                        + " account: " + calendarDetails.getAccountName() + " onChange handling started");
                for (ICalendarListener listener : calendarUpdateListeners) {
                    listener.onCalendarChange(calendarDetails.getCalendarId());
                }
            } catch (Exception e) {
                TSOLogger.get().e(TAG, "Runnable Exception:", e);
            }
        }
    };

    //initialize initTime and calendar mode and register for calendar notifications.
    @Override
    public void activate(CalendarMode calendarMode) throws CalendarOperationException {

        // The permission check comes before any resolver access; every data operation below
        // follows the same pattern.
        if (!permissionsManager.isCalendarMandatoryPermissionsGranted()) {
            throw new CalendarOperationException(NO_PERMISSION_ERROR_MESSAGE_PREFIX + "activate" + NO_PERMISSION_ERROR_MESSAGE_SUFFIX);
        }

        //in case already registered
        if (calendarMode.equals(CalendarMode.READ) || calendarMode.equals(CalendarMode.READ_WRITE)) {
            // Registers only on a move from a non-reading mode into READ or READ_WRITE, so
            // switching from READ to READ_WRITE keeps the single existing registration instead of
            // adding a second one.
            if (!this.calendarMode.equals(CalendarMode.READ) && !this.calendarMode.equals(CalendarMode.READ_WRITE)) {

                // The instances URI is narrowed to this calendar by a calendar_id query parameter,
                // and notifyForDescendants is true, so changes under that URI also trigger
                // onChange.
                Uri uri = Uri.parse("content://com.android.calendar/instances/").buildUpon()
                        .appendQueryParameter(CalendarContract.Instances.CALENDAR_ID,
                                calendarDetails.getCalendarId()).build();
                this.context.getContentResolver().registerContentObserver(uri, true, this.observer);
                TSOLogger.get().d(TAG, calendarDetails.getAccountName() + " registered for changes in: " + uri);
                TSOLogger.get().d(TAG, "Android Calendar created with the following params: " + this.calendarDetails);
            }
        }

        // initTime and calendarMode are updated for any mode, including when no registration
        // happened.
        this.initTime = System.currentTimeMillis();
        this.calendarMode = calendarMode;


    }

    //remove from calendar
    @Override
    public void deActivate() throws CalendarOperationException {

        if (!permissionsManager.isCalendarMandatoryPermissionsGranted()) {
            throw new CalendarOperationException(NO_PERMISSION_ERROR_MESSAGE_PREFIX + "deActivate" + NO_PERMISSION_ERROR_MESSAGE_SUFFIX);
        }

        //in case register for calendar updates
        if (this.calendarMode.equals(CalendarMode.READ) || this.calendarMode.equals(CalendarMode.READ_WRITE)) {
            // Unregisters only in the modes where activate registered, mirroring its condition.
            this.context.getContentResolver().unregisterContentObserver(observer);
            TSOLogger.get().d(TAG, this.calendarDetails.getAccountName() + " unregistered");
        }
        this.initTime = 0L;
        this.calendarMode = CalendarMode.DEACTIVATED;
    }

    @Override
    public CalendarDetails getCalendarDetails() {
        return this.calendarDetails;
    }

    @Override
    public CalendarMode getCalendarMode() {
        return this.calendarMode;
    }

    @Override
    public String getCalendarId() {
        return this.calendarDetails.getCalendarId();
    }

    @Override
    public List<TSOCalendarMeeting> getMeetings(long startTime, long endTime) throws CalendarOperationException {

        if (!permissionsManager.isCalendarMandatoryPermissionsGranted()) {
            throw new CalendarOperationException(NO_PERMISSION_ERROR_MESSAGE_PREFIX + "getMeetings" + NO_PERMISSION_ERROR_MESSAGE_SUFFIX);
        }

        // The delegate never returns null: the list is empty when the query finds nothing or
        // fails.
        List<TSOCalendarMeeting> meetings = getMeetingsFromAndroid(startTime, endTime);

        TSOLogger.get().d(TAG, "calendarId: " + this.calendarDetails.getCalendarId()
                + " account: " + this.calendarDetails.getAccountName() + " getMeetings invoked with time frame: " + startTime + " - " + endTime + " returning " + meetings.size() + " meetings");

        return meetings;

    }

    //Retrieves a concrete instances of a meeting that accrue at a specific time.
    // Each instance of a recurring meeting encodes the date it is accrued in MeetingId, thus it must be provided here
    @Override
    public TSOCalendarMeeting getMeetingInstanceById(String meetingId) throws CalendarOperationException {

        if (!permissionsManager.isCalendarMandatoryPermissionsGranted()) {
            throw new CalendarOperationException(NO_PERMISSION_ERROR_MESSAGE_PREFIX + "getMeetingInstanceById" + NO_PERMISSION_ERROR_MESSAGE_SUFFIX);
        }

        // Returns null when the id's instance part is 0, or when no instance of the event begins
        // at that time.
        return getMeetingInstanceByIdFromAndroid(meetingId);
    }

    @Override
    public List<String> getInstancesOfMeeting(String meetingId) {
        return new ArrayList<>();
    }

    @Override
    public void registerForUpdates(ICalendarListener listener) {

        this.calendarUpdateListeners.add(listener);
    }


    @Override
    public void unRegisterForUpdates(ICalendarListener listener) {
        this.calendarUpdateListeners.remove(listener);
    }

    /**
     * Inserts the meetings in two batches, events first and attendees second, because attendee
     * rows need the event ids that the first batch returns. The returned ids follow the order of
     * the input list, and each is built from the new event id and the BEGIN of that event's first
     * instance row.
     */
    @Override
    public List<String> addMeetings(List<TSOCalendarMeeting> meetings)
            throws CalendarOperationException {

        if (!permissionsManager.isCalendarMandatoryPermissionsGranted()) {
            throw new CalendarOperationException(NO_PERMISSION_ERROR_MESSAGE_PREFIX + "addMeetings" + NO_PERMISSION_ERROR_MESSAGE_SUFFIX);
        }

        TSOLogger.get().d(TAG, "calendarId: " + this.calendarDetails.getCalendarId()
                + " account: " + this.calendarDetails.getAccountName() + " addMeetings invoked with " + meetings.size() + " meetings");

        List<String> meetingIds = new ArrayList<>();

        ContentResolver contentResolver = this.context.getContentResolver();

        ArrayList<ContentProviderOperation> ops =
                new ArrayList<>();
        Uri newMeetingUri;
        ContentValues meetingValues;

        //meeting creation
        for (TSOCalendarMeeting meeting : meetings) {

            // createContentValuesForMeeting also puts _ID when the meeting already carries a
            // nonzero event id, so the insert then asks the provider to use that id.
            meetingValues = createContentValuesForMeeting(meeting);

            ops.add(ContentProviderOperation.
                    newInsert(CalendarContract.Events.CONTENT_URI)
                    .withValues(meetingValues)
                    .build());
        }

        ContentProviderResult[] operationResults;

        try {
            // An empty input list gives an empty batch and an empty result array, so the method
            // returns an empty id list.
            operationResults = contentResolver.applyBatch(CalendarContract.AUTHORITY, ops);
        } catch (RemoteException e) {
            TSOLogger.get().e(TAG, this.getCalendarId() + " Exception while adding multiple meetings: ", e);
            // A failure of the event batch happens before any attendee work, so no attendee rows
            // are written.
            throw new CalendarOperationException(e);
        } catch (OperationApplicationException e) {
            TSOLogger.get().e(TAG, this.getCalendarId() + " Exception while adding multiple meetings: ", e);
            throw new CalendarOperationException(e);
        }

        ops = new ArrayList<>();
        long eventId;
        //attendees creation
        for (int i = 0; i < meetings.size(); i++) {

            // Results come back in the order of ops, one per meeting, so result i belongs to
            // meetings.get(i); the inserted event's URI ends in its numeric id, e.g. a URI ending
            // in /events/57 gives 57.
            eventId = Long.parseLong(operationResults[i].uri.getLastPathSegment());


            // Attendees are only queued here; their batch is applied after every id has been
            // computed.
            List<MeetingAttendee> attendees = meetings.get(i).getAttendees();

            if (attendees != null) {
                for (MeetingAttendee attendee : attendees) {
                    ContentValues attendeeValues = createContentValuesForAttendee(eventId, attendee);
                    ops.add(
                            ContentProviderOperation.newInsert(CalendarContract.Attendees.CONTENT_URI)
                                    .withValues(attendeeValues)
                                    .build());
                }
            }

            // The range 0 to Long.MAX_VALUE spans all times, so the query can see every expanded
            // instance of the new event.
            Uri.Builder instancesBuilder = CalendarContract.Instances.CONTENT_URI.buildUpon();

            ContentUris.appendId(instancesBuilder, 0);
            ContentUris.appendId(instancesBuilder, Long.MAX_VALUE);

            Uri instancesUri = instancesBuilder.build();

            // Looks up the instance rows the provider expanded for the new event over the whole
            // time range. The first returned row's BEGIN becomes the instance part of the id; it
            // stays 0 when no row is found or the cursor is null.
            String query = "(" + CalendarContract.Instances.EVENT_ID + " = " + eventId + ")";

            Cursor cursor = null;
            long instanceId = 0;

            try {
                cursor = contentResolver.query(instancesUri, INSTANCES_ID_PROJECTION, query, null, null);

                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        instanceId = cursor.getLong(0);
                    }
                } else {
                    TSOLogger.get().e(TAG, "Got null on cursor with uri: " + instancesUri + " and query: " + query);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Gives e.g. "57#86400000", or "57#0" when no instance row was found;
            // getMeetingInstanceById returns null for an id like that.
            meetingIds.add(generateMeetingId(eventId, instanceId));
        }

        //register all attendees in one batch
        try {
            // If this batch fails, the events inserted by the first batch remain in the calendar
            // while the exception is thrown and no ids are returned.
            contentResolver.applyBatch(CalendarContract.AUTHORITY, ops);
        } catch (RemoteException e) {
            TSOLogger.get().e(TAG, this.getCalendarId() + " Exception while adding multiple meetings: ", e);
            throw new CalendarOperationException(e);
        } catch (OperationApplicationException e) {
            TSOLogger.get().e(TAG, this.getCalendarId() + " Exception while adding multiple meetings: ", e);
            throw new CalendarOperationException(e);
        }

        TSOLogger.get().d(TAG, this.getCalendarId() + " android meetings created with ids: " + meetingIds);

        return meetingIds;
    }

    @Override
    public String addMeeting(TSOCalendarMeeting meeting) throws CalendarOperationException {

        // Wraps the meeting in a one-element list, so the first returned id belongs to it.
        List<String> meetingIds = addMeetings(Arrays.asList(meeting));

        return meetingIds.get(0);
    }

    /**
     * Updates the event row in place and reconciles its attendee rows with the meeting's list.
     * meeting.getAttendees() must not be null, because it is copied into a new list. Returns true
     * when the event update or an attendee delete touched a row; attendee inserts and updates are
     * not counted.
     */
    @Override
    public boolean updateMeeting(TSOCalendarMeeting meeting) throws CalendarOperationException {

        if (!permissionsManager.isCalendarMandatoryPermissionsGranted()) {
            throw new CalendarOperationException(NO_PERMISSION_ERROR_MESSAGE_PREFIX + "updateMeeting" + NO_PERMISSION_ERROR_MESSAGE_SUFFIX);
        }

        TSOLogger.get().d(TAG, "calendarId: " + this.calendarDetails.getCalendarId()
                + " account: " + this.calendarDetails.getAccountName() + " updateMeeting invoked with meeting id: " + meeting.getMeetingId());

        int rowsUpdated = 0;

        ContentResolver contentResolver = this.context.getContentResolver();

        // Only the part before "#" is used, so changes apply to the whole event and therefore to
        // all its instances, not only the encoded occurrence.
        long eventId = getEventIdFromMeetingId(meeting.getMeetingId());

        ContentValues meetingValues = createContentValuesForMeeting(meeting);

        Uri eventUpdateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);

        // For a recurring meeting, the values carry RRULE and DURATION; for any other meeting they
        // carry DTEND.
        rowsUpdated += contentResolver.update(eventUpdateUri, meetingValues, null, null);

        List<MeetingAttendee> existingAttendeesList = getAttendeesForMeeting(eventId);

        List<MeetingAttendee> newAttendeesList = meeting.getAttendees();

        // After the two removeAll calls, attendeesToAdd holds new entries not equal to any
        // existing one, and existingAttendeesList holds existing entries not equal to any new one;
        // equality is MeetingAttendee.equals.
        List<MeetingAttendee> attendeesToAdd = new ArrayList<>(newAttendeesList);

        if (existingAttendeesList != null) {
            attendeesToAdd.removeAll(existingAttendeesList);
        }

        existingAttendeesList.removeAll(newAttendeesList);

        // When both lists are empty, the stored attendees already match and nothing is written.
        if (!attendeesToAdd.isEmpty() || !existingAttendeesList.isEmpty()) {

            List<MeetingAttendee> attendeesToUpdate = new ArrayList<>();

            List<MeetingAttendee> matchingExistingAttendeesList = new ArrayList<>();
            List<MeetingAttendee> matchingNewAttendeesList = new ArrayList<>();
            ContentValues attendeeValues;

            // An attendee found on both sides with the same email is changed in place rather than
            // deleted and reinserted. For example, existing {a, b} and new {a', c}, where a' has
            // a's email but is not equal to a, leave a' to update, b to delete and c to insert.
            for (MeetingAttendee newAttendee : attendeesToAdd) {
                for (MeetingAttendee existingAttendee : existingAttendeesList) {
                    if (existingAttendee.getEmail().equals(newAttendee.getEmail())) {
                        attendeesToUpdate.add(newAttendee);
                        matchingExistingAttendeesList.add(existingAttendee);
                        matchingNewAttendeesList.add(newAttendee);
                    }
                }
            }

            existingAttendeesList.removeAll(matchingExistingAttendeesList);
            attendeesToAdd.removeAll(matchingNewAttendeesList);

            String query;
            // Deletes are keyed by event id and email, with the email passed as a selection
            // argument.
            for (MeetingAttendee attendee : existingAttendeesList) {
                query = CalendarContract.Attendees.EVENT_ID + " = " + eventId + " AND " + CalendarContract.Attendees.ATTENDEE_EMAIL + " = ?";
                rowsUpdated += contentResolver.delete(CalendarContract.Attendees.CONTENT_URI, query, new String[]{String.valueOf(attendee.getEmail())});
            }

            for (MeetingAttendee attendee : attendeesToAdd) {
                attendeeValues = createContentValuesForAttendee(eventId, attendee);
                contentResolver.insert(CalendarContract.Attendees.CONTENT_URI, attendeeValues);
            }

            for (MeetingAttendee attendee : attendeesToUpdate) {
                query = CalendarContract.Attendees.EVENT_ID + " = " + eventId + " AND " + CalendarContract.Attendees.ATTENDEE_EMAIL + " = ?";
                attendeeValues = createContentValuesForAttendee(eventId, attendee);
                contentResolver.update(CalendarContract.Attendees.CONTENT_URI, attendeeValues, query, new String[]{String.valueOf(attendee.getEmail())});
            }
        }

        return rowsUpdated >= 1;
    }

    /**
     * Deletes the event row named by the id's event part, which removes every instance of a
     * recurring event, not only the occurrence whose BEGIN is encoded. Returns true when at least
     * one row was deleted.
     */
    @Override
    public boolean deleteMeeting(String meetingId) throws CalendarOperationException {

        if (!permissionsManager.isCalendarMandatoryPermissionsGranted()) {
            throw new CalendarOperationException(NO_PERMISSION_ERROR_MESSAGE_PREFIX + "deleteMeeting" + NO_PERMISSION_ERROR_MESSAGE_SUFFIX);
        }

        TSOLogger.get().d(TAG, "calendarId: " + this.calendarDetails.getCalendarId()
                + " account: " + this.calendarDetails.getAccountName() + " deleteMeeting invoked with meeting id: " + meetingId);

        ContentResolver contentResolver = this.context.getContentResolver();

        Uri deleteUri;
        int rowsDeleted = 0;

        deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, getEventIdFromMeetingId(meetingId));
        rowsDeleted += contentResolver.delete(deleteUri, null, null);

        return rowsDeleted >= 1;
    }

    /**
     * Deletes the events in one batch and returns one flag per input id, in input order, true when
     * that delete removed a row. Batch failures are logged and not thrown; in that case every flag
     * stays false.
     */
    @Override
    public List<Boolean> deleteMeetings(List<String> meetingIds) throws CalendarOperationException {

        if (!permissionsManager.isCalendarMandatoryPermissionsGranted()) {
            throw new CalendarOperationException(NO_PERMISSION_ERROR_MESSAGE_PREFIX + "deleteMeetings" + NO_PERMISSION_ERROR_MESSAGE_SUFFIX);
        }

        TSOLogger.get().d(TAG, this.getCalendarId() + " deleteMeetings invoked with meeting ids: " + meetingIds);

        Uri deleteUri;
        Set<Long> eventIds = new HashSet<>();
        ArrayList<ContentProviderOperation> ops =
                new ArrayList<>();

        // Each id becomes one delete on its event URI; two ids of the same event give two deletes,
        // and the second finds no row, so its flag stays false.
        for (String meetingId : meetingIds) {
            deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, getEventIdFromMeetingId(meetingId));
            ops.add(
                    ContentProviderOperation.newDelete(deleteUri)
                            .build());
        }

        ContentResolver contentResolver = context.getContentResolver();
        ContentProviderResult[] operationsResult = null;

        // A fixed-size list backed by the array and sized to ops, so index i lines up with result
        // i; it starts filled with nulls, hence the fill with false.
        List<Boolean> meetingsDeleted = Arrays.asList(new Boolean[ops.size()]);

        Collections.fill(meetingsDeleted, false);

        try {
            if (!ops.isEmpty()) {
                operationsResult = contentResolver.applyBatch(CalendarContract.AUTHORITY, ops);
            }

            // Runs after a successful batch, and also when ops is empty; it is skipped when
            // applyBatch throws.
            requestSyncDelete();
        } catch (RemoteException e) {
            TSOLogger.get().d(TAG, this.getCalendarId() + "failed to delete meetings with exception : " + e);
        } catch (OperationApplicationException e) {
            TSOLogger.get().d(TAG, this.getCalendarId() + "failed to delete meetings with exception : " + e);
        } finally {
            // The finally block runs on both paths; after a failure operationsResult is still
            // null, so no flag changes.
            if (operationsResult != null) {
                for (int i = 0; i < operationsResult.length; i++) {
                    if (operationsResult[i].count > 0) {
                        meetingsDeleted.set(i, true);
                    }
                }
            }
        }

        return meetingsDeleted;
    }

    /**
     * Moves this object to another calendar by deactivating, changing the id and reactivating in
     * the previous mode, so the observer is registered again on the new calendar's URI. Permission
     * errors are logged and swallowed; if activate throws, the object is left DEACTIVATED with the
     * new id.
     */
    @Override
    public void setCalendarId(String calendarId) {
        try {
            CalendarMode calendarModeCache = this.getCalendarMode();
            this.deActivate();
            this.calendarDetails.setCalendarId(calendarId);
            this.activate(calendarModeCache);
        } catch (CalendarOperationException e) {
            TSOLogger.get().e(TAG, "Error", e);
        }
    }

    /**
     * Asks the sync adapter of this calendar's account to push pending changes to the server now:
     * manual and expedited make it run right away, upload sends local changes, and the
     * too-many-deletions override stops a large batch of deletes from being held back.
     */
    private void requestSyncDelete() {
        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_OVERRIDE_TOO_MANY_DELETIONS, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, true);
        ContentResolver.requestSync(new Account(this.calendarDetails.getAccountName(), this.calendarDetails.getAccountType()), CalendarContract.AUTHORITY, settingsBundle);
    }

    /**
     * Reads the instances of this calendar that overlap startTime to endTime, then fills attendees
     * with one extra query for all events that report attendee data. Any exception is logged, and
     * the meetings collected before it are returned.
     */
    private List<TSOCalendarMeeting> getMeetingsFromAndroid(long startTime, long endTime) {

        List<TSOCalendarMeeting> meetings = new ArrayList<>();

        ContentResolver contentResolver = context.getContentResolver();

        Uri.Builder instancesBuilder = CalendarContract.Instances.CONTENT_URI.buildUpon();

        // The range is sent as two path segments of the Instances URI, and the provider expands
        // recurring events into one row per occurrence inside it.
        ContentUris.appendId(instancesBuilder, startTime);
        ContentUris.appendId(instancesBuilder, endTime);

        Uri instancesUri = instancesBuilder.build();

        String query = "(" + CalendarContract.Instances.CALENDAR_ID + " = " + this.calendarDetails.getCalendarId() + ")";

        Cursor cursor = null;

        try {
            cursor = contentResolver.query(instancesUri, INSTANCES_PROJECTION, query, null, null);

            if (cursor != null) {

                // Maps each event id to all of its instances in the range that report attendee
                // data, so a recurring event with five occurrences is looked up once and its
                // attendees are set on all five.
                Map<Long, List<TSOCalendarMeeting>> attendeeLessEventIdMeetingsMapping = new HashMap<>();
                TSOCalendarMeeting meeting;
                long eventId;

                while (cursor.moveToNext()) {
                    meeting = createMeetingFromCursor(cursor);

                    eventId = getEventIdFromMeetingId(meeting.getMeetingId());

                    if (meeting.isHasAttendees()) {
                        if (attendeeLessEventIdMeetingsMapping.containsKey(eventId)) {
                            attendeeLessEventIdMeetingsMapping.get(eventId).add(meeting);
                        } else {
                            List<TSOCalendarMeeting> meetingsList = new ArrayList<>();
                            meetingsList.add(meeting);
                            attendeeLessEventIdMeetingsMapping.put(eventId, meetingsList);
                        }
                    }

                    meetings.add(meeting);
                }
                //get attendees for all meetings at once and map them to their meeting.
                Map<Long, List<MeetingAttendee>> attendees = getAttendeesForMeetings(attendeeLessEventIdMeetingsMapping.keySet());

                for (Map.Entry<Long, List<MeetingAttendee>> attendeeEntry : attendees.entrySet()) {

                    List<TSOCalendarMeeting> meetingsList = attendeeLessEventIdMeetingsMapping.get(attendeeEntry.getKey());

                    for (TSOCalendarMeeting meetingToFix : meetingsList) {
                        meetingToFix.setAttendees(attendeeEntry.getValue());
                    }
                }

            } else {
                TSOLogger.get().e(TAG, "Got null on cursor with uri: " + instancesUri + " and query: " + query);
            }
        } catch (Exception e) {
            TSOLogger.get().e(TAG, "Exception while reading from calendar " + this.calendarDetails.getCalendarId() + " time frame: " + startTime + " - " + endTime, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return meetings;
    }

    /**
     * Scans all instances of the event over the whole time range and returns the one whose BEGIN
     * equals the id's instance part, with attendees filled when it reports attendee data, or null.
     * Exceptions raised by the query or row reading propagate to the caller.
     */
    private TSOCalendarMeeting getMeetingInstanceByIdFromAndroid(String meetingId) {

        TSOCalendarMeeting meeting = null;
        Cursor cursor = null;

        long eventId;
        long instanceId;
        long instanceIdEncoded;

        ContentResolver contentResolver = context.getContentResolver();

        Uri.Builder instancesBuilder = CalendarContract.Instances.CONTENT_URI.buildUpon();

        ContentUris.appendId(instancesBuilder, 0);
        ContentUris.appendId(instancesBuilder, Long.MAX_VALUE);

        Uri instancesUri = instancesBuilder.build();

        eventId = getEventIdFromMeetingId(meetingId);
        instanceIdEncoded = getInstanceIdFromMeetingId(meetingId);

        // 0 is the instance part that addMeetings writes when no instance was found, so such an id
        // cannot name an occurrence and the lookup is skipped.
        if (instanceIdEncoded == 0) {
            return null;
        }

        String query = "(" + CalendarContract.Instances.EVENT_ID + " = " + eventId + ")";

        try {
            cursor = contentResolver.query(instancesUri, INSTANCES_PROJECTION, query, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    meeting = createMeetingFromCursor(cursor);

                    instanceId = getInstanceIdFromMeetingId(meeting.getMeetingId());
                    eventId = getEventIdFromMeetingId(meeting.getMeetingId());

                    // On a match the loop stops with meeting set; any other row clears meeting, so
                    // null is returned when no row matches.
                    if (instanceId == instanceIdEncoded) {
                        break;
                    } else {
                        meeting = null;
                    }
                }

                if (meeting != null) {
                    if (meeting.isHasAttendees()) {
                        meeting.setAttendees(getAttendeesForMeeting(eventId));
                    }
                }
            } else {
                TSOLogger.get().e(TAG, "Got null on cursor with uri: " + instancesUri + " and query: " + query);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return meeting;
    }

    /**
     * Inverse of the two parsers below: event 57 with instance 86400000 gives "57#86400000".
     */
    private String generateMeetingId(long eventId, long instanceId) {
        return eventId + MEETING_ID_SPLITTER + instanceId;
    }

    /**
     * Parses the text before the first "#"; an id without "#" is parsed whole, and non-numeric
     * text throws NumberFormatException.
     */
    private long getEventIdFromMeetingId(String meetingId) {
        return Long.valueOf(meetingId.split(MEETING_ID_SPLITTER)[0]);
    }

    /**
     * Requires "#" followed by text: for "57", and for "57#" where split drops the trailing empty
     * string, there is no element 1, and indexing it throws.
     */
    private long getInstanceIdFromMeetingId(String meetingId) {
        String[] splittedEventAndInstanceIDs = meetingId.split(MEETING_ID_SPLITTER);
        long instanceId = 0;
        if (!splittedEventAndInstanceIDs[1].isEmpty()) {
            instanceId = Long.valueOf(splittedEventAndInstanceIDs[1]);
        }
        return instanceId;
    }

    /**
     * Returns the event's attendee list, empty rather than null when it has no attendee rows,
     * because getAttendeesForMeetings adds an entry for each requested id.
     */
    private List<MeetingAttendee> getAttendeesForMeeting(long eventId) {
        List<Long> eventIdList = Arrays.asList(eventId);
        Map<Long, List<MeetingAttendee>> attendeesMap = getAttendeesForMeetings(eventIdList);
        return attendeesMap.get(eventId);
    }

    /**
     * Fetches the attendees of all given events with one query and groups them by event id. An
     * empty collection returns an empty map without querying.
     */
    private Map<Long, List<MeetingAttendee>> getAttendeesForMeetings(Collection<Long> eventIds) {

        Map<Long, List<MeetingAttendee>> attendeesForMeetings = new HashMap<>();
        if (eventIds.isEmpty()) {
            return attendeesForMeetings;
        }

        ContentResolver contentResolver = context.getContentResolver();

        StringBuilder queryBuilder = new StringBuilder();

        for (Long eventId : eventIds) {
            // For ids 3 and 8 the builder holds "(event_id=3) or (event_id=8) or "; the substring
            // below drops the last four characters, " or ".
            queryBuilder.append("(" + CalendarContract.Attendees.EVENT_ID + "=" + eventId + ") or ");
        }

        String query = queryBuilder.substring(0, queryBuilder.length() - 4);

        Cursor cursor = null;

        try {
            cursor = contentResolver.query(CalendarContract.Attendees.CONTENT_URI, ATTENDEES_PROJECTION, query, null, null);

            if (cursor != null) {
                Long meetingEventId;
                List<MeetingAttendee> meetingAttendees;
                MeetingAttendee attendee;

                while (cursor.moveToNext()) {
                    meetingEventId = cursor.getLong(cursor.getColumnIndex(CalendarContract.Attendees.EVENT_ID));

                    attendee = createAttendeeFromCursor(cursor);

                    // Each attendee is appended to its event's list in the order the provider
                    // returns rows; the list is created the first time an event id appears.
                    if ((meetingAttendees = attendeesForMeetings.get(meetingEventId)) != null) {
                        meetingAttendees.add(attendee);
                    } else {
                        meetingAttendees = new ArrayList<>();
                        meetingAttendees.add(attendee);
                        attendeesForMeetings.put(meetingEventId, meetingAttendees);
                    }
                }
            } else {
                TSOLogger.get().e(TAG, "Got null on cursor with uri: " + CalendarContract.Attendees.CONTENT_URI + " and query: " + query);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Gives every requested event an entry, empty when no attendee rows were found or the
        // cursor was null.
        for (Long eventId : eventIds) {
            if (!attendeesForMeetings.containsKey(eventId)) {
                attendeesForMeetings.put(eventId, new ArrayList<MeetingAttendee>());
            }
        }

        return attendeesForMeetings;
    }

    /**
     * Builds a meeting from the current instance row. The meeting id uses the instance's BEGIN as
     * its instance part, so the occurrences of a recurring event get distinct ids that share the
     * same event part.
     */
    private TSOCalendarMeeting createMeetingFromCursor(Cursor cursor) {

        TSOCalendarMeeting meeting = new TSOCalendarMeeting();

        long internalMeetingId = cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.EVENT_ID));
        meeting.setPlatfromEventId(Long.toString(internalMeetingId));

        meeting.setSubject(cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.TITLE)));

        String description;

        // A null description becomes "", while title and location are stored exactly as read.
        if ((description = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.DESCRIPTION))) == null) {
            description = "";
        }

        meeting.setFullDescription(description);
        meeting.setLocationField(cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.EVENT_LOCATION)));

        long start = cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.BEGIN));
        long end = cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.END));

        long instanceId = start;

        meeting.setMeetingId(generateMeetingId(internalMeetingId, instanceId));

        meeting.setStartDate(start);
        meeting.setEndDate(end);

        meeting.setDurationDescription(cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.DURATION)));

        if (cursor.getInt(cursor.getColumnIndex(CalendarContract.Instances.ALL_DAY)) == 1) {
            meeting.setAllDayEvent(true);
        } else {
            meeting.setAllDayEvent(false);
        }

        int status;
        ShowAsType showAsType = null;
        // Availability values outside the three mapped codes, including -1, leave showAsType null.
        if ((status = cursor.getInt(cursor.getColumnIndex(CalendarContract.Instances.AVAILABILITY))) != -1) {
            switch (status) {
                case CalendarContract.Instances.AVAILABILITY_BUSY:
                    showAsType = ShowAsType.BUSY;
                    break;
                case CalendarContract.Instances.AVAILABILITY_FREE:
                    showAsType = ShowAsType.AVAILABLE;
                    break;
                case CalendarContract.Instances.AVAILABILITY_TENTATIVE:
                    showAsType = ShowAsType.TENTATIVE;
                    break;
            }
        }
        meeting.setShowAsType(showAsType);

        meeting.setOrganizerEmail(cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.ORGANIZER)));

        boolean isOrganizer = false;

        String isOrganizerString;

        // IS_ORGANIZER is read as text; only "1" gives true, and null or any other text gives
        // false.
        if ((isOrganizerString = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.IS_ORGANIZER))) != null) {
            switch (isOrganizerString) {
                case "0":
                    isOrganizer = false;
                    break;
                case "1":
                    isOrganizer = true;
                    break;
            }
        }

        meeting.setOrganizer(isOrganizer);

        PrivacyType meetingPrivacyType = null;
        // Works like the availability mapping: access levels outside the four mapped codes give a
        // null privacy type.
        if ((status = cursor.getInt(cursor.getColumnIndex(CalendarContract.Instances.ACCESS_LEVEL))) != -1) {
            switch (status) {
                case CalendarContract.Instances.ACCESS_CONFIDENTIAL:
                    meetingPrivacyType = PrivacyType.CONFIDENTIAL;
                    break;
                case CalendarContract.Instances.ACCESS_DEFAULT:
                    meetingPrivacyType = PrivacyType.DEFAULT;
                    break;
                case CalendarContract.Instances.ACCESS_PRIVATE:
                    meetingPrivacyType = PrivacyType.PRIVATE;
                    break;
                case CalendarContract.Instances.ACCESS_PUBLIC:
                    meetingPrivacyType = PrivacyType.PUBLIC;
                    break;
            }
        }

        meeting.setMeetingPrivacyType(meetingPrivacyType);

        MeetingStatus meetingStatus = null;
        // Statuses outside the three mapped codes give a null meeting status.
        if ((status = cursor.getInt(cursor.getColumnIndex(CalendarContract.Instances.STATUS))) != -1) {
            switch (status) {
                case CalendarContract.Instances.STATUS_CANCELED:
                    meetingStatus = MeetingStatus.CANCELED;
                    break;
                case CalendarContract.Instances.STATUS_CONFIRMED:
                    meetingStatus = MeetingStatus.CONFIRMED;
                    break;
                case CalendarContract.Instances.STATUS_TENTATIVE:
                    meetingStatus = MeetingStatus.TENTATIVE;
                    break;
            }
        }

        meeting.setMeetingStatus(meetingStatus);
        meeting.setRecurrentDescription(cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.RRULE)));

        meeting.setTimeZone(cursor.getString(cursor.getColumnIndex((CalendarContract.Instances.EVENT_TIMEZONE))));

        // Only the value 1 counts as attendee data; getMeetingsFromAndroid and
        // getMeetingInstanceByIdFromAndroid use this flag to decide whether to query attendees.
        meeting.setHasAttendees(cursor.getInt(cursor.getColumnIndex(CalendarContract.Instances.HAS_ATTENDEE_DATA)) == 1);

        meeting.setCalendarId(getCalendarId());

        return meeting;

    }

    /**
     * Builds an attendee from the current row of an ATTENDEES_PROJECTION cursor; status or type
     * values outside the mapped codes, including -1, give null.
     */
    private MeetingAttendee createAttendeeFromCursor(Cursor cursor) {

        MeetingAttendee attendee = new MeetingAttendee();

        attendee.setName(cursor.getString(cursor.getColumnIndex(CalendarContract.Attendees.ATTENDEE_NAME)));
        attendee.setEmail(cursor.getString(cursor.getColumnIndex(CalendarContract.Attendees.ATTENDEE_EMAIL)));

        int status;

        AttendeeStatus attendeeStatus = null;
        if ((status = cursor.getInt(cursor.getColumnIndex(CalendarContract.Attendees.ATTENDEE_STATUS))) != -1) {
            switch (status) {
                case CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED:
                    attendeeStatus = AttendeeStatus.ACCEPTED;
                    break;
                case CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED:
                    attendeeStatus = AttendeeStatus.DECLINED;
                    break;
                case CalendarContract.Attendees.ATTENDEE_STATUS_INVITED:
                    attendeeStatus = AttendeeStatus.INVITED;
                    break;
                case CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE:
                    attendeeStatus = AttendeeStatus.TENTATIVE;
                    break;
                case CalendarContract.Attendees.ATTENDEE_STATUS_NONE:
                    attendeeStatus = AttendeeStatus.NONE;
                    break;
            }
        }
        attendee.setAttendeeStatus(attendeeStatus);

        AttendeeType attendeeType = null;
        if ((status = cursor.getInt(cursor.getColumnIndex(CalendarContract.Attendees.ATTENDEE_TYPE))) != -1) {
            switch (status) {
                case CalendarContract.Attendees.TYPE_NONE:
                    attendeeType = AttendeeType.NONE;
                    break;
                case CalendarContract.Attendees.TYPE_OPTIONAL:
                    attendeeType = AttendeeType.OPTIONAL;
                    break;
                case CalendarContract.Attendees.TYPE_REQUIRED:
                    attendeeType = AttendeeType.REQUIRED;
                    break;
                case CalendarContract.Attendees.TYPE_RESOURCE:
                    attendeeType = AttendeeType.RESOURCE;
                    break;
            }
        }
        attendee.setAttendeeType(attendeeType);

        return attendee;
    }

    /**
     * Builds provider columns for inserting or updating an event on this calendar. Optional fields
     * are put only when set, so on an update a null field leaves the stored column unchanged
     * instead of clearing it.
     */
    private ContentValues createContentValuesForMeeting(TSOCalendarMeeting meeting) {

        ContentValues meetingContentValues = new ContentValues();

        meetingContentValues.put(CalendarContract.Events.CALENDAR_ID, this.calendarDetails.getCalendarId());
        //setting the meeting id if not empty
        String meetingId = meeting.getMeetingId();
        if (meetingId != null && !meetingId.isEmpty()) {
            long eventId = getEventIdFromMeetingId(meetingId);
            // An event part of 0, as in "0#5", counts as no id, so _ID is left out.
            if (eventId != 0) {
                meetingContentValues.put(CalendarContract.Events._ID, eventId);
            }
        }
        String subject = meeting.getSubject();
        if (subject != null) {
            meetingContentValues.put(CalendarContract.Events.TITLE, subject);
        }
        String description = meeting.getFullDescription();
        if (description != null) {
            meetingContentValues.put(CalendarContract.Events.DESCRIPTION, description);
        }
        String locationField = meeting.getLocationField();
        if (locationField != null) {
            meetingContentValues.put(CalendarContract.Events.EVENT_LOCATION, locationField);
        }

        meetingContentValues.put(CalendarContract.Events.DTSTART, meeting.getStartDate());
        String recurrentDescription = meeting.getRecurrentDescription();
        // The provider expects DURATION for recurring events and DTEND for single ones, so exactly
        // one of the two is written; a recurring meeting's end date is not stored.
        if (recurrentDescription != null) {
            meetingContentValues.put(CalendarContract.Events.RRULE, recurrentDescription);
            meetingContentValues.put(CalendarContract.Events.DURATION, meeting.getDurationDescription());
        } else {
            meetingContentValues.put(CalendarContract.Events.DTEND, meeting.getEndDate());
        }

        Boolean isAllDay = meeting.isAllDayEvent();
        // isAllDayEvent may return null; null and false both write 0.
        if (isAllDay != null && isAllDay) {
            meetingContentValues.put(CalendarContract.Events.ALL_DAY, 1);
        } else {
            meetingContentValues.put(CalendarContract.Events.ALL_DAY, 0);
        }

        // status is reused for three mappings and reset to -1 before each, so a missing value
        // never inherits the previous column's code, and -1 means the column is omitted.
        int status = -1;
        ShowAsType showAsType = meeting.getShowAsType();
        if (showAsType != null) {
            switch (showAsType) {
                case AVAILABLE:
                    status = CalendarContract.Events.AVAILABILITY_FREE;
                    break;

                case BUSY:
                    status = CalendarContract.Events.AVAILABILITY_BUSY;
                    break;

                case TENTATIVE:
                    status = CalendarContract.Events.AVAILABILITY_TENTATIVE;
                    break;
            }
        }
        if (status != -1) {
            meetingContentValues.put(CalendarContract.Events.AVAILABILITY, status);
        }

        String organizerEmail = meeting.getOrganizerEmail();
        if (organizerEmail != null) {
            meetingContentValues.put(CalendarContract.Events.ORGANIZER, organizerEmail);
        }

        status = -1;
        PrivacyType privacyType = meeting.getMeetingPrivacyType();
        if (privacyType != null) {
            switch (privacyType) {
                case CONFIDENTIAL:
                    status = CalendarContract.Events.ACCESS_CONFIDENTIAL;
                    break;

                case DEFAULT:
                    status = CalendarContract.Events.ACCESS_DEFAULT;
                    break;

                case PRIVATE:
                    status = CalendarContract.Events.ACCESS_PRIVATE;
                    break;

                case PUBLIC:
                    status = CalendarContract.Events.ACCESS_PUBLIC;
                    break;
            }
        }
        if (status != -1) {
            meetingContentValues.put(CalendarContract.Events.ACCESS_LEVEL, status);
        }

        status = -1;
        MeetingStatus meetingStatus = meeting.getMeetingStatus();
        if (meetingStatus != null) {
            switch (meetingStatus) {
                case CANCELED:
                    status = CalendarContract.Events.STATUS_CANCELED;
                    break;

                case CONFIRMED:
                    status = CalendarContract.Events.STATUS_CONFIRMED;
                    break;

                case TENTATIVE:
                    status = CalendarContract.Events.STATUS_TENTATIVE;
                    break;
            }
        }
        if (status != -1) {
            meetingContentValues.put(CalendarContract.Events.STATUS, status);
        }

        String meetingTimeZone = meeting.getTimeZone();
        if (meetingTimeZone != null) {
            meetingContentValues.put(CalendarContract.Events.EVENT_TIMEZONE, meetingTimeZone);
        }

        // HAS_ATTENDEE_DATA is written on every call, as 1 or 0, unlike the optional fields above.
        if (meeting.isHasAttendees()) {
            meetingContentValues.put(CalendarContract.Events.HAS_ATTENDEE_DATA, 1);
        } else {
            meetingContentValues.put(CalendarContract.Events.HAS_ATTENDEE_DATA, 0);
        }

        return meetingContentValues;
    }

    /**
     * Builds an attendee row tied to eventId. Name and email are put even when null, while status
     * and type are put only when they map to a provider code.
     */
    private ContentValues createContentValuesForAttendee(long eventId, MeetingAttendee attendee) {

        ContentValues attendeeContentValues = new ContentValues();
        int status = -1;

        attendeeContentValues.put(CalendarContract.Attendees.EVENT_ID, eventId);
        attendeeContentValues.put(CalendarContract.Attendees.ATTENDEE_NAME, attendee.getName());
        attendeeContentValues.put(CalendarContract.Attendees.ATTENDEE_EMAIL, attendee.getEmail());

        AttendeeStatus attendeeStatus = attendee.getAttendeeStatus();
        if (attendeeStatus != null) {
            switch (attendeeStatus) {
                case ACCEPTED:
                    status = CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED;
                    break;

                case DECLINED:
                    status = CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED;
                    break;

                case INVITED:
                    status = CalendarContract.Attendees.ATTENDEE_STATUS_INVITED;
                    break;

                case TENTATIVE:
                    status = CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE;
                    break;

                case NONE:
                    status = CalendarContract.Attendees.ATTENDEE_STATUS_NONE;
                    break;
            }
        }
        if (status != -1) {
            attendeeContentValues.put(CalendarContract.Attendees.ATTENDEE_STATUS, status);
        }

        // Reset so that a null type is not written with the status code left from the mapping
        // above.
        status = -1;
        AttendeeType attendeeType = attendee.getAttendeeType();
        if (attendeeType != null) {
            switch (attendeeType) {
                case NONE:
                    status = CalendarContract.Attendees.TYPE_NONE;
                    break;

                case OPTIONAL:
                    status = CalendarContract.Attendees.TYPE_OPTIONAL;
                    break;

                case REQUIRED:
                    status = CalendarContract.Attendees.TYPE_REQUIRED;
                    break;

                case RESOURCE:
                    status = CalendarContract.Attendees.TYPE_RESOURCE;
                    break;
            }
        }
        if (status != -1) {
            attendeeContentValues.put(CalendarContract.Attendees.ATTENDEE_TYPE, status);
        }

        return attendeeContentValues;
    }
}
