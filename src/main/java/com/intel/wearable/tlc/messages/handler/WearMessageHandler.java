/*
 * Answers the watch's messages on the phone. handleMessage dispatches by message type to builders
 * that turn the SDK's timeline, reminders and snooze options into weardata objects, which are
 * serialised with Gson and sent through WearApiClient under the path and key each watch view
 * reads. Other types go to handlers that run a watch action or add a reminder through the SDK's
 * managers. SDK services are resolved from ClassFactory on each use rather than held, so the
 * handler keeps only the context, the client and one Gson. The public sendWearData, sendAsk and
 * clearAsk push the day or an ask to the watch faces.
 */
package com.intel.wearable.tlc.messages.handler;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.gson.Gson;
import com.intel.wearable.platform.timeiq.api.ask.AskState;
import com.intel.wearable.platform.timeiq.api.ask.AskType;
import com.intel.wearable.platform.timeiq.api.ask.IAsk;
import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.calendar.AttendeeMeetingData;
import com.intel.wearable.platform.timeiq.api.events.CalendarEvent;
import com.intel.wearable.platform.timeiq.api.events.EventActionType;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.IEventsEngine;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderEndReason;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderSource;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.notificationReminder.NotificationReminder;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.ISnoozeOptionsProvider;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeOption;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.PlaceSnoozeOption;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeOptionCollection;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.TimeDelaySnoozeOption;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.TimeRangeSnoozeOption;
import com.intel.wearable.platform.timeiq.api.timeline.IEventTask;
import com.intel.wearable.platform.timeiq.api.timeline.IReminderTask;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.api.timeline.ITravelTask;
import com.intel.wearable.platform.timeiq.api.timeline.RoutinePlaceType;
import com.intel.wearable.platform.timeiq.api.timeline.IRoutineTask;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.wear.WearTaskType;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.notification.NotificationsPoster;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;
import com.intel.wearable.tlc.wearapi.WearApiClient;
import com.intel.wearable.tlc.weardata.ConnectionStatus;
import com.intel.wearable.tlc.weardata.SXIStatus;
import com.intel.wearable.tlc.weardata.TaskMot;
import com.intel.wearable.tlc.weardata.TaskAction;
import com.intel.wearable.tlc.weardata.WearAskNotification;
import com.intel.wearable.tlc.weardata.WearBucketData;
import com.intel.wearable.tlc.weardata.WearConstants;
import com.intel.wearable.tlc.weardata.WearData;
import com.intel.wearable.tlc.weardata.WearEventStatus;
import com.intel.wearable.tlc.weardata.WearMessage;
import com.intel.wearable.tlc.weardata.WearTask;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * The phone's answers to the watch: each WearMessage the watch sends is answered with a data item
 * (tlc/weardata objects built from the SDK) on the path and key that the watch listens to, or runs
 * the watch's action or new reminder through the SDK (the day after an action goes with the SDK's
 * next timeline); it also shows the asks received on the watch.
 */
public class WearMessageHandler {

    private static final String LOG_TAG = "WEAR_WearMessageHandler";
    /** The reminder that the watch's trigger options are offered for (a new DO reminder). */
    private static final String NEW_REMINDER_PROTOTYPE = "new reminder";

    /**
     * Used for the content resolver, string resources, the time format, starting activities and
     * sending broadcasts.
     */
    private final Context context;
    private final WearApiClient wearApiClient;
    /**
     * One Gson instance serialises every payload this handler sends.
     */
    private final Gson gson = new Gson();

    /**
     * Takes its context from the platform services registered in ClassFactory, so those services
     * must be registered before this constructor runs.
     */
    public WearMessageHandler() {
        this((Context) ClassFactory.getInstance().resolve(IPlatformServices.class).getContext());
    }

    public WearMessageHandler(Context context) {
        this.context = context;
        // Each handler makes its own WearApiClient on the given context.
        this.wearApiClient = new WearApiClient(context);
    }

