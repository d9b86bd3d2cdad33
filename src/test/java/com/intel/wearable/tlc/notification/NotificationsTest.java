package com.intel.wearable.tlc.notification;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import com.intel.wearable.cloudsdk.core.a_2;
import com.intel.wearable.platform.timeiq.api.TimeIQApi;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.ErrorStateMsg;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.ErrorStateType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.intentextraction.IntentExtractedReminder;
import com.intel.wearable.platform.timeiq.api.intentextraction.IntentExtractedReminderStatus;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.events.TSOEventTriggeredMsg;
import com.intel.wearable.platform.timeiq.api.events.TriggeredEventType;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.IMMessageDirection;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeOption;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.tlc.LoginManager;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.TLCApplication;
import com.intel.wearable.tlc.TLCController;
import com.intel.wearable.tlc.engine.messaging.MessageDispatcher;
import com.intel.wearable.tlc.main.TlcBgService;
import com.intel.wearable.tlc.notification.snooze.SnoozeOptionsActivity;
import com.intel.wearable.tlc.tlc_logic.controllers.ask.AskActionController;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;
import com.intel.wearable.tlc.tlc_logic.share.content.ShareType;
import com.intel.wearable.tlc.tlc_logic.share.content.TextShareContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import cloudserver.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * (The SDK starts once per process and keeps its statics: each test has a sandbox of its own.)
 * The notifications from the program's start with the SDK up: the user signs in, the background
 * service starts the SDK and registers the notifications; the SDK's messages post them and their
 * buttons come back to the receivers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TLCApplication.class, instrumentedPackages = "cloudserver")
public class NotificationsTest {

    private CloudServer server;
    private TLCApplication app;
    private TimeIQApi api;

