/*
 * Exercises the program's notifications end to end under Robolectric, with a live SDK behind them.
 * setUp starts a local cloud server, grants permissions, turns on both location providers,
 * registers content providers for the calendar and the SMS store, points the server preferences at
 * that server, signs in and starts the background service; only then is the SDK's API taken. The
 * single test runs the scenario methods in a fixed order because they share that one SDK start and
 * everything it holds: reminders, places, alarms, provider states and the queue of started
 * activities. Each scenario posts notifications through SDK messages, alarms, broadcasts, texts or
 * pushes, then fires their pending intents and checks the outcome. The helpers await, awaitStarted
 * and idle poll the shadow notification manager and the main looper against wall-clock deadlines.
 */
package com.intel.wearable.tlc.notification;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.widget.ListView;

import com.intel.wearable.cloudsdk.core.a_2;
import com.intel.wearable.platform.timeiq.api.TimeIQApi;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.platform.android.FakeDeviceProvider;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.events.TSOEventTriggeredMsg;
import com.intel.wearable.platform.timeiq.api.events.TriggeredEventType;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeOption;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.api.ask.AskState;
import com.intel.wearable.platform.timeiq.api.ask.AskType;
import com.intel.wearable.platform.timeiq.api.ask.IAsk;
import com.intel.wearable.platform.timeiq.api.ask.IAskManager;
import com.intel.wearable.platform.timeiq.api.ask.IAskReminder;
import com.intel.wearable.platform.timeiq.ask.Ask;
import com.intel.wearable.platform.timeiq.ask.AskStatusMessage;
import com.intel.wearable.tlc.LoginManager;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.TLCApplication;
import com.intel.wearable.tlc.TLCController;
import com.intel.wearable.tlc.engine.messaging.MessageDispatcher;
import com.intel.wearable.tlc.main.TlcBgService;
import com.intel.wearable.tlc.notification.snooze.SnoozeOptionsActivity;
import com.intel.wearable.tlc.tlc_logic.controllers.ask.AskActionController;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;
import com.intel.wearable.tlc.tlc_logic.share.content.LocationShareContent;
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

import java.security.Security;
import java.time.Duration;
import java.util.List;

import java.util.Properties;
import java.util.concurrent.TimeUnit;