    public void handleMessage(WearMessage wearMessage) {
        Log.d(LOG_TAG, "handleMessage: " + wearMessage.getMessageType());
        // Message types not listed here fall to the default case and are only logged.
        switch (wearMessage.getMessageType()) {
            case REQUEST_DATA:
                // A data request is answered with today's timeline as it stands at this moment.
                sendWearData(todaysTimeLine());
                break;
            case AGENDA_DATA:
                // the agenda shows today and tomorrow: tomorrow's tasks follow today's
                WearData agenda = buildWearData(todaysTimeLine());
                // The two days are built separately, so the event status inside the agenda comes
                // from today's tasks only.
                agenda.getWearTasks().addAll(buildWearData(ClassFactory.getInstance().resolve(ITimeLineManager.class).getTomorrowsTimeLine()).getWearTasks());
                wearApiClient.sendData(gson.toJson(agenda), WearConstants.WEAR_WATCH_FACE_AGENDA_DATA_MAP, WearConstants.WEAR_AGENDA_DATA_KEY);
                break;
            case TRIGGER_OPTIONS:
                sendTriggerOptions();
                break;
            case REQUEST_BUCKET_DATA:
                wearApiClient.sendData(gson.toJson(buildBucketData()), WearConstants.WEAR_BUCKET_DATA_PATH, WearConstants.WEAR_BUCKET_DATA_KEY);
                break;
            case REQUEST_BUCKET_DATA_SUMMARY:
                // The summary sends only the count from getBucketSize, as plain text rather than
                // JSON. All four buckets are still built just to count them.
                wearApiClient.sendData(String.valueOf(buildBucketData().getBucketSize()), WearConstants.WEAR_BUCKET_DATA_SUMMARY_PATH, WearConstants.WEAR_BUCKET_DATA_SUM_KEY);
                break;
            case ACTION:
                // the day as it is after the action comes with the timeline that the SDK makes of
                // it (TimelineHandler sends it on)
                handleAction(wearMessage);
                break;
            case ADD:
                handleAdd(wearMessage);
                // The reminder is added first and then the whole of today is resent so the faces
                // show it. The resend happens even when handleAdd returned early without adding
                // anything.
                sendWearData(todaysTimeLine());
                break;
            default:
                // REQUEST_PHONE_CONNECTION_STATUS is answered by the listener service, which knows
                // the login state; audits come on their own path.
                Log.w(LOG_TAG, "handleMessage: not handled here: " + wearMessage.getMessageType());
                break;
        }
    }

    /** The day of the timeline for the watch faces. */
    public void sendWearData(ITimeLine timeLine) {
        // Builds the full day and sends it under the faces' data key. A null timeline still sends
        // a day with no tasks and a NO_EVENT status.
        wearApiClient.sendData(gson.toJson(buildWearData(timeLine)), WearConstants.WEAR_WATCH_FACE_DATA_MAP, WearConstants.WEAR_DATA_KEY);
    }

    private static ITimeLine todaysTimeLine() {
        // Resolved on each call so the latest today's timeline is used.
        return ClassFactory.getInstance().resolve(ITimeLineManager.class).getTodaysTimeLine();
    }

    //////////////////////////////////////// asks ////////////////////////////////////////

    /** An ask received: the watch faces show it (the asker, the asked text, its kind, the asker's picture if any). */
    public void sendAsk(IAsk ask, String kind, String asked) {
        // A missing nickname shows as "Ask" and a missing text as empty. The kind gets "_TASK"
        // appended, for example "CALL" becomes "CALL_TASK", which answerAsk strips again. The
        // contact photo is read on the calling thread.
        WearAskNotification notification = new WearAskNotification(ask.getId(),
                ask.getAskerNickname() != null ? ask.getAskerNickname() : "Ask", asked != null ? asked : "",
                kind + "_TASK", picture(ask.getContact()));
        wearApiClient.sendData(gson.toJson(notification), WearConstants.WEAR_WATCH_FACE_SERVICE_ASK_NOTIFICATION, WearConstants.WEAR_NOTIFICATION_ASK);
    }

    /** The ask was answered (on the phone or on the watch): the faces take it away. */
    public void clearAsk(String askId) {
        // Uses the same path as sendAsk but its own key, WEAR_CLEAR_NOTIFICATION_ASK.
        wearApiClient.sendData(gson.toJson(new WearAskNotification(askId, true)),
                WearConstants.WEAR_WATCH_FACE_SERVICE_ASK_NOTIFICATION, WearConstants.WEAR_CLEAR_NOTIFICATION_ASK);
    }

