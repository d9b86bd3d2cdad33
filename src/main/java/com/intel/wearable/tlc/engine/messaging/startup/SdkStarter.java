/*
 * Connects the SDK's timeline to the home-screen widgets. start() registers this object as the
 * widget's main-action listener and then asks every placed widget to redraw; the widget lifecycle
 * callbacks redraw again on enable, on option change and on restore. getWidgetData() filters
 * today's timeline through getWidgetTasks(), takes the first task that is not done, and pairs its
 * title and time with an action chosen by getActionType(). When the button is pressed,
 * onMainAction() looks the task up again by id in a fresh list, acts on it, and then asks the
 * widgets to redraw.
 */
package com.intel.wearable.tlc.engine.messaging.startup;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderEndReason;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.timeline.IEventTask;
import com.intel.wearable.platform.timeiq.api.timeline.IReminderTask;
import com.intel.wearable.platform.timeiq.api.timeline.IRoutineTask;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.api.timeline.ITravelTask;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.sinc.sxi.TaskStatus;
import com.intel.wearable.tlc.features.widget.data.WidgetActionType;
import com.intel.wearable.tlc.features.widget.data.WidgetData;
import com.intel.wearable.tlc.features.widget.data.WidgetMainActionListener;
import com.intel.wearable.tlc.features.widget.data.WidgetMainActionRegistrar;
import com.intel.wearable.tlc.main.SplashActivity;

import android.net.Uri;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Runs once the SDK is set up for the program: the home-screen widgets, which show nothing
 * before, are asked to update. It also gives the widgets their data (today's tasks from the SDK's
 * timeline) and runs the widget's main button on the task it shows.
 */
public class SdkStarter implements WidgetMainActionListener {

    private static final String TAG = "TLC_SdkStarter";
    /**
     * Provider class named by string; ComponentName(Context, String) takes the package from the
     * context, so the provider has to be a component of this application's package.
     */
    private static final String WIDGET_PROVIDER = "com.intel.wearable.tlc.widget.MiduWidgetProvider";

    public void start() {
        ClassFactory classFactory = ClassFactory.getInstance();
        classFactory.resolve(WidgetMainActionRegistrar.class).setMainActionListener(this);
        updateWidgets();
    }

