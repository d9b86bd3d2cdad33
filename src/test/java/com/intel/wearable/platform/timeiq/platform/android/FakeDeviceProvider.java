/*
 * ContentProvider backed by one SQLite database that onCreate builds. Every operation maps the URI
 * to a table: the first path segment, or the authority itself when the path is empty. query
 * rewrites two virtual paths into subqueries before running the caller's projection, selection and
 * sort against them. insert returns the URI with the new row id appended, and update and delete on
 * an item URI act on that _id alone.
 */
package com.intel.wearable.platform.timeiq.platform.android;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Test fixture: the device's calendar, contacts and call-log providers over one in-memory SQLite
 * database, with the columns the SDK reads. A calendar "instances/when/begin/end" query gives one
 * row per one-time event overlapping the range (BEGIN = DTSTART, END = DTEND); "phone_lookup/n"
 * gives the contacts that have the number n. The SMS store ("content://sms/") is the table "sms".
 */
public class FakeDeviceProvider extends ContentProvider {
    /**
     * Null until onCreate runs; every other method assumes it has been set.
     */
    private SQLiteDatabase m_db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so the rows last only as long as this provider
        // instance.
        m_db = SQLiteDatabase.create(null);
        m_db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name, name, ownerAccount, account_type, calendar_displayName)");
        // Most columns carry no type, so SQLite keeps values as inserted; availability,
        // accessLevel and eventStatus default to 0 for events inserted without them.
        m_db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title, description, eventLocation, dtstart INTEGER, dtend INTEGER,"
                + " duration, rrule, allDay INTEGER, availability DEFAULT 0, organizer, accessLevel DEFAULT 0, eventStatus DEFAULT 0, eventTimezone, hasAttendeeData INTEGER)");
        m_db.execSQL("CREATE TABLE attendees (_id INTEGER PRIMARY KEY, event_id INTEGER, attendeeName, attendeeEmail, attendeeStatus, attendeeType)");
        m_db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number, date INTEGER, type INTEGER, duration INTEGER)");
        m_db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name, has_phone_number)");
        // data1 is the number column Phone.NUMBER writes to; is_super_primary defaults to '0' for
        // rows inserted without the flag.
        m_db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1, is_super_primary DEFAULT '0')");
        m_db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address, body, date INTEGER, type INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String table = path.isEmpty() ? uri.getAuthority() : path.get(0);
        // For instances/when/begin/end, path.get(2) is the range start and path.get(3) its end; an
        // event is kept when dtstart <= end and dtend >= begin, so an event from 10 to 20 is in a
        // range from 15 to 30.
        if (table.equals("instances")) {
            // isOrganizer is 1 or 0 from comparing the organizer with the calendar's ownerAccount,
            // and NULL when the LEFT JOIN finds no calendar; Long.parseLong throws on non-numeric
            // bounds, so only numbers reach the SQL.
            table = "(SELECT e._id AS _id, e._id AS event_id, e.calendar_id AS calendar_id, e.title AS title, e.description AS description,"
                    + " e.eventLocation AS eventLocation, e.dtstart AS begin, e.dtend AS end, e.allDay AS allDay, e.availability AS availability,"
                    + " e.organizer AS organizer, e.organizer = c.ownerAccount AS isOrganizer, e.accessLevel AS accessLevel, e.rrule AS rrule,"
                    + " e.eventTimezone AS eventTimezone, e.hasAttendeeData AS hasAttendeeData, e.duration AS duration, e.eventStatus AS eventStatus"
                    + " FROM events e LEFT JOIN calendars c ON c._id = e.calendar_id"
                    + " WHERE e.dtstart <= " + Long.parseLong(path.get(3)) + " AND e.dtend >= " + Long.parseLong(path.get(2)) + ")";
        } else if (table.equals("phone_lookup")) {
            // DISTINCT keeps a contact that holds the number twice to one row; the number must
            // equal data1 exactly and is quoted with sqlEscapeString.
            table = "(SELECT DISTINCT c._id AS _id, c.display_name AS display_name FROM contacts c JOIN data d ON d.contact_id = c._id"
                    + " WHERE d.data1 = " + android.database.DatabaseUtils.sqlEscapeString(path.get(1)) + ")";
        }
        // The caller's projection, selection and sort apply to the plain table or to the subquery
        // alike.
        return m_db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, m_db.insert(uri.getPathSegments().isEmpty() ? uri.getAuthority() : uri.getPathSegments().get(0), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // An item URI such as .../calls/5 updates only row _id 5, and the caller's selection is
        // ignored.
        if (uri.getPathSegments().size() > 1) {
            return m_db.update(uri.getPathSegments().get(0), values, "_id = ?", new String[]{uri.getLastPathSegment()});
        }
        return m_db.update(uri.getPathSegments().get(0), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (uri.getPathSegments().size() > 1) {
            return m_db.delete(uri.getPathSegments().get(0), "_id = ?", new String[]{uri.getLastPathSegment()});
        }
        // Without an id segment, the caller's selection picks the rows, and a null selection
        // deletes the whole table.
        return m_db.delete(uri.getPathSegments().get(0), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