    /** The photo of the device's contact with the asker's phone number, null if none. */
    private byte[] picture(ContactInfo contact) {
        // Without a preferred phone number there is nothing to look the contact up by.
        if (contact == null || contact.getPreferredPhoneNumber() == null) {
            return null;
        }
        // PhoneLookup matches the number against the device's contacts; encoding keeps characters
        // such as '+' or '#' from breaking the URI path.
        Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(contact.getPreferredPhoneNumber().getFullPhoneNumber()));
        // Try-with-resources closes both the cursor and the photo stream. Any exception, including
        // a SecurityException when contacts may not be read, leaves the ask without a picture.
        try (Cursor cursor = context.getContentResolver().query(lookup, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // Only the first matching contact is used; its id builds the contact URI that the
            // photo is read from.
            Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0));
            try (InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), person)) {
                // openContactPhotoInputStream returns null when the contact has no photo, which
                // gives a null picture.
                return photo == null ? null : IOUtils.toByteArray(photo);
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "picture: " + e);
            return null;
        }
    }

    /** The watch's answer goes as the ask notification's Accept or Decline does (AskNotificationsBroadcastReceiver). */
    private void answerAsk(String askId, WearTaskType type, boolean accept) {
        // Turns the watch's type back into the kind NotificationsPoster uses, for example
        // CALL_TASK becomes "CALL". A null type counts as "DO".
        String kind = type == null ? "DO" : type.name().replace("_TASK", "");
        // Index 0 of the received inbound ask's buttons is taken as Accept and index 1 as Decline,
        // so this relies on the order askButtons returns them in.
        NotificationsPoster.Button button = NotificationsPoster.askButtons(kind, AskState.RECEIVED, AskType.INBOUND).get(accept ? 0 : 1);
        // The broadcast stays inside this app's package and carries the button's action, a type
        // naming the watch notification as the source, and the ask id under ASK_ID_KEY.
        context.sendBroadcast(new Intent(button.action).setPackage(context.getPackageName())
                .setType("midu/" + ActionSourceType.WATCH_NOTIFICATION.name().toLowerCase(Locale.US)).putExtra("ASK_ID_KEY", askId));
    }

    //////////////////////////////////////// the day ////////////////////////////////////////

    /**
     * The day for the watch: today's timeline tasks in their order (reminders, meetings, be-events
     * and the travels to them; the day's start and end and the travels with no route are left out),
     * the work routine apart, and the status of the first task not yet over.
     */
    private WearData buildWearData(ITimeLine timeLine) {
        Vector<WearTask> tasks = new Vector<>();
        List<WearTask> routineTasks = new ArrayList<>();
        if (timeLine != null) {
            // The timeline's own order is kept; toWearTask drops any task the watch cannot place
            // in time.
            for (ITask task : timeLine.getOrderedTasks()) {
                WearTask wearTask = toWearTask(task);
                if (wearTask == null) {
                    continue;
                }
                // The work routine goes to its own list, so it neither shows among the tasks nor
                // becomes the event status.
                if (wearTask.getType() == WearTaskType.WORK_ROUTINE) {
                    routineTasks.add(wearTask);
                } else {
                    tasks.add(wearTask);
                }
            }
        }
        WearData wearData = new WearData();
        wearData.setUpdateTime(System.currentTimeMillis());
        // The status is CONNECTED whenever the phone builds the day.
        wearData.setConnectionStatus(ConnectionStatus.CONNECTED);
        wearData.setWearTasks(tasks);
        wearData.setWearRoutineTasks(routineTasks);
        // Computed from the non-routine tasks, in their timeline order.
        wearData.setWearEventStatus(buildEventStatus(tasks));
        return wearData;
    }

    /**
     * Picks the first task in order that is not a travel and has not ended; an end of 0 counts as
     * not ended. For example, at 10:30 a meeting ending at 10:00 is skipped and a reminder ending
     * at 11:00 becomes the status. When no task qualifies, the status is NO_EVENT.
     */
    private WearEventStatus buildEventStatus(List<WearTask> tasks) {
        WearEventStatus status = new WearEventStatus();
        long now = System.currentTimeMillis();
        for (WearTask task : tasks) {
            if (task.getType() != WearTaskType.TRAVEL_TASK && (task.getEndTime() == 0 || task.getEndTime() > now)) {
                status.setSXIStatus(SXIStatus.NO_EVENT_HAVE_TASK);
                status.setTaskId(task.getId());
                status.setType(task.getType());
                status.setTriggered(task.isTriggered());
                status.setTaskWhen(task.getWhen());
                status.setTaskDescription(task.getTitle());
                status.setAttendees(task.getAttendees());
                // The task's start time is what the status reports as its arrival time.
                status.setArrivalTime(task.getStartTime());
                status.setTaskMot(task.getTaskMot());
                return status;
            }
        }
        status.setSXIStatus(SXIStatus.NO_EVENT);
        return status;
    }

    /** The watch's task for a timeline task; null for the day's start and end, and for a task with no times. */
    private WearTask toWearTask(ITask task) {
        WearTask wearTask = new WearTask();
        // The mode of travel starts as UNKNOWN and only a travel task replaces it.
        wearTask.setTaskMot(TaskMot.UNKNOWN);
        // Times come from the task's interval when it has one. A reminder without one takes its
        // trigger time later, in fillReminderTask.
        if (task.hasTimeInterval()) {
            wearTask.setStartTime(task.getTimeInterval().getStart());
            wearTask.setEndTime(task.getTimeInterval().getEnd());
        }
        // The task's place gives a default location name; events replace it with their own
        // location below.
        TSOPlace place = task.getPlace();
        if (place != null) {
            wearTask.setLocationName(place.getName());
        }
        switch (task.getType()) {
            case REMINDER:
                IReminder reminder = ((IReminderTask) task).getReminder();
                // fillReminderTask fills and returns the same object: id, type, title, triggered
                // state, when text and, if still unset, the time.
                wearTask = fillReminderTask(wearTask, reminder);
                break;
            case CALENDAR:
            case BE:
                IEvent event = ((IEventTask) task).getEvent();
                wearTask.setId(event.getId());
                // Only CALENDAR and BE reach this line, so anything not CALENDAR is a be-event.
                wearTask.setType(task.getType() == com.intel.wearable.platform.timeiq.api.timeline.TaskType.CALENDAR ? WearTaskType.MEETING_TASK : WearTaskType.BE_TASK);
                wearTask.setTitle(event.getSubject());
                if (event.getLocation() != null) {
                    wearTask.setLocationName(event.getLocation().getName());
                }
                if (event instanceof CalendarEvent) {
                    wearTask.setAttendees(attendees((CalendarEvent) event));
                }
                // For events and travels, triggered means the timeline task is active; reminders
                // use their status instead.
                wearTask.setTriggered(task.isActive());
                // For example, a start of 9:00 and an end of 10:00 give "9:00 - 10:00", in the
                // device's 12- or 24-hour format.
                wearTask.setWhen(timeRangeText(wearTask.getStartTime(), wearTask.getEndTime()));
                break;
            case TRAVEL:
                ITravelTask travel = (ITravelTask) task;
                if (!travel.hasValidRoute()) {
                    return null; // no route, so no time to show (such as the travel to the day's end)
                }
                // A travel keeps the timeline task's own id rather than a reminder or event id.
                wearTask.setId(task.getId());
                wearTask.setType(WearTaskType.TRAVEL_TASK);
                wearTask.setTravelStartTime(travel.getTravelStartTime());
                wearTask.setTaskMot(toTaskMot(travel.getMot()));
                ITask destination = travel.getDestinationTask();
                if (destination != null) {
                    // Links the travel to its destination by the id the watch knows that task by.
                    // A routine destination uses the shared work-routine id; any other uses the
                    // reminder's or event's id from targetId.
                    wearTask.setRelatedTravelTaskId(destination instanceof IRoutineTask ? WearTask.WORK_ROUTINE_ID : targetId(destination));
                }
                wearTask.setTriggered(task.isActive());
                // A travel is shown at the time to leave, not at the arrival.
                wearTask.setWhen(timeText(travel.getTravelStartTime()));
                break;
            case ROUTINE:
                IRoutineTask routine = (IRoutineTask) task;
                // Only the work routine is sent; routines at other places are dropped.
                if (routine.getRoutinePlaceType() != RoutinePlaceType.WORK) {
                    return null;
                }
                // Every work routine entry shares WORK_ROUTINE_ID, the same id that travels to a
                // routine point to.
                wearTask.setId(WearTask.WORK_ROUTINE_ID);
                wearTask.setType(WearTaskType.WORK_ROUTINE);
                wearTask.setWhen(timeRangeText(wearTask.getStartTime(), wearTask.getEndTime()));
                break;
            default:
                return null;
        }
        // a task with no times would stand at "now" on the watch
        return wearTask.getStartTime() == 0 && wearTask.getEndTime() == 0 ? null : wearTask;
    }

    /** The id that the watch acts on: the reminder's or the event's, else the task's. */
    private static String targetId(ITask task) {
        // These ids must match those that toWearTask and fillReminderTask give, so a travel's link
        // points at a task the watch has.
        if (task instanceof IReminderTask) {
            return ((IReminderTask) task).getReminder().getId();
        } else if (task instanceof IEventTask) {
            return ((IEventTask) task).getEvent().getId();
        }
        return task.getId();
    }

    /**
     * Shared by the day and the buckets. It sets the reminder's id, type, title, triggered state
     * and trigger text, and its time when none is set yet.
     */
    private WearTask fillReminderTask(WearTask wearTask, IReminder reminder) {
        wearTask.setId(reminder.getId());
        // Reminder types other than CALL and NOTIFY all show as DO tasks.
        switch (reminder.getReminderType()) {
            case CALL:
                wearTask.setType(WearTaskType.CALL_TASK);
                break;
            case NOTIFY:
                wearTask.setType(WearTaskType.NOTIFY_TASK);
                break;
            default:
                wearTask.setType(WearTaskType.DO_TASK);
                break;
        }
        wearTask.setTitle(reminderTitle(reminder));
        // Overdue counts as triggered, so the watch treats both alike.
        wearTask.setTriggered(reminder.getStatus() == ReminderStatus.TRIGGERED || reminder.getStatus() == ReminderStatus.OVERDUE);
        String when = triggerText(reminder.getTrigger());
        wearTask.setWhen(when);
        // The same trigger text serves as both the when and the status.
        wearTask.setStatus(when);
        // This runs only when the timeline gave no start time. Bucket tasks always start from 0,
        // so each carries its trigger time as both start and end, or 0 when the trigger has no
        // time.
        if (wearTask.getStartTime() == 0) {
            long time = triggerTime(reminder.getTrigger());
            wearTask.setStartTime(time);
            wearTask.setEndTime(time);
        }
        return wearTask;
    }

    /**
     * The title is the do text, the notification message, or otherwise the contact's name (as for
     * a call reminder). It is null when none of these applies.
     */
    private static String reminderTitle(IReminder reminder) {
        if (reminder instanceof DoReminder) {
            return ((DoReminder) reminder).getDoAction();
        } else if (reminder instanceof NotificationReminder) {
            return ((NotificationReminder) reminder).getNotificationMessage();
        }
        ContactInfo contact = reminder.getContactInfo();
        return contact != null ? contact.getName() : null;
    }

    /**
     * Joins attendee names with ", ", falling back to the email when there is no name; attendees
     * named A and B give "A, B". Attendees with neither are skipped, and null is returned rather
     * than empty text when no one is left.
     */
    private static String attendees(CalendarEvent event) {
        List<AttendeeMeetingData> attendees = event.getAttendees();
        if (attendees == null || attendees.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (AttendeeMeetingData attendee : attendees) {
            String name = attendee.getAttendeeName() != null ? attendee.getAttendeeName() : attendee.getAttendeeEmail();
            if (name != null) {
                sb.append(sb.length() > 0 ? ", " : "").append(name);
            }
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    private static TaskMot toTaskMot(MotType mot) {
        // A missing mode, or any mode other than car, walk or public transport, shows as UNKNOWN.
        if (mot == null) {
            return TaskMot.UNKNOWN;
        }
        switch (mot) {
            case CAR:
                return TaskMot.DRIVING;
            case WALK:
                return TaskMot.WALKING;
            case PUBLIC_TRANSPORT:
                return TaskMot.PUBLIC_TRANSPORT;
            default:
                return TaskMot.UNKNOWN;
        }
    }

    //////////////////////////////////////// buckets ////////////////////////////////////////

    /**
     * The open reminders in four buckets: overdue (triggered or overdue, not yet done), scheduled
     * (waiting for a time), places (waiting for a place) and sometimes (any other trigger, or
     * none); each by its time, then as added.
     */
    private WearBucketData buildBucketData() {
        Vector<WearTask> overdue = new Vector<>();
        Vector<WearTask> scheduled = new Vector<>();
        Vector<WearTask> sometimes = new Vector<>();
        Vector<WearTask> places = new Vector<>();
        IRemindersManager remindersManager = ClassFactory.getInstance().resolve(IRemindersManager.class);
        // Only reminders still open are fetched. A failed or empty result gives four empty
        // buckets.
        ResultData<Collection<IReminder>> result = remindersManager.getReminders(
                EnumSet.of(ReminderStatus.ACTIVE, ReminderStatus.TRIGGERED, ReminderStatus.OVERDUE));
        List<IReminder> reminders = new ArrayList<>();
        if (result.isSuccess() && result.getData() != null) {
            reminders.addAll(result.getData());
        }
        // Sorting once before splitting keeps every bucket in time order. Reminders with no
        // trigger time sort first at 0, and ties, such as all place reminders, fall back to when
        // each was added.
        Collections.sort(reminders, new Comparator<IReminder>() {
            @Override
            public int compare(IReminder a, IReminder b) {
                int byTime = Long.compare(triggerTime(a.getTrigger()), triggerTime(b.getTrigger()));
                return byTime != 0 ? byTime : Long.compare(a.getAddedTime(), b.getAddedTime());
            }
        });
        for (IReminder reminder : reminders) {
            WearTask task = fillReminderTask(new WearTask(), reminder);
            // The mode is set explicitly, since fillReminderTask does not set it.
            task.setTaskMot(TaskMot.UNKNOWN);
            ITrigger trigger = reminder.getTrigger();
            // Status is checked first, so a triggered or overdue reminder goes to overdue whatever
            // its trigger. Among active reminders a place trigger wins, then any trigger time
            // above 0. The rest, including those with a null trigger, go to sometimes.
            if (reminder.getStatus() != ReminderStatus.ACTIVE) {
                overdue.add(task);
            } else if (trigger != null && trigger.getTriggerType() == TriggerType.PLACE) {
                places.add(task);
            } else if (triggerTime(trigger) > 0) {
                scheduled.add(task);
            } else {
                sometimes.add(task);
            }
        }
        return new WearBucketData(overdue, scheduled, sometimes, places);
    }

    /** The time a trigger waits for, 0 when it waits for no time. */
    private static long triggerTime(ITrigger trigger) {
        // A fixed trigger time is preferred and a time range falls back to its start. Any other
        // trigger, or null, gives 0, since instanceof is false for null.
        if (trigger instanceof TimeTrigger) {
            Long time = ((TimeTrigger) trigger).getTriggerTime();
            if (time != null) {
                return time;
            }
            return ((TimeTrigger) trigger).getTimeRange() != null ? ((TimeTrigger) trigger).getTimeRange().getStart() : 0;
        }
        return 0;
    }

    /** What the reminder waits for, as the watch shows it: a time, or a place's name. */
    private String triggerText(ITrigger trigger) {
        // A place trigger shows the place's name, which is empty when the place is not found. A
        // trigger with a time shows the time of day; otherwise the text is null.
        if (trigger instanceof PlaceTrigger) {
            return placeName(((PlaceTrigger) trigger).getPlaceId());
        }
        long time = triggerTime(trigger);
        return time > 0 ? timeText(time) : null;
    }

    private String timeText(long time) {
        // Only the time of day is formatted, so a time on another day shows without its date.
        return time > 0 ? DateFormat.getTimeFormat(context).format(time) : null;
    }

    private String timeRangeText(long start, long end) {
        // No start gives no text. An end not after the start shows the start alone; for example, a
        // reminder whose start equals its end gives one time.
        if (start <= 0) {
            return null;
        }
        return end > start ? timeText(start) + " - " + timeText(end) : timeText(start);
    }

    //////////////////////////////////////// trigger options and add ////////////////////////////////////////

    /** The snooze options that a new DO reminder has now are the watch's trigger options. */
    private void sendTriggerOptions() {
        ISnoozeOptionsProvider provider = ClassFactory.getInstance().resolve(ISnoozeOptionsProvider.class);
        try {
            // A DO reminder with no trigger and placeholder text is built only to ask which
            // options apply now; it is not added to the reminders.
            DoReminder prototype = new DoReminder.DoReminderBuilder(null, NEW_REMINDER_PROTOTYPE).build();
            ResultData<List<SnoozeOption>> options = provider.getSnoozeOptions(prototype);
            if (options.isSuccess() && options.getData() != null) {
                for (SnoozeOption option : options.getData()) {
                    // Each option gets its label on the phone, in the phone's language, so the
                    // watch can show it as is.
                    option.setDescription(describe(option));
                }
                SnoozeOptionCollection collection = new SnoozeOptionCollection(options.getData());
                // Sent as the collection's map form in JSON. The watch sends a
                // SnoozeOptionCollection back in its ADD message, and handleAdd uses the first
                // option from it.
                wearApiClient.sendData(gson.toJson(collection.objectToMap()), WearConstants.WEAR_WATCH_FACE_TRIGGER_OPTIONS_DATA_MAP, WearConstants.WEAR_TRIGGER_OPTIONS_KEY);
            } else {
                Log.e(LOG_TAG, "sendTriggerOptions: " + options);
            }
        } catch (Exception e) {
            // Any exception from the SDK is logged and the watch gets no options this time.
            Log.e(LOG_TAG, "sendTriggerOptions: failed", e);
        }
    }

    /** The option's label on the watch (the watch tells home and work apart by it). */
    private String describe(SnoozeOption option) {
        switch (option.getType()) {
            case IN_X_MIN:
                return context.getString(R.string.wear_trigger_in_minutes, ((TimeDelaySnoozeOption) option).getDelayMinutes());
            case TIME_RANGE:
                return context.getString(R.string.wear_trigger_time_range,
                        ((TimeRangeSnoozeOption) option).getTimeRange().name().toLowerCase(Locale.US).replace('_', ' '));
            case WHEN_FREE:
                return context.getString(R.string.wear_trigger_when_free);
            case AFTER_MEETING:
                return context.getString(R.string.wear_trigger_after_meeting);
            case FROM_CAR:
                return context.getString(R.string.wear_trigger_from_car);
            case NEXT_DRIVE:
                return context.getString(R.string.wear_trigger_next_drive);
            case WHEN_CHARGING:
                return context.getString(R.string.wear_trigger_when_charging);
            case DEFINE_HOME:
                return context.getString(R.string.wear_trigger_from_home);
            case DEFINE_WORK:
                return context.getString(R.string.wear_trigger_from_work);
            case FROM_PLACE:
                // Place options name their place; a place that is not found leaves an empty name
                // in the label.
                return context.getString(R.string.wear_trigger_from_place, placeName(((PlaceSnoozeOption) option).getPlaceId()));
            case NEXT_TIME_AT_CURRENT_PLACE:
                return context.getString(R.string.wear_trigger_next_time_at, placeName(((PlaceSnoozeOption) option).getPlaceId()));
            case LEAVE_CURRENT_PLACE:
                return context.getString(R.string.wear_trigger_when_leaving, placeName(((PlaceSnoozeOption) option).getPlaceId()));
            default:
                // An option type without a label of its own shows its enum name.
                return option.getType().name();
        }
    }

    private static String placeName(PlaceID placeId) {
        // A failed lookup or a missing place gives an empty string, never null, so labels and
        // trigger text always get a string.
        ResultData<TSOPlace> place = ClassFactory.getInstance().resolve(IPlaceRepo.class).getPlace(placeId);
        return place.isSuccess() && place.getData() != null ? place.getData().getName() : "";
    }

    /** A DO reminder with the watch's text, triggered as the chosen option says. */
    private void handleAdd(WearMessage wearMessage) {
        String text = wearMessage.getAddText();
        SnoozeOptionCollection options = wearMessage.getSnoozeOption();
        // Requires non-blank text and at least one option; only the first option is ever used.
        if (text == null || text.trim().isEmpty() || options == null || options.getSnoozeOptions().isEmpty()) {
            Log.w(LOG_TAG, "handleAdd: no text or no trigger option");
            return;
        }
        try {
            // The trigger is worked out for a trigger-less reminder with the same text. A second
            // reminder built with that trigger is the one actually added.
            DoReminder prototype = new DoReminder.DoReminderBuilder(null, text).build();
            ISnoozeOptionsProvider provider = ClassFactory.getInstance().resolve(ISnoozeOptionsProvider.class);
            ResultData<ITrigger> trigger = provider.getSnoozeTrigger(prototype, options.getSnoozeOptions().get(0));
            if (!trigger.isSuccess() || trigger.getData() == null) {
                Log.e(LOG_TAG, "handleAdd: no trigger for " + options.getSnoozeOptions().get(0) + ": " + trigger);
                return;
            }
            DoReminder reminder = new DoReminder.DoReminderBuilder(trigger.getData(), text)
                    .setReminderSource(ReminderSource.USER)
                    .build();
            // The result of addReminder is only logged, so the watch learns of it only through the
            // resent day.
            Log.d(LOG_TAG, "handleAdd from " + wearMessage.getSource() + ": "
                    + ClassFactory.getInstance().resolve(IRemindersManager.class).addReminder(reminder));
        } catch (Exception e) {
            Log.e(LOG_TAG, "handleAdd: failed", e);
        }
    }

    //////////////////////////////////////// actions ////////////////////////////////////////

    private void handleAction(WearMessage wearMessage) {
        String id = wearMessage.getActionId();
        WearTaskType type = wearMessage.getTaskType();
        // Both the target id and the action are required. The task type may be null, which counts
        // as not an event.
        if (id == null || wearMessage.getAction() == null) {
            Log.w(LOG_TAG, "handleAction: no task or no action");
            return;
        }
        // Only meetings and be-events go to the events engine, for DISMISS and NOT_GOING_DELETE;
        // every other type acts on a reminder with that id.
        boolean isEvent = type == WearTaskType.MEETING_TASK || type == WearTaskType.BE_TASK;
        IRemindersManager remindersManager = ClassFactory.getInstance().resolve(IRemindersManager.class);
        switch (wearMessage.getAction()) {
            case DONE:
                Log.d(LOG_TAG, "DONE " + id + ": " + remindersManager.endReminder(id, ReminderEndReason.DONE));
                break;
            case DISMISS:
                if (isEvent) {
                    Log.d(LOG_TAG, "DISMISS " + id + ": " + eventsEngine().chosenEventAction(id, EventActionType.DISMISS));
                } else {
                    Log.d(LOG_TAG, "DISMISS " + id + ": " + remindersManager.endReminder(id, ReminderEndReason.DISMISS));
                }
                break;
            case NOT_GOING_DELETE:
                if (isEvent) {
                    Log.d(LOG_TAG, "NOT_GOING " + id + ": " + eventsEngine().deleteEvent(id));
                } else {
                    // The watch is recorded as the source of the removal.
                    Log.d(LOG_TAG, "DELETE " + id + ": " + remindersManager.removeReminder(id, ActionSourceType.WATCH.name()));
                }
                break;
            case LATER:
                snooze(id, remindersManager);
                break;
            case CALL:
                call(id, remindersManager);
                break;
            case NAVIGATE:
                navigate(id, eventsEngine());
                break;
            case ASK_ACCEPT:
            case ASK_DECLINE:
                // Accept and decline share one path, told apart by the action; here the id is the
                // ask's id.
                answerAsk(id, type, wearMessage.getAction() == TaskAction.ASK_ACCEPT);
                break;
            default:
                Log.w(LOG_TAG, "handleAction: " + wearMessage.getAction() + " is not run from the watch");
                break;
        }
    }

    private static IEventsEngine eventsEngine() {
        // Resolved on use, so only the actions that need the events engine look it up.
        return ClassFactory.getInstance().resolve(IEventsEngine.class);
    }

    /** Later: the reminder's first snooze option. */
    private void snooze(String id, IRemindersManager remindersManager) {
        ISnoozeOptionsProvider provider = ClassFactory.getInstance().resolve(ISnoozeOptionsProvider.class);
        // LATER asks the SDK for this reminder's options and applies the first one as its new
        // trigger.
        ResultData<List<SnoozeOption>> options = provider.getSnoozeOptionsByReminderId(id);
        ResultData<IReminder> reminder = remindersManager.getReminder(id);
        // Missing options, or a reminder that is not found, leave the reminder unchanged.
        if (!options.isSuccess() || options.getData() == null || options.getData().isEmpty() || reminder.getData() == null) {
            Log.w(LOG_TAG, "LATER " + id + ": no snooze option");
            return;
        }
        ResultData<ITrigger> trigger = provider.getSnoozeTrigger(reminder.getData(), options.getData().get(0));
        // Only a trigger the SDK found is applied.
        if (trigger.isSuccess() && trigger.getData() != null) {
            Log.d(LOG_TAG, "LATER " + id + ": " + remindersManager.snoozeReminderWithTrigger(id, trigger.getData()));
        }
    }

    private void call(String id, IRemindersManager remindersManager) {
        ResultData<IReminder> reminder = remindersManager.getReminder(id);
        ContactInfo contact = reminder.getData() != null ? reminder.getData().getContactInfo() : null;
        if (contact == null || contact.getPreferredPhoneNumber() == null) {
            Log.w(LOG_TAG, "CALL " + id + ": no phone number");
            return;
        }
        // ACTION_DIAL opens the dialler with the number filled in rather than placing the call, so
        // no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact.getPreferredPhoneNumber().getFullPhoneNumber()));
        // NEW_TASK is needed to start an activity from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void navigate(String id, IEventsEngine eventsEngine) {
        ResultData<IEvent> event = eventsEngine.getEvent(id);
        TSOPlace place = event.getData() != null ? event.getData().getLocation() : null;
        if (place == null || place.getCoordinate() == null) {
            Log.w(LOG_TAG, "NAVIGATE " + id + ": no place");
            return;
        }
        // The google.navigation URI asks Google Maps for turn-by-turn directions to the event's
        // latitude and longitude, written as "q=lat,lng".
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q="
                + place.getCoordinate().getLatitude() + "," + place.getCoordinate().getLongitude()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