    private void updateWidgets() {
        ClassFactory classFactory = ClassFactory.getInstance();
        Context context = (Context) classFactory.resolve(IPlatformServices.class).getContext();
        ComponentName provider = new ComponentName(context, WIDGET_PROVIDER);
        // Ids of every widget of this provider that is placed; null and empty both mean no widget,
        // and then no broadcast is sent.
        int[] widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(provider);
        classFactory.resolve(ITSOLogger.class).d(TAG, "start: widgets " + (widgetIds == null ? 0 : widgetIds.length));
        if (widgetIds != null && widgetIds.length > 0) {
            // The explicit component limits the update broadcast to this provider, and the extra
            // carries the ids it must redraw.
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.setComponent(provider);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Each of these three callbacks redraws, so a new, resized or restored widget is filled with
     * current data.
     */
    public void onWidgetEnabled() {
        updateWidgets();
    }

    public void onWidgetOptionsChanged() {
        updateWidgets();
    }

    public void onWidgetRestored() {
        updateWidgets();
    }

    public void onWidgetDeleted() {
        ClassFactory.getInstance().resolve(ITSOLogger.class).d(TAG, "onWidgetDeleted");
    }

    public void onWidgetDisabled() {
        ClassFactory.getInstance().resolve(ITSOLogger.class).d(TAG, "onWidgetDisabled: no widget left");
    }

    /** Today's tasks that the widget lists: reminders, events and routines, in the timeline's order. */
    public List<ITask> getWidgetTasks() {
        // A fresh list on each call; a missing timeline or task list gives an empty list, never
        // null.
        List<ITask> tasks = new ArrayList<>();
        ITimeLine timeLine = ClassFactory.getInstance().resolve(ITimeLineManager.class).getTodaysTimeLine();
        if (timeLine != null && timeLine.getOrderedTasks() != null) {
            for (ITask task : timeLine.getOrderedTasks()) {
                TaskType type = task.getType();
                // Only these four types are kept, and every other task type is skipped; the
                // timeline's order is preserved.
                if (type == TaskType.REMINDER || type == TaskType.BE || type == TaskType.CALENDAR || type == TaskType.ROUTINE) {
                    tasks.add(task);
                }
            }
        }
        return tasks;
    }

    public String getTaskTitle(ITask task) {
        // First match wins. A do reminder shows its do action. Other reminders show their note if
        // it is not empty, else the contact's name, else the reminder type's name. An event shows
        // its subject, else its location's name, else an empty string. Any other task shows its
        // place's name, else its type's name. For example, a call reminder with an empty note and
        // a contact gives the contact's name.
        if (task instanceof IReminderTask) {
            IReminder reminder = ((IReminderTask) task).getReminder();
            if (reminder instanceof DoReminder) {
                return ((DoReminder) reminder).getDoAction();
            }
            if (reminder.getNote() != null && !reminder.getNote().isEmpty()) {
                return reminder.getNote();
            }
            return reminder.getContactInfo() != null ? reminder.getContactInfo().getName() : reminder.getReminderType().name();
        } else if (task instanceof IEventTask) {
            IEvent event = ((IEventTask) task).getEvent();
            return event.getSubject() != null ? event.getSubject() : event.getLocation() != null ? event.getLocation().getName() : "";
        }
        TSOPlace place = task.getPlace();
        return place != null && place.getName() != null ? place.getName() : task.getType().name();
    }

    public String getTaskTime(Context context, ITask task) {
        // Only the start of the interval is shown, formatted by DateFormat.getTimeFormat in the
        // device's 12- or 24-hour setting. A task without an interval gives an empty string, which
        // getWidgetData then leaves out.
        return task.hasTimeInterval() ? DateFormat.getTimeFormat(context).format(task.getTimeInterval().getStart()) : "";
    }

    /** The first task of the day that is not over: its title and time, and its main action. */
    public WidgetData getWidgetData() {
        Context context = (Context) ClassFactory.getInstance().resolve(IPlatformServices.class).getContext();
        ITimeLine timeLine = ClassFactory.getInstance().resolve(ITimeLineManager.class).getTodaysTimeLine();
        for (ITask task : getWidgetTasks()) {
            // Done tasks are skipped, so for tasks A (done), B and C the widget shows B.
            if (task.getStatus() == TaskStatus.EVENT_DONE) {
                continue;
            }
            List<String> texts = new ArrayList<>();
            // The title is always first; the time is added as a second text only when there is
            // one.
            texts.add(getTaskTitle(task));
            String time = getTaskTime(context, task);
            if (!time.isEmpty()) {
                texts.add(time);
            }
            return new WidgetData(texts, getActionType(timeLine, task), task.getId());
        }
        // No task left: an empty text list with a null action and a null id. If these come back to
        // onMainAction, no task matches and the program opens.
        return new WidgetData(new ArrayList<String>(), null, null);
    }

    private WidgetActionType getActionType(ITimeLine timeLine, ITask task) {
        if (task instanceof IReminderTask) {
            // Reminders map by type: DO gives done, CALL gives call, and any other reminder type
            // gets no action (null).
            ReminderType reminderType = ((IReminderTask) task).getReminderType();
            return reminderType == ReminderType.DO ? WidgetActionType.DO_REMINDER_DONE
                    : reminderType == ReminderType.CALL ? WidgetActionType.CALL_REMINDER_CALL : null;
        }
        boolean routine = task instanceof IRoutineTask;
        // An event without a place gets the add-location action; routines skip this check and
        // always get a travel action.
        if (!routine && task.getPlace() == null) {
            return WidgetActionType.EVENT_ADD_LOCATION;
        }
        // Car is the default when the timeline has no travel task for this task. Otherwise the
        // mode is taken from the first travel task the set's iterator yields.
        MotType mot = MotType.CAR;
        Set<ITravelTask> travels = timeLine.getTravelTasks(task);
        if (travels != null && !travels.isEmpty()) {
            mot = travels.iterator().next().getMot();
        }
        // Any mode other than walk and public transport falls to car. For example, a routine
        // reached on foot gives ROUTINE_GO_WALK_NOW, and an event travelled by car gives
        // EVENT_GO_CAR_NOW.
        if (mot == MotType.WALK) {
            return routine ? WidgetActionType.ROUTINE_GO_WALK_NOW : WidgetActionType.EVENT_WALK_NOW;
        } else if (mot == MotType.PUBLIC_TRANSPORT) {
            return routine ? WidgetActionType.ROUTINE_GO_PUBLIC_TRANSPORT_NOW : WidgetActionType.EVENT_GO_PUBLIC_TRANSPORT_NOW;
        }
        return routine ? WidgetActionType.ROUTINE_GO_CAR_NOW : WidgetActionType.EVENT_GO_CAR_NOW;
    }

    /** The widget's main button: a do reminder is done, a call reminder dials, a place opens the way there, else the program opens. */
    @Override
    public void onMainAction(WidgetActionType actionType, String taskId) {
        ClassFactory classFactory = ClassFactory.getInstance();
        Context context = (Context) classFactory.resolve(IPlatformServices.class).getContext();
        classFactory.resolve(ITSOLogger.class).d(TAG, "onMainAction: " + actionType + " " + taskId);
        ITask task = null;
        // The loop does not stop at a match, so if ids repeat the last match wins. A task no
        // longer in today's list leaves task null.
        for (ITask each : getWidgetTasks()) {
            if (each.getId().equals(taskId)) {
                task = each;
            }
        }
        Intent intent = null;
        // The reminder is ended with reason DONE, and intent stays null, so no activity is
        // started.
        if (actionType == WidgetActionType.DO_REMINDER_DONE && task instanceof IReminderTask) {
            classFactory.resolve(IRemindersManager.class).endReminder(((IReminderTask) task).getReminder().getId(), ReminderEndReason.DONE);
        } else if (actionType == WidgetActionType.CALL_REMINDER_CALL && task instanceof IReminderTask
                && ((IReminderTask) task).getReminder().getContactInfo() != null
                && ((IReminderTask) task).getReminder().getContactInfo().getPreferredPhoneNumber() != null) {
            // Reached only for a reminder with a contact and a preferred phone number. ACTION_DIAL
            // opens the dialer with the number filled in but does not place the call.
            String number = ((IReminderTask) task).getReminder().getContactInfo().getPreferredPhoneNumber().getFullPhoneNumber();
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        } else if (actionType != WidgetActionType.EVENT_ADD_LOCATION && task != null && task.getPlace() != null
                && task.getPlace().getCoordinate() != null) {
            // For example, latitude 32.1 and longitude 34.8 give geo:32.1,34.8, which a map
            // application can show.
            TSOCoordinate coordinate = task.getPlace().getCoordinate();
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + coordinate.getLatitude() + "," + coordinate.getLongitude()));
        } else {
            // Whatever no branch above takes, such as add-location or a task no longer found,
            // opens SplashActivity.
            intent = new Intent(context, SplashActivity.class);
        }
        if (intent != null) {
            // NEW_TASK lets startActivity work from a context that is not an activity, which
            // Android otherwise refuses.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // Redrawn after every press, so the widget reflects the change, for example a reminder
        // that has just been ended.
        updateWidgets();
    }
}