    @Before
    public void setUp() throws Exception {
        server = new CloudServer(0, new Properties()).start();
        app = (TLCApplication) RuntimeEnvironment.getApplication();
        if (app.getApplicationInfo().processName == null) {
            app.getApplicationInfo().processName = app.getPackageName();
        }
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.READ_CALENDAR,
                android.Manifest.permission.WRITE_CALENDAR, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        app.getSharedPreferences(TLCController.SERVER_PREFS, Context.MODE_PRIVATE).edit()
                .putString(TLCController.SERVER_URL_KEY, server.getHost()).commit();
        assertEquals(LoginManager.LoginResult.SUCCESS, app.getTlcController().login(new a_2("dana", "example.com", true)));
        Robolectric.buildService(TlcBgService.class).create().startCommand(0, 1);
        api = app.getTimeIQApi();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void aTimeReminderFiresDoneEndsItAndSnoozeOpensTheOptions() throws Exception {
        long at = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(2);
        DoReminder reminder = new DoReminder.DoReminderBuilder(new TimeTrigger.TimeTriggerBuilder(at).build(), "buy milk").build();
        assertTrue(api.getRemindersManager().addReminder(reminder).isSuccess());
        Thread.sleep(2500);
        ringAlarms();

        Notification notification = await(reminder.getId(), NotificationsPoster.REMINDER_NOTIFICATION_ID);
        assertEquals("buy milk", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Snooze", notification.actions[1].title.toString());

        // snooze: the snooze options open on the reminder
        notification.actions[1].actionIntent.send();
        Intent started = awaitStarted(i -> i.getComponent() != null && i.getComponent().getClassName().equals(SnoozeOptionsActivity.class.getName()));
        assertEquals(reminder.getId(), ((IReminder) started.getSerializableExtra("INPUT_REMINDER")).getId());

        // the SDK's options in its order, "More" last; picking one snoozes the reminder to it
        Robolectric.buildActivity(SnoozeOptionsActivity.class, started).setup();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<SnoozeOption> options = api.getSnoozeOptionsProvider().getSnoozeOptions(reminder).getData();
        assertEquals(options.size() + 1, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.snooze_option_more), list.getAdapter().getItem(options.size()));
        shadowOf(list).performItemClick(0);
        long end = System.currentTimeMillis() + 5000;
        while (api.getRemindersManager().getReminder(reminder.getId()).getData().getStatus() == ReminderStatus.TRIGGERED && System.currentTimeMillis() < end) {
            idle();
        }
        IReminder snoozed = api.getRemindersManager().getReminder(reminder.getId()).getData();
        assertEquals(ReminderStatus.ACTIVE, snoozed.getStatus());
        assertNotEquals(reminder.getTrigger().getId(), snoozed.getTrigger().getId());

        // done: the reminder ends and its notification goes
        notification.actions[0].actionIntent.send();
        end = System.currentTimeMillis() + 5000;
        while (api.getRemindersManager().getReminder(reminder.getId()).getData().getStatus() != ReminderStatus.DONE && System.currentTimeMillis() < end) {
            idle();
        }
        assertEquals(ReminderStatus.DONE, api.getRemindersManager().getReminder(reminder.getId()).getData().getStatus());
        assertEquals(null, find(reminder.getId(), NotificationsPoster.REMINDER_NOTIFICATION_ID));
    }

    /**
     * The SDK's messages, one SDK start (a sandbox of its own for each job breaks the native runtime
     * of later tests in the process): each job in its own step.
     */
    @Test
    @Config(instrumentedPackages = {"cloudserver", "notif.sandbox.messages"})
    public void theSdksMessagesPostNotificationsWhoseActionsWork() throws Exception {
        aTimeReminderFiresDoneEndsItAndSnoozeOpensTheOptions();
        noLocationOpensTheLocationSettings();
        aReminderFoundInATextIsOfferedAndMade();
        aCloudMessageShowsInItsScreen();
        anEventsTimeToLeaveGoesNowOrIsDeleted();
        aSharedTextBecomesATask();
    }

    private void noLocationOpensTheLocationSettings() throws Exception {
        dispatch(MessageType.ERROR_STATE_CHANGE, new ErrorStateMsg(ErrorStateType.NO_LOCATION_USER_INITIATED, true));
        String tag = "ErrorNotificationsBroadcastReceiver.ACTION_NO_LOCATION_USER_INITIATED";
        Notification notification = await(tag, NotificationsPoster.ERROR_NOTIFICATION_ID);

        notification.contentIntent.send();
        awaitStarted(i -> Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(i.getAction()));
        assertEquals(null, find(tag, NotificationsPoster.ERROR_NOTIFICATION_ID));
    }

    private void aReminderFoundInATextIsOfferedAndMade() throws Exception {
        DoReminder offered = new DoReminder.DoReminderBuilder(new TimeTrigger.TimeTriggerBuilder(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(3)).build(), "bring the keys").build();
        dispatch(MessageType.INTENT_EXTRACTED, new IntentExtractedReminder(IntentExtractedReminderStatus.SUCCESS, offered, IMMessageDirection.INCOMING, null));
        Notification notification = await(offered.getId(), NotificationsPoster.INTENT_EXTRACTION_NOTIFICATION_ID);
        assertEquals("Add", notification.actions[0].title.toString());

        notification.actions[0].actionIntent.send();
        long end = System.currentTimeMillis() + 5000;
        while (find(offered.getId(), NotificationsPoster.INTENT_EXTRACTION_NOTIFICATION_ID) != null && System.currentTimeMillis() < end) {
            idle();
        }
        assertEquals("bring the keys", ((DoReminder) api.getRemindersManager().getReminder(offered.getId()).getData()).getDoAction());
        assertEquals(null, find(offered.getId(), NotificationsPoster.INTENT_EXTRACTION_NOTIFICATION_ID));
    }

    private void aCloudMessageShowsInItsScreen() throws Exception {
        dispatch(MessageType.CLOUD_MESSAGE, "Your places are synced");
        Notification notification = await("CLOUD_MESSAGE_" + Integer.toHexString("Your places are synced".hashCode()), NotificationsPoster.CLOUD_MESSAGE_NOTIFICATION_ID);
        notification.contentIntent.send();
        Intent open = awaitStarted(i -> i.getComponent() != null && i.getComponent().getClassName().equals(CloudSyncMessageActivity.class.getName()));

        Robolectric.buildActivity(CloudSyncMessageActivity.class, open).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your places are synced", shadowOf(dialog).getMessage().toString());
        assertEquals(null, find("CLOUD_MESSAGE_" + Integer.toHexString("Your places are synced".hashCode()), NotificationsPoster.CLOUD_MESSAGE_NOTIFICATION_ID));
    }

    private void anEventsTimeToLeaveGoesNowOrIsDeleted() throws Exception {
        BeEvent visit = new BeEvent.BeEventBuilder(new TSOPlace("Gym", "12 Herzl St", new TSOCoordinate(32.1650, 34.8440)),
                System.currentTimeMillis() + TimeUnit.HOURS.toMillis(2)).subject("Gym").id("visit-1").preferredTransportType(TransportType.WALK).build();
        com.intel.wearable.platform.timeiq.api.common.result.Result added = api.getEventsEngine().addEvent(visit);
        assertTrue(added.getMessage(), added.isSuccess());
        TSOEventTriggeredMsg triggered = new TSOEventTriggeredMsg();
        triggered.setEvent(visit);
        triggered.setEventTriggerType(TriggeredEventType.TTL_FOR_EVENT);
        dispatch(MessageType.ON_EVENT_TRIGGERED, triggered);
        Notification notification = await(visit.getId(), NotificationsPoster.EVENT_NOTIFICATION_ID);
        assertEquals("Go now", notification.actions[0].title.toString());
        assertEquals("Delete", notification.actions[1].title.toString());

        notification.actions[1].actionIntent.send();
        long end = System.currentTimeMillis() + 5000;
        while (find(visit.getId(), NotificationsPoster.EVENT_NOTIFICATION_ID) != null && System.currentTimeMillis() < end) {
            idle();
        }
        assertTrue(!api.getEventsEngine().getEvent(visit.getId()).isSuccess());
        assertEquals(null, find(visit.getId(), NotificationsPoster.EVENT_NOTIFICATION_ID));
    }

    private void aSharedTextBecomesATask() {
        AskActionController controller = ClassFactory.getInstance().resolve(AskActionController.class);
        assertTrue(controller.performAction(new TextShareContent(ShareType.TEXT, "water plants"), ActionSourceType.SHARE_MIDU, true).isSuccess());
        boolean found = false;
        for (IReminder made : api.getRemindersManager().getReminders(java.util.EnumSet.allOf(ReminderStatus.class)).getData()) {
            found |= made instanceof DoReminder && "water plants".equals(((DoReminder) made).getDoAction());
        }
        assertTrue(found);
    }

    private static void dispatch(MessageType type, Object data) {
        ClassFactory.getInstance().resolve(MessageDispatcher.class).dispatch(new MessageImpl<>(type, data));
    }

    private void ringAlarms() throws PendingIntent.CanceledException {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // the SDK's alarm receiver checks which of its alarms are due
            if (alarm.operation != null) {
                alarm.operation.send();
            }
        }
        idle();
    }

    private Notification await(String tag, int id) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        Notification notification;
        while ((notification = find(tag, id)) == null && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        assertNotNull("no notification " + tag, notification);
        return notification;
    }

    private Notification find(String tag, int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(tag, id);
    }

    /** The next screen started that the filter takes (the program's start opens others). */
    private Intent awaitStarted(java.util.function.Predicate<Intent> filter) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) {
                idle();
                Thread.sleep(50);
            } else if (filter.test(intent)) {
                return intent;
            }
        }
        throw new AssertionError("not started");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
