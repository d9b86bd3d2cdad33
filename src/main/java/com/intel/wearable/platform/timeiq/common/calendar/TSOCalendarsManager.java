/*
 * Coordinates a group of calendars and tracks which ones are read and which single one is written.
 * Meeting queries go through the readCalendars map, keyed by calendar id, and every add, update
 * and delete goes to writeCalendar. Both setters check the permission and activate or deactivate
 * calendars so that a calendar in both roles stays in READ_WRITE mode. The manager registers
 * itself with each active calendar and passes their change events to its own listeners as tasks on
 * a thread pool. A CalendarOperationException is logged, not rethrown, and the caller gets null,
 * false or an empty or all-false result instead.
 */
package com.intel.wearable.platform.timeiq.common.calendar;

import com.intel.wearable.platform.timeiq.api.common.calendar.CalendarDetails;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.TSOCalendarMeeting;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.permissions.IPermissionsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TSOCalendarsManager implements ICalendarListener, ITSOCalendarsManager {

    private static final String TAG = "TSOCalendarsManager";
    /**
     * Size of the fixed pool that runs listener callbacks, so at most five callbacks run at once
     * and their order across tasks is not fixed.
     */
    private static final int DEFAULT_THREAD_POOL_SIZE = 5;

    /**
     * Used only for the details lookup and for id renaming; the setter stores the caller's list
     * reference as is.
     */
    private List<ICalendar> allAvailableCalendars = new ArrayList<>();
    /**
     * Keyed by calendar id; setReadCalendars replaces this whole map rather than editing it.
     */
    private Map<String, ICalendar> readCalendars = new HashMap<>();
    /**
     * Null means no calendar is writable, and then every add, update or delete returns its failure
     * value.
     */
    private ICalendar writeCalendar;

    private MeetingComparator comparator = new MeetingComparator();
    /**
     * An ArrayList, so the same listener can be added twice and would then receive each event
     * twice.
     */
    private List<ITSOCalendarListener> listeners = new ArrayList<>();
    private ExecutorService executorService;
    private final IPermissionsManager permissionsManager;

	private final ITSOLogger logger;

    public TSOCalendarsManager() {
        this(ClassFactory.getInstance());
    }

    public TSOCalendarsManager(ClassFactory factory) {
        // Resolves the logger and the permissions manager from ClassFactory.getInstance().
        this(ClassFactory.getInstance().resolve(ITSOLogger.class), ClassFactory.getInstance().resolve(IPermissionsManager.class));
    }

    public TSOCalendarsManager(ITSOLogger logger, IPermissionsManager permissionsManager) {
        this.logger = logger;
        this.permissionsManager = permissionsManager;
        comparator = new MeetingComparator();
        listeners = new ArrayList<>();
        // Each manager creates its own pool, and every listener notification runs on it instead of
        // the caller's thread.
        executorService = Executors.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE);
    }

    @Override
    public List<ICalendar> getAllAvailableCalendars() {
        // Returns the field itself, so a caller that changes this list changes the manager's
        // state.
        return allAvailableCalendars;
    }

    @Override
    public void setAllAvailableCalendars(List<ICalendar> allAvailableCalendars) {
        this.allAvailableCalendars = allAvailableCalendars;
    }

    @Override
    public void setReadCalendars(Collection<ICalendar> readCalendars) {
        // Without the permission nothing is activated or changed; only an error is logged.
        if (permissionsManager.isCalendarMandatoryPermissionsGranted()) {

        /*
         * go over all given calendars. if not yet read --> activate and register for updates.
         * 
         * anything previously read but not given --> drop
         */
            Map<String, ICalendar> calendarsToSet = new HashMap<>();
            // Starts with every calendar that is currently read; each one seen again in the input
            // is removed, so the ones left over are those to drop.
            Map<String, ICalendar> calendarsToDeactivate = new HashMap<>(this.readCalendars);
            try {
                for (ICalendar readCalendar : readCalendars) {
                    if (!this.readCalendars.containsKey(readCalendar.getCalendarId())) {
                        // new calendar - not registered (may be already activated)
                        if (readCalendar.getCalendarMode().equals(CalendarMode.WRITE)) {
                            readCalendar.activate(CalendarMode.READ_WRITE);
                        } else {
                            readCalendar.activate(CalendarMode.READ);
                        }
                        // Registration is what routes this calendar's changes into
                        // onCalendarChange below.
                        readCalendar.registerForUpdates(this);
                    } else {
                        // already registered
                        calendarsToDeactivate.remove(readCalendar.getCalendarId());
                    }
                    // New and kept calendars both go into the new map; if two inputs share an id,
                    // the later one wins.
                    calendarsToSet.put(readCalendar.getCalendarId(), readCalendar);
                }

                logger.d(TAG, "Setting read calendars: " + calendarsToSet.keySet());
                // The map is swapped only after the first loop finishes, so an exception there
                // leaves readCalendars unchanged even though earlier inputs may already be
                // activated.
                this.readCalendars = calendarsToSet;
                // Sends true for every id in the new set, including ones that were already read,
                // e.g. old {A,B} and new {B,C} gives true for B and C and false for A.
                notifyCalendarActivationChange(this.readCalendars.keySet(), true);
                for (ICalendar readCalendar : calendarsToDeactivate.values()) {
                    // READ_WRITE means the dropped calendar is still the write calendar, so it
                    // goes back to WRITE and stays registered for updates.
                    if (readCalendar.getCalendarMode().equals(CalendarMode.READ_WRITE)) {
                        readCalendar.deActivate();
                        readCalendar.activate(CalendarMode.WRITE);
                    } else {
                        readCalendar.deActivate();
                        readCalendar.unRegisterForUpdates(this);
                    }
                }
                notifyCalendarActivationChange(calendarsToDeactivate.keySet(), false);
            } catch (CalendarOperationException e) {
                logger.e(TAG, "Exception while setting read calendars", e);
            }
        } else {
            logger.e(TAG, "Trying to set read calendars but no permissions for calendar were granted");
        }
    }

    @Override
    public Collection<ICalendar> getReadCalendars() {
        // A live view of the current map; after a later setReadCalendars call, a view held by a
        // caller still shows the old map.
        return this.readCalendars.values();
    }


    @Override
    public void setWriteCalendar(ICalendar writeCalendar) {
        if (permissionsManager.isCalendarMandatoryPermissionsGranted()) {
            try {
                // Only runs when the write calendar really changes, and passing the same calendar
                // again skips both blocks.
                if (this.writeCalendar != null && !this.writeCalendar.equals(writeCalendar)) {
					/* previous calendar needs to be de-activated or set back to read mode */
                    if (this.writeCalendar.getCalendarMode().equals(CalendarMode.READ_WRITE)) {
                        this.writeCalendar.deActivate();
                        this.writeCalendar.activate(CalendarMode.READ);
                    } else {
                        this.writeCalendar.deActivate();
                        this.writeCalendar.unRegisterForUpdates(this);
                    }
                }

                if (writeCalendar != null &&  !writeCalendar.equals(this.writeCalendar)) {
					/* registering to updates changed in write calendar */
                    if (writeCalendar.getCalendarMode().equals(CalendarMode.READ)) {
                        writeCalendar.activate(CalendarMode.READ_WRITE);
                    } else {
                        writeCalendar.activate(CalendarMode.WRITE);
                    }
                    writeCalendar.registerForUpdates(this);
                }

                // null means no write calendar
                if (writeCalendar != null) {
                    logger.d(TAG, "Setting write calendar: " + writeCalendar.getCalendarId());
                }
                // Assigned only if every activation step succeeded; on an exception the field
                // keeps the old calendar, even if that calendar was already deactivated.
                this.writeCalendar = writeCalendar;
            } catch (CalendarOperationException e) {
                logger.e(TAG, "Exception while setting write calendars", e);
            }
        } else {
            logger.e(TAG, "Trying to set write calendars but no permissions for calendar were granted");
        }
    }

    @Override
    public ICalendar getWriteCalendar() {
        return this.writeCalendar;
    }

    @Override
    public CalendarDetails getCalendarDetails(String calendarID) {
        CalendarDetails details = null;
        // Searches all available calendars, not only read ones, and returns null when no id
        // matches.
        for (ICalendar calendar : allAvailableCalendars) {
             if (calendar.getCalendarId().equals(calendarID)) {
                 details = calendar.getCalendarDetails();
                 break;
             }
        }
        return details;
    }


    @Override
    public List<TSOCalendarMeeting> getMeetings(long start, long end) {
        List<TSOCalendarMeeting> instances = new ArrayList<>();
        if (permissionsManager.isCalendarMandatoryPermissionsGranted()) {
            // Copies the read ids so the id-based overload does the per-calendar work.
            List<String> calendarIds = new ArrayList<>();
            for (String calId : readCalendars.keySet()) {
                calendarIds.add(calId);
            }
            instances.addAll(getMeetings(calendarIds, start, end));

            // Sorts the merged result by start time across calendars; Collections.sort is stable,
            // so meetings with equal starts keep the order of the calendars.
            Collections.sort(instances, comparator);
        }
        else {
            logger.d(TAG, "Trying to get meeting instances but no permissions for calendar were granted");
        }
        return instances;
    }

    @Override
    public List<TSOCalendarMeeting> getMeetings(List<String> calendarIds, long start, long end) {
        List<TSOCalendarMeeting> calendarMeetings = new ArrayList<>();
        if (permissionsManager.isCalendarMandatoryPermissionsGranted()) {
            // A null or empty id list yields an empty result, not an error.
            if (calendarIds != null && !calendarIds.isEmpty()) {
                for (String calendarId : calendarIds) {
                    // Only read calendars are queried; an id that is not in the map is logged and
                    // skipped.
                    ICalendar calendar = readCalendars.get(calendarId);
                    if (calendar != null) {
                        try {
                            // A failing calendar is logged and skipped, so the other calendars
                            // still add their meetings and the result can be partial.
                            calendarMeetings.addAll(calendar.getMeetings(start, end));
                        } catch (CalendarOperationException e) {
                            logger.e(TAG, "Exception while getting meetings", e);
                        }
                    } else {
                        logger.d(TAG,
                                "Calendar id " + calendarId + " was not found in readCalendars list. Known ids: " +
                                        readCalendars.keySet());
                    }
                }
            }
        } else {
            logger.d(TAG, "Trying to get meeting instances but no permissions for calendar were granted");
        }
        return calendarMeetings;
    }

    @Override
    public TSOCalendarMeeting getMeetingInstanceById(String meetingId) {
        if (permissionsManager.isCalendarMandatoryPermissionsGranted()) {
            // Returns the first match in the map's iteration order; null when no read calendar has
            // the meeting.
            for (ICalendar calendar : readCalendars.values()) {
                TSOCalendarMeeting meeting = getMeetingInstanceById(calendar.getCalendarId(), meetingId);
                if (meeting != null) {
                    return meeting;
                }
            }
        }
        else {
            logger.d(TAG, "Trying to get meeting instances but no permissions for calendar were granted");
        }
        return null; // not found
    }

    @Override
    public TSOCalendarMeeting getMeetingInstanceById(String calendarId, String meetingId) {
        if (permissionsManager.isCalendarMandatoryPermissionsGranted()) {
            ICalendar calendar = readCalendars.get(calendarId);
            if (calendar != null) {
                try {
                    return calendar.getMeetingInstanceById(meetingId);
                } catch (CalendarOperationException e) {
                    logger.e(TAG, "Exception while getting meetings", e);
                }
            } else {
                logger.e(TAG, "Trying to get meeting instance from a non existing calendarId: " + calendarId);
            }
        } else {
            logger.d(TAG, "Trying to get meeting but no permissions for calendar were granted");
        }
        return null;
    }

    @Override
    public boolean registerForUpdates(ITSOCalendarListener listener) {
        // ArrayList.add always returns true here, duplicates included.
        return listeners.add(listener);
    }

    @Override
    public boolean unRegisterForUpdates(ITSOCalendarListener listener) {
        // Removes only the first occurrence of the listener and returns false if it was not
        // registered.
        return listeners.remove(listener);
    }

    @Override
    public String addMeeting(TSOCalendarMeeting meeting) {
        if (permissionsManager.isCalendarMandatoryPermissionsGranted()) {
            if (writeCalendar != null) {
                try {
                    // Returns whatever id the write calendar returns; null covers a missing
                    // permission, a missing write calendar and a failed add.
                    return writeCalendar.addMeeting(meeting);
                } catch (CalendarOperationException e) {
                    logger.e(TAG, "Exception while adding a meeting to calendar", e);
                }
            } else {
                logger.e(TAG, "Trying to add meeting but no writable calendar was defined");
            }
        } else {
            logger.d(TAG, "Trying to add meeting but no permissions for calendar were granted");
        }
        return null;
    }

    @Override
    public List<String> addMeetings(List<TSOCalendarMeeting> meetings) {
        if (permissionsManager.isCalendarMandatoryPermissionsGranted()) {
            if (writeCalendar != null) {
                try {
                    // On any failure the caller gets an empty list, not null.
                    return writeCalendar.addMeetings(meetings);
                } catch (CalendarOperationException e) {
                    logger.e(TAG, "Exception while adding meetings to calendar", e);
                }
            } else {
                logger.e(TAG, "Trying to add meetings but no writable calendar was defined");
            }
        } else {
            logger.d(TAG, "Trying to add meetings but no permissions for calendar were granted");
        }
        return new ArrayList<>();
    }

    @Override
    public boolean updateMeeting(TSOCalendarMeeting meeting) {
        if (permissionsManager.isCalendarMandatoryPermissionsGranted()) {
            if (writeCalendar != null) {
                try {
                    // The result comes from the write calendar, and false also covers a missing
                    // permission, a missing write calendar and an exception.
                    return writeCalendar.updateMeeting(meeting);
                } catch (CalendarOperationException e) {
                    logger.e(TAG, "Exception while updating a meeting", e);
                }
            } else {
                logger.e(TAG, "Trying to update meeting but no writable calendar was defined");
            }
        } else {
            logger.d(TAG, "Trying to update meeting but no permissions for calendar were granted");
        }
        return false;
    }

    @Override
    public boolean deleteMeeting(String id) {
        if (permissionsManager.isCalendarMandatoryPermissionsGranted()) {
            if (writeCalendar != null) {
                try {
                    // Deletes only from the write calendar, even though meetings are read from
                    // every read calendar.
                    return writeCalendar.deleteMeeting(id);
                } catch (CalendarOperationException e) {
                    logger.e(TAG, "Exception while deleting a meeting", e);
                }
            } else {
                logger.e(TAG, "Trying to delete meeting but no writable calendar was defined");
            }
        } else {
            logger.d(TAG, "Trying to delete meeting but no permissions for calendar were granted");
        }
        return false;
    }

    /**
     * @param ids ids of the meetings to delete
     * @return for each id, whether the meeting was actually deleted
     */
    @Override
    public List<Boolean> deleteMeetings(List<String> ids) {
        if (permissionsManager.isCalendarMandatoryPermissionsGranted()) {
            if (writeCalendar != null) {
                try {
                    return writeCalendar.deleteMeetings(ids);
                } catch (CalendarOperationException e) {
                    logger.e(TAG, "Exception while deleting meetings", e);
                }
            } else {
                logger.e(TAG, "Trying to delete meetings but no writable calendar was defined");
            }
        } else {
            logger.d(TAG, "Trying to delete meetings but no permissions for calendar were granted");
        }
        // The fallback keeps the same size as ids with every entry FALSE, e.g. three ids give
        // [false, false, false]; Arrays.asList is fixed-size, so callers cannot add to it.
        List<Boolean> deleteResult = Arrays.asList(new Boolean[ids.size()]);
        Collections.fill(deleteResult, Boolean.FALSE);
        return deleteResult;
    }

    @Override
    public void updateCalandarId(String oldId, String newId) {
        // Renames every available calendar whose id matches, with no permission check.
        for (ICalendar calendar : allAvailableCalendars) {
            if (calendar.getCalendarId().equals(oldId)) {
                calendar.setCalendarId(newId);
            }
        }
        // Moves the entry to the new key so later lookups by newId find the same calendar object.
        ICalendar oldCal = readCalendars.get(oldId);
        if (oldCal != null) {
            readCalendars.remove(oldId);
            readCalendars.put(newId, oldCal);
        }

    }

    @Override
    public void onCalendarChange(final String calendarID) {
        // Each listener gets its own task, and an exception from one listener is logged without
        // stopping the others.
        if (!listeners.isEmpty()) {
            for (final ITSOCalendarListener listener : listeners) {
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The calendarID passed in by the calendar is forwarded unchanged to
                            // the listener.
                            listener.onCalendarChange(calendarID);
                        } catch (Exception e) {
                            TSOLogger.get().e(TAG, "Runnable Exception:", e);
                        }
                    }
                });
            }
        }
    }

    private class MeetingComparator implements Comparator<TSOCalendarMeeting> {
        @Override
        public int compare(TSOCalendarMeeting lhs, TSOCalendarMeeting rhs) {
            // Orders by the sign of the start difference, e.g. starts 1000 and 4000 give -3000 and
            // so -1, putting the earlier meeting first.
            final long diff = lhs.getStartDate() - rhs.getStartDate();
            return diff < 0 ? -1 : diff > 0 ? 1 : 0;
        }

    }

    /**
     * Submits one task per pair of id and listener, e.g. three ids and two listeners give six
     * tasks, with no fixed order between them.
     */
    private void notifyCalendarActivationChange(Set<String> calendarIds, final boolean isActivated) {
        if (!listeners.isEmpty()) {
            for (final String calendarId : calendarIds) {
                for (final ITSOCalendarListener listener : listeners) {
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onCalendarActivationChange(calendarId, isActivated);
                                // Logged only after the listener returns normally; a listener that
                                // throws is logged as an error instead.
                                TSOLogger
                                        .get()
                                        .d(TAG,
                                                "Notify listerens on calendar activation change for calendar: " + calendarId + " isActivated: " + isActivated);
                            } catch (Exception e) {
                                TSOLogger.get().e(TAG, "Runnable Exception:", e);
                            }
                        }
                    });
                }
            }
        }
    }
}
