package com.intel.wearable.tlc.settings;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.intel.wearable.platform.timeiq.api.common.preferences.IPrefs;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.tlc.main.login.LoginActivity;
import static org.junit.Assert.assertNotEquals;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.TLCApplication;
import com.intel.wearable.tlc.TLCController;
import com.intel.wearable.tlc.main.PhoneStartTest;
import com.intel.wearable.tlc.main.SplashActivity;
import com.intel.wearable.tlc.notification.AlarmSoundPrefs;
import com.intel.wearable.tlc.main.TlcBgService;
import com.intel.wearable.tlc.main.TlcInstallReferrerReceiver;
import com.intel.wearable.tlc.widget.MiduWidgetProvider;
import com.intel.wearable.tlc.settings.favoritePlaces.FavoritePlacesActivity;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.places.TSOPlaceBuilder;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import android.widget.CheckBox;
import com.intel.wearable.tlc.main.mainActivity.MainActivity;
import com.intel.wearable.tlc.tlc_logic.dispatch.ActionDispatcher;
import com.intel.wearable.tlc.zendesk.MyContactZendeskActivity;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.intel.wearable.tlc.tlc_logic.startup.StartupTask;
import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.Switch;
import org.robolectric.shadows.ShadowAlertDialog;
import com.intel.wearable.tlc.routines.ShowMyRoutineVisitsActivity;
import com.intel.wearable.tlc.routines.ShowMyRoutinesActivity;
import com.intel.wearable.tlc.tlc_logic.data.routines.calendar.WeekDay;
import com.intel.wearable.platform.timeiq.api.SdkJobsTest;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.routines.IRoutinesManager;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;
import android.widget.ListView;
import android.content.ContentValues;
import android.provider.CalendarContract;
import android.provider.Settings;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.common.calendar.CalendarPrefs;
import com.intel.wearable.platform.timeiq.platform.android.FakeDeviceProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import cloudserver.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings part's jobs, each from the phone program's start (signed in before, the SDK set
 * up by the program's service) with the cloud stand-in server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPartTest {

    private static CloudServer server;
    private TLCApplication app;

    @BeforeClass
    public static void startServer() throws Exception {
        PhoneStartTest.freshProcess();
        server = new CloudServer(0, new Properties()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = (TLCApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences(TLCController.SERVER_PREFS, Context.MODE_PRIVATE).edit()
                .putString(TLCController.SERVER_URL_KEY, server.getHost()).commit();
        // the device's calendars, through the calendar provider (the SDK lists them once, at its first start)
        Robolectric.setupContentProvider(FakeDeviceProvider.class, CalendarContract.AUTHORITY);
        for (String name : new String[]{"Work", "Family"}) {
            ContentValues calendar = new ContentValues();
            calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "erin@example.com");
            calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
            app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);
        }
    }

    private void startSignedIn() {
        PhoneStartTest.startSignedIn(app, "erin@example.com");
    }

    private static boolean hasReminder(ITimeLineManager timeLines) {
        ITimeLine day = timeLines.getTodaysTimeLine();
        if (day != null && day.getOrderedTasks() != null) {
            for (ITask task : day.getOrderedTasks()) {
                if (task.getType() == TaskType.REMINDER) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theWidgetShowsTheDaysReminderAndItsButtonMarksItDone() throws Exception {
        startSignedIn();
        IRemindersManager reminders = ClassFactory.getInstance().resolve(IRemindersManager.class);
        IReminder reminder = new DoReminder.DoReminderBuilder(new TimeTrigger.TimeTriggerBuilder(System.currentTimeMillis() + 60000).build(), "buy milk").build();
        assertTrue(reminders.addReminder(reminder).isSuccess());
        ITimeLineManager timeLines = ClassFactory.getInstance().resolve(ITimeLineManager.class);
        timeLines.calculateTimeLine();
        // the SDK makes the day's timeline on its own thread
        for (int i = 0; i < 200 && !hasReminder(timeLines); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(MiduWidgetProvider.class, R.layout.widget_layout);
        View widget = widgets.getViewFor(id);
        assertEquals("buy milk", ((TextView) widget.findViewById(R.id.widget_main_text)).getText().toString());

        // the add button opens the program's do flow
        widget.findViewById(R.id.widget_button_i_need).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("TLC_APP_START_DO_FLOW", started.getStringExtra("TLC_BG_SERVICE_INTENT_TYPE"));

        // the main button: the reminder is done
        widget.findViewById(R.id.widget_main_action).performClick();
        for (int i = 0; i < 100 && reminders.getReminder(reminder.getId()).getData().getStatus() != ReminderStatus.DONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ReminderStatus.DONE, reminders.getReminder(reminder.getId()).getData().getStatus());
        // the handler's task ends with the widgets' update: let it end before the test does
        final java.util.concurrent.CountDownLatch ended = new java.util.concurrent.CountDownLatch(1);
        ClassFactory.getInstance().resolve(ActionDispatcher.class).dispatch(new Runnable() {
            @Override
            public void run() {
                ended.countDown();
            }
        });
        ended.await(5, java.util.concurrent.TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anInstallReferrerIsStoredForTheProgramAndMixpanel() {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store");
        List<android.content.pm.ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(TlcInstallReferrerReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new TlcInstallReferrerReceiver().onReceive(app, intent);
        assertEquals("utm_source=store", app.getSharedPreferences("INSTALL_REFERRER_PREFS", Context.MODE_PRIVATE).getString("REFERRER_KEY", null));
        assertTrue(app.getSharedPreferences("com.mixpanel.android.mpmetrics.ReferralInfo", Context.MODE_PRIVATE).getAll().containsValue("store"));
    }

    @Test
    public void theRoutinesScreenListsTheSdksRoutinesAndRestoresBlockedOnes() throws Exception {
        startSignedIn();
        // the user's weekly pool visits, synced to the cloud, which finds the routine; the user has blocked it
        Calendar tomorrow = SdkJobsTest.tomorrowAtSix();
        PlaceID pool = SdkJobsTest.visitThePoolWeekly("erin@example.com", tomorrow);
        final IRoutinesManager routines = ClassFactory.getInstance().resolve(IRoutinesManager.class);
        routines.blockRoutines(pool, "not now");
        // the main screen's routines control opens the list
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mainscreen_routines).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowMyRoutinesActivity.class.getName(), opened.getComponent().getClassName());
        ShowMyRoutinesActivity screen = Robolectric.buildActivity(ShowMyRoutinesActivity.class, opened).setup().get();
        waitForTheList(screen);
        ListView list = screen.findViewById(R.id.list_my_routines);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(WeekDay.values()[tomorrow.get(Calendar.DAY_OF_WEEK) - 1].name(), list.getAdapter().getItem(0));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Pool", ((TextView) row.findViewById(R.id.show_my_routines_item_title)).getText().toString());

        // restore unblocks the routines in the SDK
        shadowOf(screen).clickMenuItem(R.id.restore_routines);
        waitForTheList(screen);
        assertEquals(pool, routines.getPlaceRoutines(tomorrow.getTimeInMillis()).getData().get(0).getPlaceId());

        // the routine opens the visits it was learnt from
        row.performClick();
        ShowMyRoutineVisitsActivity visits = Robolectric.buildActivity(ShowMyRoutineVisitsActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 200 && visits.findViewById(R.id.show_my_routine_visits_progress_bar).getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, ((ListView) visits.findViewById(R.id.list_my_routine_visits)).getAdapter().getCount());
        // the class's tests share the SDK's places
        assertTrue(ClassFactory.getInstance().resolve(IPlaceRepo.class).removePlace(pool).isSuccess());
    }

    /** the list fills from an AsyncTask that posts back to the UI thread */
    private static void waitForTheList(ShowMyRoutinesActivity screen) throws InterruptedException {
        for (int i = 0; i < 200 && screen.findViewById(R.id.show_my_routines_progress_bar).getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aboutShowsTheVersionAndItsSwitchTurnsExtraLogsOn() throws Exception {
        startSignedIn();
        // reached from the main screen through settings
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mainscreen_settings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.settings_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        LinearLayout links = about.findViewById(R.id.about_link_container);
        // the manifest's version name, and the fixed stamp
        assertEquals("Version: 1.0 2018-06-06", ((TextView) links.getChildAt(0)).getText().toString());

        StartupTask startupTask = ClassFactory.getInstance().resolve(StartupTask.class);
        assertTrue(!startupTask.isExtraLogsEnabled());
        ((Switch) about.findViewById(R.id.extra_logs_switch)).setChecked(true);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(startupTask.isExtraLogsEnabled());
    }

    @Test
    public void feedbackFromTheMainScreenIsSentWithTheLogsAttached() throws Exception {
        startSignedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mainscreen_feedback).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        MyContactZendeskActivity screen = Robolectric.buildActivity(MyContactZendeskActivity.class, next).setup().get();
        assertEquals(app.getString(R.string.action_feedback), screen.getSupportActionBar().getTitle().toString());
        ((TextView) screen.findViewById(android.R.id.input)).setText("the widget is late");
        screen.findViewById(android.R.id.button1).performClick();

        List<ZendeskConfig.Request> sent = ZendeskConfig.INSTANCE.storage().requestStorage().getRequests();
        ZendeskConfig.Request request = sent.get(sent.size() - 1);
        assertEquals(app.getString(R.string.feedback_title_prefix) + " (1.0 2018-06-06)", request.subject);
        assertTrue(request.description.startsWith("the widget is late\n\n"));
        assertTrue(request.attachments.get(0).getName().endsWith(".zip") && request.attachments.get(0).length() > 0);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    /** A feedback configuration that a caller gives: its subject and tags go with the request. */
    static class GivenConfiguration implements com.intel.wearable.tlc.zendesk.ContactConfiguration {
        public List<String> getTags() { return java.util.Collections.singletonList("widget"); }
        public String getAdditionalInfo() { return "from the widget"; }
        public String getRequestSubject() { return "Widget feedback"; }
        public java.io.File getAttachment() { return null; }
    }

    @Test
    public void feedbackStartedWithAConfigurationIsSentWithIt() {
        startSignedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyContactZendeskActivity.start(main, new GivenConfiguration());
        Intent next = shadowOf(main).getNextStartedActivity();
        MyContactZendeskActivity screen = Robolectric.buildActivity(MyContactZendeskActivity.class, next).setup().get();
        ((TextView) screen.findViewById(android.R.id.input)).setText("the widget is late");
        screen.findViewById(android.R.id.button1).performClick();

        List<ZendeskConfig.Request> sent = ZendeskConfig.INSTANCE.storage().requestStorage().getRequests();
        ZendeskConfig.Request request = sent.get(sent.size() - 1);
        assertEquals("Widget feedback", request.subject);
        assertEquals("the widget is late\n\nfrom the widget", request.description);
        assertEquals(java.util.Collections.singletonList("widget"), request.tags);
    }

    @Test
    public void aPlaceMarkedAsFavouriteIsListedAsOne() {
        startSignedIn();
        IPlaceRepo places = ClassFactory.getInstance().resolve(IPlaceRepo.class);
        TSOPlace gym = new TSOPlaceBuilder().setName("gym").setPlaceId(new PlaceID("gym", SourceDataType.USER_DEFINED))
                .setCenter(new TSOCoordinate(32.10, 34.80)).build();
        assertTrue(places.addPlace(gym).isSuccess());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mainscreen_favorite_places).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        FavoritePlacesActivity screen = Robolectric.buildActivity(FavoritePlacesActivity.class, opened).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox row = screen.findViewById(R.id.favorite_places_item_name);
        assertEquals("gym", row.getText().toString());
        assertTrue(!row.isChecked());

        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("gym", places.getAllFavoritePlaces().getData().iterator().next().getName());
        assertTrue(((CheckBox) screen.findViewById(R.id.favorite_places_item_name)).isChecked());
    }

    @Test
    public void theChosenTransportIsKeptAndLogoutOpensTheLogin() {
        startSignedIn();

        // a phone without a notification sound: the alarm sound row shows the fallback label
        IPrefs prefs = ClassFactory.getInstance().resolve(IPrefs.class);
        TransportType before = prefs.getDefaultPreferredMot().getData();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("midu default", ((TextView) row(activity, R.string.settings_my_notifications_change_alarm_sound_notification_title)
                .findViewById(R.id.settings_item_secondary_text)).getText().toString());
        // the picker's silent choice gives the reminders no sound, not the device's
        Settings.System.putString(activity.getContentResolver(), Settings.System.NOTIFICATION_SOUND, "content://media/internal/audio/media/1");
        row(activity, R.string.settings_my_notifications_change_alarm_sound_notification_title).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertNull(AlarmSoundPrefs.getAlarmSoundUri(ClassFactory.getInstance().resolve(IUserPrefs.class), activity));
        RadioGroup motGroup = (RadioGroup) activity.findViewById(R.id.timeline_item_mot_selection_radio_group);
        RadioButton other = null;
        for (int i = 0; i < motGroup.getChildCount() && other == null; i++) {
            RadioButton button = (RadioButton) motGroup.getChildAt(i);
            if (!button.isChecked()) {
                other = button;
            }
        }
        other.performClick();
        TransportType after = prefs.getDefaultPreferredMot().getData();
        assertNotEquals(before, after);
        assertEquals(after.name(), other.getText().toString());

        activity.findViewById(R.id.settings_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // signed out: the program's next start goes to the login screen, not to the main screen
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!TlcBgService.isSdkInitialized(app));
    }

    /** the settings row titled titleId */
    private static View row(SettingsActivity activity, int titleId) {
        LinearLayout container = activity.findViewById(R.id.settings_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView title = container.getChildAt(i).findViewById(R.id.settings_item_main_text);
            if (title != null && title.getText().toString().equals(activity.getString(titleId))) {
                return container.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + activity.getString(titleId));
    }

    private static int itemIndex(AlertDialog dialog, String name) {
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            if (name.equals(items[i].toString())) {
                return i;
            }
        }
        throw new AssertionError("no item " + name);
    }

    @Test
    public void homeIsSetFromOneOfThePlaces() {
        startSignedIn();
        IPlaceRepo places = ClassFactory.getInstance().resolve(IPlaceRepo.class);
        TSOPlace flat = new TSOPlaceBuilder().setName("flat").setPlaceId(new PlaceID("flat", SourceDataType.USER_DEFINED))
                .setCenter(new TSOCoordinate(32.08, 34.78)).build();
        assertTrue(places.addPlace(flat).isSuccess());

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        row(activity, R.string.settings_my_places_item_home_title).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(itemIndex(dialog, "flat"));
        shadowOf(Looper.getMainLooper()).idle();
        TSOPlace home = places.getPlaceBySemanticTag(SemanticTag.PLACE_SEMATIC_HOME).getData();
        assertEquals("flat", home.getName());
        places.removePlace(home.getPlaceId()); // the SDK lives on into the next tests: their place lists start without it
    }

    @Test
    public void theCalendarsPickedToShowAndToWriteToReachTheSdksPrefs() {
        startSignedIn();
        IUserPrefs userPrefs = ClassFactory.getInstance().resolve(IUserPrefs.class);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        row(activity, R.string.settings_my_calendars_item_display_calendars_title).performClick();
        AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = shown.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.isItemChecked(i) != (i == itemIndex(shown, "Family"))) {
                shadowOf(shown).clickOnItem(i);
            }
        }
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Collections.singletonList("2"), userPrefs.getStringArray(CalendarPrefs.READ_CALENDARS_LIST));

        row(activity, R.string.settings_my_calendars_item_write_calendar_title).performClick();
        AlertDialog write = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(write).clickOnItem(itemIndex(write, "Work"));
        assertEquals("1", userPrefs.getString(CalendarPrefs.WRITE_CALENDAR));
    }
}