import cloudserver.CloudServer;
import keystore.AndroidKeyStoreProvider;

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

    /**
     * Started fresh in every setUp and stopped in tearDown; its host is written into the server
     * preferences before sign-in, so the program's cloud calls reach it.
     */
    private CloudServer server;
    private TLCApplication app;
    /**
     * Taken only after the service has started, because the scenarios expect the SDK behind it to
     * be running.
     */
    private TimeIQApi api;

    @Before
    public void setUp() throws Exception {
        server = new CloudServer(0, new Properties()).start();
        // Installed before anything in the program starts. java.security.Security holds providers
        // for the whole process, so tearDown removes this one by NAME before the next test
        // installs it again.
        AndroidKeyStoreProvider.install();
        app = (TLCApplication) RuntimeEnvironment.getApplication();
        // Robolectric can leave the process name null; setting it to the package name means
        // anything that reads it sees the main process instead of null.
        if (app.getApplicationInfo().processName == null) {
            app.getApplicationInfo().processName = app.getPackageName();
        }
        // Grants every permission the manifest requests, read through GET_PERMISSIONS; the next
        // call adds the contacts, calendar and location ones explicitly, so the SDK's checks for
        // them pass either way.
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.READ_CALENDAR,
                android.Manifest.permission.WRITE_CALENDAR, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        // the device's location, fully on
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Both providers start enabled. The location step then switches GPS off first and
            // network second, and expects a different notification for each change.
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(provider, true);
        }
        // the device's calendar, which the SDK lists at its start
        Robolectric.setupContentProvider(FakeDeviceProvider.class, CalendarContract.AUTHORITY);
        // and its SMS store, which the SDK watches for texts
        Robolectric.setupContentProvider(FakeDeviceProvider.class, "sms");
        // The one calendar row. It makes getAvailableCalendars return an entry at index 0, and the
        // meeting inserted later names CALENDAR_ID 1, which relies on this row being given that
        // id.
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "dana@example.com");
        calendar.put(CalendarContract.Calendars.OWNER_ACCOUNT, "dana@example.com");
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Work");
        app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);
        // commit() writes synchronously, so the URL is stored before login on the next lines reads
        // the server settings.
        app.getSharedPreferences(TLCController.SERVER_PREFS, Context.MODE_PRIVATE).edit()
                .putString(TLCController.SERVER_URL_KEY, server.getHost()).commit();
        // Order matters: sign-in must succeed, then the service runs onCreate and onStartCommand,
        // and only after that is getTimeIQApi read.
        assertEquals(LoginManager.LoginResult.SUCCESS, app.getTlcController().login(new a_2("dana", "example.com", true)));
        Robolectric.buildService(TlcBgService.class).create().startCommand(0, 1);
        api = app.getTimeIQApi();
    }

    @After
    public void tearDown() {
        // Undoes the process-wide provider install from setUp; the server is stopped after it.
        Security.removeProvider(AndroidKeyStoreProvider.NAME);
        server.stop();
    }

    /**
     * Schedules a time reminder and lets real time pass it. Robolectric's AlarmManager only
     * records alarms, so the alarms are then sent by hand. The reminder's notification, tagged
     * with the reminder id, is tested twice from the same Notification object: Snooze through the
     * options screen, then Done.
     */
    private void aTimeReminderFiresDoneEndsItAndSnoozeOpensTheOptions() throws Exception {
        // Two seconds ahead; the 2500 ms sleep below leaves half a second of margin, so the
        // trigger time has passed when the alarms are sent.
        long at = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(2);
        DoReminder reminder = new DoReminder.DoReminderBuilder(new TimeTrigger.TimeTriggerBuilder(at).build(), "buy milk").build();
        assertTrue(api.getRemindersManager().addReminder(reminder).isSuccess());
        Thread.sleep(2500);
        ringAlarms();

        // Notifications are keyed by tag plus id: here the tag is the reminder's id and the id is
        // the poster's reminder constant.
        Notification notification = await(reminder.getId(), NotificationsPoster.REMINDER_NOTIFICATION_ID);
        assertEquals("buy milk", notification.extras.getString(Notification.EXTRA_TEXT));
        // actions[0] is Done and actions[1] is Snooze; the steps below index the array in that
        // order.
        assertEquals("Snooze", notification.actions[1].title.toString());

        // snooze: the snooze options open on the reminder
        notification.actions[1].actionIntent.send();
        // awaitStarted drops any screens queued by the program's start until it reaches the snooze
        // options.
        Intent started = awaitStarted(i -> i.getComponent() != null && i.getComponent().getClassName().equals(SnoozeOptionsActivity.class.getName()));
        // The screen gets the whole reminder as a serializable extra under INPUT_REMINDER; only
        // ids are compared.
        assertEquals(reminder.getId(), ((IReminder) started.getSerializableExtra("INPUT_REMINDER")).getId());

        // the SDK's options in its order, "More" last; picking one snoozes the reminder to it
        Robolectric.buildActivity(SnoozeOptionsActivity.class, started).setup();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<SnoozeOption> options = api.getSnoozeOptionsProvider().getSnoozeOptions(reminder).getData();
        // The list holds the SDK's options plus one last entry. For example, with four SDK options
        // the adapter counts five, and index 4 is the "More" string.
        assertEquals(options.size() + 1, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.snooze_option_more), list.getAdapter().getItem(options.size()));
        // Index 0 is the SDK's first option.
        shadowOf(list).performItemClick(0);
        // Polls for up to five seconds while the reminder is still TRIGGERED, idling the main
        // looper so the work the snooze posted gets to run.
        long end = System.currentTimeMillis() + 5000;
        while (api.getRemindersManager().getReminder(reminder.getId()).getData().getStatus() == ReminderStatus.TRIGGERED && System.currentTimeMillis() < end) {
            idle();
        }
        IReminder snoozed = api.getRemindersManager().getReminder(reminder.getId()).getData();
        assertEquals(ReminderStatus.ACTIVE, snoozed.getStatus());
        // A snooze gives the reminder a new trigger, so the stored trigger id differs from the one
        // on the original reminder object.
        assertNotEquals(reminder.getTrigger().getId(), snoozed.getTrigger().getId());

        // done: the reminder ends and its notification goes
        notification.actions[0].actionIntent.send();
        end = System.currentTimeMillis() + 5000;
        // Done is sent on the notification captured before the snooze and must move the now ACTIVE
        // reminder to DONE; the poll stops at DONE or after five seconds.
        while (api.getRemindersManager().getReminder(reminder.getId()).getData().getStatus() != ReminderStatus.DONE && System.currentTimeMillis() < end) {
            idle();
        }
        assertEquals(ReminderStatus.DONE, api.getRemindersManager().getReminder(reminder.getId()).getData().getStatus());
        // A null result means the shadow manager no longer holds anything under this tag and id.
        assertEquals(null, find(reminder.getId(), NotificationsPoster.REMINDER_NOTIFICATION_ID));
    }

    /**
     * The SDK's messages, one SDK start (a sandbox of its own for each job breaks the native runtime
     * of later tests in the process): each job in its own step.
     */
    @Test
    @Config(instrumentedPackages = {"cloudserver", "notif.sandbox.messages"})
    public void theSdksMessagesPostNotificationsWhoseActionsWork() throws Exception {
        // The steps share state in this order. The alarm step leaves its reminder done, the
        // location step leaves both providers off for every later step, and each later
        // awaitStarted skips screens still queued from earlier steps.
        aTimeReminderFiresDoneEndsItAndSnoozeOpensTheOptions();
        locationTurnedOffOpensTheLocationSettings();
        aReminderFoundInATextIsOfferedAndMade();
        aCloudMessageFromThePushShowsInItsScreen();
        aPlaceTheCloudRenamesTakesTheName();
        anEventsTimeToLeaveGoesNowOrIsDeleted();
        aMeetingsTimeToLeaveNotGoingTellsTheParticipantsAndRemovesIt();
        aSharedTextBecomesATask();
        anAskIsAcceptedOrDeclinedAndTheAskerIsTold();
    }

    /**
     * A second user asks the program's user through the cloud's push, acting on the cloud stand-in as its own
     * SDK would (one SDK runs in a process): it registers its phone and key and pushes two asks to the user's
     * registered phone. The program shows each; Accept and Decline (each its own path in the SDK) reach the
     * asker as status messages, fetched and decrypted with the asker's key.
     */
    private void anAskIsAcceptedOrDeclinedAndTheAskerIsTold() throws Exception {
        // ask(...) returns the IAskReminder for each ask sent; pushArrives is called only after
        // both asks are made, so one push covers both.
        Asker asker = new Asker(server);
        ClassFactory cf = ClassFactory.getInstance();
        List<IAskReminder> asks = List.of(asker.ask("bring the charger"), asker.ask("call the plumber"));
        Asker.pushArrives(app);

        // Keyed by each inbound ask's getPeerId, while the lookups below use the asker's own ask
        // ids; this holds only if an inbound ask's peer id equals the id of the ask that was sent.
        java.util.Map<String, Notification> shown = new java.util.HashMap<>();
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds until both notifications are posted. The 50 ms sleep gives
        // background threads time to fetch the asks, and the idle runs whatever they post.
        while (shown.size() < 2 && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
            // All states are listed, so an ask whose state has already moved past NEW is still
            // found.
            for (IAsk inbound : cf.resolve(IAskManager.class).getAsks(AskType.INBOUND, java.util.EnumSet.allOf(AskState.class)).getData()) {
                if (find(inbound.getId(), NotificationsPoster.ASK_NOTIFICATION_ID) != null) {
                    shown.put(((Ask) inbound).getPeerId(), find(inbound.getId(), NotificationsPoster.ASK_NOTIFICATION_ID));
                }
            }
        }
        assertEquals(2, shown.size());
        // the program's listeners take the SDK's news of the answers in turn, the notifications' first
        List<AskState> answered = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Registered before either action is sent, so no status is missed. An ASK_STATUS message
        // adds its state and any other message adds NEW, so only ACCEPTED and DECLINED entries
        // show that answers went through. The list is copy-on-write because listeners and this
        // thread may touch it at the same time.
        cf.resolve(MessageDispatcher.class).register(m -> answered.add(m.getType() == MessageType.ASK_STATUS ? ((AskStatusMessage) m.getData()).getState() : AskState.NEW));
        assertEquals("Eve asks you: bring the charger", shown.get(asks.get(0).getId()).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Accept", shown.get(asks.get(0).getId()).actions[0].title.toString());
        // The first ask is accepted through actions[0]; the second is declined through actions[1].
        shown.get(asks.get(0).getId()).actions[0].actionIntent.send();
        assertEquals("Decline", shown.get(asks.get(1).getId()).actions[1].title.toString());
        shown.get(asks.get(1).getId()).actions[1].actionIntent.send();

        // the asker fetches its messages from the cloud and decrypts them with its key
        java.util.Set<String> told = new java.util.HashSet<>();
        // Each expected entry is an ask id, one space, then the state's name, in the same form as
        // the strings answers() returns.
        List<String> expected = List.of(asks.get(0).getId() + " " + AskState.ACCEPTED, asks.get(1).getId() + " " + AskState.DECLINED);
        end = System.currentTimeMillis() + 10000;
        // told is a set that keeps growing, so an answer seen in any round counts; the loop ends
        // when both are present or after ten seconds.
        while (!told.containsAll(expected) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
            told.addAll(asker.answers());
        }
        // On failure the message shows the answers that did arrive.
        assertTrue(told.toString(), told.containsAll(expected));
        // the answered asks leave no notification on the user's phone (the asker's news is the asker's)
        for (IAsk inbound : cf.resolve(IAskManager.class).getAsks(AskType.INBOUND, java.util.EnumSet.allOf(AskState.class)).getData()) {
            // For each inbound ask this waits until its notification is gone and the listener has
            // seen both ACCEPTED and DECLINED. The five-second deadline restarts for every ask.
            for (end = System.currentTimeMillis() + 5000; (find(inbound.getId(), NotificationsPoster.ASK_NOTIFICATION_ID) != null
                    || !answered.containsAll(List.of(AskState.ACCEPTED, AskState.DECLINED))) && System.currentTimeMillis() < end; Thread.sleep(50)) {
                idle();
            }
            assertEquals(null, find(inbound.getId(), NotificationsPoster.ASK_NOTIFICATION_ID));
        }
    }

    /**
     * The user turns location down while the program runs (the system tells the manifest's receiver, made at the program's
     * start): GPS off is low accuracy, both providers off no location; the latter opens the location settings.
     */
    private void locationTurnedOffOpensTheLocationSettings() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The tag of the low-accuracy error notification. Checking that it is absent first lets
        // the later await prove the broadcast posted it.
        String lowAccuracy = "ErrorNotificationsBroadcastReceiver.LOW_ACCURACY_USER_INITIATED";
        assertEquals(null, find(lowAccuracy, NotificationsPoster.ERROR_NOTIFICATION_ID));
        // GPS off with network still on is the low-accuracy case.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Sent explicitly after each change so the manifest's receiver reads the providers again.
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        assertEquals("Location accuracy is low", await(lowAccuracy, NotificationsPoster.ERROR_NOTIFICATION_ID).extras.getString(Notification.EXTRA_TITLE));
        // With both providers off, the no-location case posts under its own tag.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        String tag = "ErrorNotificationsBroadcastReceiver.ACTION_NO_LOCATION_USER_INITIATED";
        Notification notification = await(tag, NotificationsPoster.ERROR_NOTIFICATION_ID);
        assertEquals("Location is off", notification.extras.getString(Notification.EXTRA_TITLE));

        // Tapping opens the location source settings, and the assertion after it expects the
        // notification to be gone.
        notification.contentIntent.send();
        awaitStarted(i -> Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(i.getAction()));
        assertEquals(null, find(tag, NotificationsPoster.ERROR_NOTIFICATION_ID));
    }

    /**
     * Texts come in (the device's SMS store takes each and tells its observers): the SDK has the cloud find their
     * intents; a text asking for something is offered as its reminder, with the time the text gives, and "Add"
     * makes it; a text with no time asked for is offered too and "When?" gives it one.
     */
    private void aReminderFoundInATextIsOfferedAndMade() throws Exception {
        // Taken before the text arrives, so the "20 minutes" the text asks for can be checked as a
        // window around it.
        long sent = System.currentTimeMillis();
        StatusBarNotification shown = receiveSms("+15550100", "Please buy milk in 20 minutes");
        Notification notification = shown.getNotification();
        assertEquals("buy milk", notification.extras.getString(Notification.EXTRA_TEXT));
        // actions[0] is Add and actions[1] is "When?", used in the second half.
        assertEquals("Add", notification.actions[0].title.toString());

        notification.actions[0].actionIntent.send();
        long end = System.currentTimeMillis() + 5000;
        // After Add, waits up to five seconds for the offer's notification to go.
        while (find(shown.getTag(), NotificationsPoster.INTENT_EXTRACTION_NOTIFICATION_ID) != null && System.currentTimeMillis() < end) {
            idle();
        }
        // The offer's tag is the id the reminder is created under, so the new reminder is fetched
        // by that tag.
        DoReminder made = (DoReminder) api.getRemindersManager().getReminder(shown.getTag()).getData();
        assertEquals("buy milk", made.getDoAction());
        long at = ((TimeTrigger) made.getTrigger()).getTriggerTime();
        // The trigger must fall between 18 and 21 minutes after sent. For example, with sent at 0
        // the window is 1,080,000 to 1,260,000 ms, which allows slack on both sides of 20 minutes.
        assertTrue(at > sent + TimeUnit.MINUTES.toMillis(18) && at < sent + TimeUnit.MINUTES.toMillis(21));
        assertEquals(null, find(shown.getTag(), NotificationsPoster.INTENT_EXTRACTION_NOTIFICATION_ID));

        // "When?": the snooze options of a reminder not made yet; picking one makes it with that trigger
        shown = receiveSms("+15550100", "Can you bring the keys?");
        assertEquals("bring the keys", shown.getNotification().extras.getString(Notification.EXTRA_TEXT));
        shown.getNotification().actions[1].actionIntent.send();
        Intent options = awaitStarted(i -> i.getComponent() != null && i.getComponent().getClassName().equals(SnoozeOptionsActivity.class.getName()));
        // This flag tells the options screen that no reminder exists yet, so picking an option
        // creates the reminder instead of snoozing one.
        assertTrue(options.getBooleanExtra("INPUT_BOOLEAN_REMINDER_DOES_NOT_EXIST", false));
        Robolectric.buildActivity(SnoozeOptionsActivity.class, options).setup();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        end = System.currentTimeMillis() + 5000;
        // Polls until a reminder exists under the offer's tag or five seconds pass.
        while (!api.getRemindersManager().getReminder(shown.getTag()).isSuccess() && System.currentTimeMillis() < end) {
            idle();
        }
        assertNotNull(api.getRemindersManager().getReminder(shown.getTag()).getData().getTrigger());
    }

    /** a text from that number comes in: the device's SMS store takes it and tells its observers; the offer it gives */
    private StatusBarNotification receiveSms(String from, String text) throws InterruptedException {
        // A row in the SMS store's columns: sender, body, time, and type 1, which marks an
        // incoming message.
        ContentValues sms = new ContentValues();
        sms.put("address", from);
        sms.put("body", text);
        sms.put("date", System.currentTimeMillis());
        sms.put("type", 1);
        // insert returns the new row's Uri, and notifyChange is called on it, so observers hear of
        // the row however the provider handles notification.
        app.getContentResolver().notifyChange(app.getContentResolver().insert(Uri.parse("content://sms"), sms), null);
        // This runs the tasks the change posted straight away. The idleFor below then moves the
        // main looper's clock 300 ms ahead, so delayed reads run without real waiting.
        idle();
        // the SMS engine reads the store once the burst of changes has settled
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls for up to ten seconds. The first intent-extraction notification whose tag is not
        // yet a reminder is the new offer; one already made is skipped.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            idle();
            for (StatusBarNotification shown : manager.getActiveNotifications()) {
                if (shown.getId() == NotificationsPoster.INTENT_EXTRACTION_NOTIFICATION_ID && !api.getRemindersManager().getReminder(shown.getTag()).isSuccess()) {
                    return shown;
                }
            }
        }
        // Fails with the text, so the message shows which text produced no offer.
        throw new AssertionError("no reminder offered for " + text);
    }

    /** The cloud's message to the user (its POPUP_MESSAGE order, sent through its push) is shown, and opens in its screen. */
    private void aCloudMessageFromThePushShowsInItsScreen() throws Exception {
        // Sent through the server, then delivered by the push in cloudSync.
        cloudSync("POPUP_MESSAGE", "Your places are synced");
        // The tag is CLOUD_MESSAGE_ plus the text's String.hashCode in hex, so the same text
        // always gives the same tag.
        Notification notification = await("CLOUD_MESSAGE_" + Integer.toHexString("Your places are synced".hashCode()), NotificationsPoster.CLOUD_MESSAGE_NOTIFICATION_ID);
        notification.contentIntent.send();
        Intent open = awaitStarted(i -> i.getComponent() != null && i.getComponent().getClassName().equals(CloudSyncMessageActivity.class.getName()));

        Robolectric.buildActivity(CloudSyncMessageActivity.class, open).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your places are synced", shadowOf(dialog).getMessage().toString());
        // Opening the message screen also removes its notification.
        assertEquals(null, find("CLOUD_MESSAGE_" + Integer.toHexString("Your places are synced".hashCode()), NotificationsPoster.CLOUD_MESSAGE_NOTIFICATION_ID));
    }

    /** The cloud renames one of the user's places (its RENAME_PLACE order, the place's JSON with the name): the place takes it. */
    private void aPlaceTheCloudRenamesTakesTheName() throws Exception {
        // The place is added and read back, so the JSON sent carries its stored id and fields with
        // only the name changed.
        PlaceID id = api.getPlacesRepo().addPlace(new TSOPlace("gym", "3 Weizmann St", new TSOCoordinate(32.17, 34.84))).getData();
        TSOPlace renamed = api.getPlacesRepo().getPlace(id).getData();
        renamed.setName("the pool");
        cloudSync("RENAME_PLACE", ClassFactory.getInstance().resolve(IJSONUtils.class).toJson(renamed));
        // Polls for up to ten seconds until the repository reports the new name.
        for (long end = System.currentTimeMillis() + 10000; !"the pool".equals(api.getPlacesRepo().getPlace(id).getData().getName())
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            idle();
        }
        assertEquals("the pool", api.getPlacesRepo().getPlace(id).getData().getName());
    }

    /** the cloud's operator, signed in to the cloud, sends the user the order through the push */
    private void cloudSync(String syncType, String syncContent) throws Exception {
        // The server's cloudSync call takes a JSON map of recipient, order type and content, and
        // its reply must contain "true" before the push is delivered.
        assertTrue(Asker.call(server, "cloudSync", ClassFactory.getInstance().resolve(IJSONUtils.class).toJson(java.util.Map.of(
                "recipientUserId", "dana@example.com", "syncType", syncType, "syncContent", syncContent))).contains("true"));
        // Called only after the server has accepted the order, so the push has something to
        // deliver.
        Asker.pushArrives(app);
    }

    /**
     * Adds a walking event two hours ahead under the fixed id visit-1, then posts the SDK's
     * time-to-leave message itself instead of waiting for the SDK to compute one. Delete must
     * remove both the event and its notification.
     */
    private void anEventsTimeToLeaveGoesNowOrIsDeleted() throws Exception {
        BeEvent visit = new BeEvent.BeEventBuilder(new TSOPlace("Gym", "12 Herzl St", new TSOCoordinate(32.1650, 34.8440)),
                System.currentTimeMillis() + TimeUnit.HOURS.toMillis(2)).subject("Gym").id("visit-1").preferredTransportType(TransportType.WALK).build();
        com.intel.wearable.platform.timeiq.api.common.result.Result added = api.getEventsEngine().addEvent(visit);
        // The result's message becomes the failure text if the event is not added.
        assertTrue(added.getMessage(), added.isSuccess());
        TSOEventTriggeredMsg triggered = new TSOEventTriggeredMsg();
        triggered.setEvent(visit);
        triggered.setEventTriggerType(TriggeredEventType.TTL_FOR_EVENT);
        // Goes through the same dispatcher the program's listeners are registered on, so the
        // listeners handle it as a real trigger.
        dispatch(MessageType.ON_EVENT_TRIGGERED, triggered);
        Notification notification = await(visit.getId(), NotificationsPoster.EVENT_NOTIFICATION_ID);
        assertEquals("Go now", notification.actions[0].title.toString());
        assertEquals("Delete", notification.actions[1].title.toString());

        notification.actions[1].actionIntent.send();
        long end = System.currentTimeMillis() + 5000;
        while (find(visit.getId(), NotificationsPoster.EVENT_NOTIFICATION_ID) != null && System.currentTimeMillis() < end) {
            idle();
        }
        // After Delete, looking the event up by its id must fail.
        assertTrue(!api.getEventsEngine().getEvent(visit.getId()).isSuccess());
        assertEquals(null, find(visit.getId(), NotificationsPoster.EVENT_NOTIFICATION_ID));
    }

    /**
     * A meeting with a participant in the device's calendar: once the user shows that calendar, the SDK takes it;
     * its time to leave offers "not going", whose screen removes it from the timeline and, ticked, tells the participant.
     */
    private void aMeetingsTimeToLeaveNotGoingTellsTheParticipantsAndRemovesIt() throws Exception {
        // Two hours ahead, the same distance as the event step; meeting(begin) later searches one
        // minute either side of this value.
        long begin = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(2);
        ContentValues values = new ContentValues();
        // Refers to the calendar row inserted in setUp.
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.TITLE, "Design review");
        values.put(CalendarContract.Events.EVENT_LOCATION, "12 Herzl St");
        values.put(CalendarContract.Events.DTSTART, begin);
        values.put(CalendarContract.Events.DTEND, begin + TimeUnit.HOURS.toMillis(1));
        values.put(CalendarContract.Events.ORGANIZER, "dana@example.com");
        // With HAS_ATTENDEE_DATA set, the attendee row inserted below belongs to this event.
        values.put(CalendarContract.Events.HAS_ATTENDEE_DATA, 1);
        // parseId reads the new event's row id from the returned Uri; the attendee row is linked
        // to the event through it.
        long row = android.content.ContentUris.parseId(app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values));
        ContentValues attendee = new ContentValues();
        attendee.put(CalendarContract.Attendees.EVENT_ID, row);
        attendee.put(CalendarContract.Attendees.ATTENDEE_NAME, "Lee");
        attendee.put(CalendarContract.Attendees.ATTENDEE_EMAIL, "lee@example.com");
        app.getContentResolver().insert(CalendarContract.Attendees.CONTENT_URI, attendee);
        // the user shows the calendar (the settings' "display calendars")
        String calendarId = api.getCalendarsDetailsProvider().getAvailableCalendars().getData().get(0).getCalendarId();
        // Only the first available calendar is shown. The SDK then imports its events, which the
        // loop below polls for.
        assertTrue(api.getCalendarsDetailsProvider().setReadCalendars(List.of(calendarId)).isSuccess());
        IEvent meeting = null;
        // Polls for up to ten seconds until the imported meeting appears in the timeline.
        for (long end = System.currentTimeMillis() + 10000; meeting == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            idle();
            meeting = meeting(begin);
        }
        assertNotNull(meeting);

        // The same hand-posted time-to-leave message as in the event step, this time for the
        // imported meeting.
        TSOEventTriggeredMsg triggered = new TSOEventTriggeredMsg();
        triggered.setEvent(meeting);
        triggered.setEventTriggerType(TriggeredEventType.TTL_FOR_EVENT);
        dispatch(MessageType.ON_EVENT_TRIGGERED, triggered);
        Notification notification = await(meeting.getId(), NotificationsPoster.EVENT_NOTIFICATION_ID);
        // On a meeting's notification, actions[1] is "Not going".
        assertEquals("Not going", notification.actions[1].title.toString());
        notification.actions[1].actionIntent.send();
        Intent confirm = awaitStarted(i -> i.getComponent() != null && i.getComponent().getClassName().equals(ConfirmNotifyActivity.class.getName()));

        ConfirmNotifyActivity screen = Robolectric.buildActivity(ConfirmNotifyActivity.class, confirm).setup().get();
        android.view.ViewGroup questions = screen.findViewById(R.id.confirm_notify_fragment_layout);
        // Every checkbox among the screen's direct children is ticked, which asks for the
        // participants to be told.
        for (int i = 0; i < questions.getChildCount(); i++) {
            if (questions.getChildAt(i) instanceof android.widget.CheckBox) {
                questions.getChildAt(i).performClick();
            }
        }
        screen.findViewById(R.id.flow_button_positive).performClick();
        // Confirming starts a SENDTO intent, and its data is a mailto Uri holding the attendee's
        // address.
        Intent mail = awaitStarted(i -> Intent.ACTION_SENDTO.equals(i.getAction()));
        assertEquals("mailto:lee@example.com", mail.getDataString());
        // The screen finishes itself, and the meeting must then be gone from the timeline.
        assertTrue(screen.isFinishing());
        assertEquals(null, meeting(begin));
    }

    /** the SDK's calendar meeting that begins then, if the timeline has it */
    private IEvent meeting(long begin) {
        // A window of one minute either side of begin; for example, a begin of 7,200,000 ms gives
        // 7,140,000 to 7,260,000. The subject then picks the meeting out of any other calendar
        // events in that window.
        for (IEvent event : api.getEventsEngine().getEventsByDates(TSOEventType.CALENDAR, begin - 60000, begin + 60000).getData().getEventsList()) {
            if ("Design review".equals(event.getSubject())) {
                return event;
            }
        }
        return null;
    }

    /**
     * Shares a text and a place through the controller that handles shared content. The text must
     * become a DoReminder right away; the place, planned later, must open the add flow on its
     * name.
     */
    private void aSharedTextBecomesATask() {
        AskActionController controller = ClassFactory.getInstance().resolve(AskActionController.class);
        // The last argument is true here, so the reminder is expected to exist as soon as the call
        // returns.
        assertTrue(controller.performAction(new TextShareContent(ShareType.TEXT, "water plants"), ActionSourceType.SHARE_MIDU, true).isSuccess());
        boolean found = false;
        // Every status is scanned, so the new reminder is found whatever state it starts in.
        for (IReminder made : api.getRemindersManager().getReminders(java.util.EnumSet.allOf(ReminderStatus.class)).getData()) {
            found |= made instanceof DoReminder && "water plants".equals(((DoReminder) made).getDoAction());
        }
        assertTrue(found);

        // a shared place planned later: the add flow opens on its name
        shadowOf(app).clearNextStartedActivities();
        // The queue of started activities was cleared just before, so getNextStartedActivity
        // returns the screen this call opens and not one left over from an earlier step.
        controller.performAction(new LocationShareContent(new TSOPlace("Corner Cafe", null, null)), ActionSourceType.SHARE_MIDU, false);
        assertEquals("Corner Cafe", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Wraps the data in a MessageImpl of the given type and hands it to the program's dispatcher
     * from ClassFactory, so every registered listener receives it.
     */
    private static void dispatch(MessageType type, Object data) {
        ClassFactory.getInstance().resolve(MessageDispatcher.class).dispatch(new MessageImpl<>(type, data));
    }

    /**
     * Sends every scheduled alarm's PendingIntent whatever its time, because Robolectric only
     * records alarms; the receiver decides which ones are due.
     */
    private void ringAlarms() throws PendingIntent.CanceledException {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // the SDK's alarm receiver checks which of its alarms are due
            if (alarm.operation != null) {
                alarm.operation.send();
            }
        }
        // Runs the broadcasts that the sends posted on the main looper.
        idle();
    }

    /**
     * Polls for up to ten seconds, idling the looper and sleeping 50 ms each round, and fails with
     * the tag if nothing is posted under the tag and id.
     */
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
        // The shadow returns null when nothing is posted under this tag and id; callers use that
        // both to wait for a notification and to prove it was removed.
        return shadowOf(manager).getNotification(tag, id);
    }

    /** The next screen started that the filter takes (the program's start opens others). */
    private Intent awaitStarted(java.util.function.Predicate<Intent> filter) throws InterruptedException {
        // Each call takes queued intents in order. A non-matching intent is dropped and the next
        // one is checked without sleeping; only an empty queue idles and sleeps. The limit is five
        // seconds in all.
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
        // Runs every task due now on the main looper without moving its clock forward; delayed
        // tasks need idleFor, as in receiveSms.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
