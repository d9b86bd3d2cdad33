/*
 * Drives the phone program's start under Robolectric against a CloudServer on a local port and
 * checks which screen or service each stored state leads to. The launcher routes to the tutorial,
 * then the permissions summary, then the login screen, then the main screen, in that order,
 * depending on what is already saved. The routing state lives in the app's shared preferences and
 * granted permissions, so each test sets up only the steps it needs to pass. The public static
 * helpers (freshProcess, cloudAndKeyStore, stop, startSignedIn, signIn) let other test classes
 * reach the same signed-in state.
 */
package com.intel.wearable.tlc.main;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.intel.wearable.cloudsdk.core.AuthWebHelper;
import com.intel.wearable.cloudsdk.core.CloudAuthWebViewActivity;
import com.intel.wearable.tlc.LoginManager;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.TLCApplication;
import com.intel.wearable.tlc.TLCController;
import com.intel.wearable.tlc.main.login.LoginActivity;
import com.intel.wearable.tlc.main.mainActivity.MainActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.security.Security;
import java.util.Properties;

import cloudserver.CloudServer;
import keystore.AndroidKeyStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone program's start, each job run from its launcher SplashActivity, with the cloud
 * stand-in server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStartTest {

    /**
     * One server serves every test of the class; it is started before the first test and stopped
     * after the last.
     */
    private static CloudServer server;
    private TLCApplication app;

    @BeforeClass
    public static void startServer() throws Exception {
        // The count must be reset before anything in this process builds the SDK again, so it runs
        // before the server starts.
        freshProcess();
        // Port 0 lets the server choose a free port, and getHost later gives the address the app
        // is pointed at.
        server = new CloudServer(0, new Properties()).start();
    }

    /**
     * The program starts in a fresh process: other tests of this JVM built the SDK's JSON utils
     * already, which count their constructions per process.
     */
    public static void freshProcess() throws Exception {
        // The field is static and private, so it is reached by reflection and written with a null
        // target.
        java.lang.reflect.Field count = com.intel.wearable.platform.timeiq.platform.java.common.gson.JavaJSONUtils.class.getDeclaredField("initCount");
        count.setAccessible(true);
        count.setInt(null, 0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** a fresh process with the cloud stand-in on this machine and the device's key store (for the push keys) */
    public static CloudServer cloudAndKeyStore() throws Exception {
        freshProcess();
        CloudServer cloud = new CloudServer(0, new Properties()).start();
        // The caller must undo this with stop, which removes the provider by the same NAME and
        // then stops the server.
        AndroidKeyStoreProvider.install();
        return cloud;
    }

    public static void stop(CloudServer cloud) {
        Security.removeProvider(AndroidKeyStoreProvider.NAME);
        cloud.stop();
    }

    @Before
    public void setUp() {
        // Robolectric gives each test a new application, so the server URL has to be stored again
        // before every test, ahead of any login attempt that reads it.
        app = (TLCApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences(TLCController.SERVER_PREFS, Context.MODE_PRIVATE).edit()
                .putString(TLCController.SERVER_URL_KEY, server.getHost()).commit();
    }

    private static void tutorialSeen(TLCApplication app) {
        // With this version stored, the launcher skips the tutorial.
        app.getSharedPreferences("TUTORIAL_PREFS", Context.MODE_PRIVATE).edit().putInt("TUTORIAL_VERSION", 9).commit();
    }

    private static void grantPermissions(TLCApplication app) {
        // This is the set the launcher checks: leaving any of them out sends it to the permissions
        // summary instead of the login or main screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
    }

    private static void signedInBefore(TLCApplication app, String identity) {
        app.getSharedPreferences(TLCController.LOGIN_PREFS, Context.MODE_PRIVATE).edit()
                .putString(TLCController.LOGIN_IDENTITY_KEY, identity).commit();
    }

    /** a later start of a signed-in user: the launcher, then the background service sets the SDK up */
    public static void startSignedIn(TLCApplication app, String identity) {
        // The three preferences must all be in place before the launcher runs, since it decides
        // its route when it is created.
        tutorialSeen(app);
        grantPermissions(app);
        signedInBefore(app, identity);
        Robolectric.buildActivity(SplashActivity.class).create();
        // The launcher alone does not initialise the SDK; the service's start command does, and
        // idling the main looper runs the work it posts, so isInitialized can be checked straight
        // after.
        Robolectric.buildService(TlcBgService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getTlcController().isInitialized());
    }

    /** a user of the program started signed out signs in on its login screen, through the sign-in page; the service sets the SDK up */
    public static void signIn(TLCApplication app, String identity) {
        // Leaves the cloud sign-in page as the next started activity, which signInPage consumes.
        loginScreen(app, identity);
        signInPage(app);
        Robolectric.buildService(TlcBgService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getTlcController().isInitialized());
    }

    /** runs the launcher and gives the screen it starts */
    private static Intent launch(TLCApplication app) {
        // Creating the activity is enough for it to choose its route, and it finishes itself once
        // it has started the next screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertTrue(splash.isFinishing());
        // Consumes the started intent, so a second call sees only activities started after it.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void firstStartShowsTheTutorial() {
        // No tutorial version is stored, so routing stops at the first check.
        Intent next = launch(app);
        assertEquals(TutorialActivity.class.getName(), className(next));
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup().get();
        assertNotNull(tutorial.findViewById(R.id.tutorial_image));
    }

    @Test
    public void missingPermissionShowsTheSummary() {
        // Tutorial seen but no permissions granted, so routing stops at the second check.
        tutorialSeen(app);
        Intent next = launch(app);
        assertEquals(PermissionsSummeryActivity.class.getName(), className(next));
        PermissionsSummeryActivity summary = Robolectric.buildActivity(PermissionsSummeryActivity.class, next).setup().get();
        assertEquals(android.view.View.VISIBLE, summary.findViewById(R.id.calendar_explanation).getVisibility());
    }

    @Test
    public void noSignInShowsTheLoginScreen() {
        // Tutorial and permissions are in place but no identity is stored, so the login status
        // reports missing credentials.
        tutorialSeen(app);
        grantPermissions(app);
        Intent next = launch(app);
        assertEquals(LoginActivity.class.getName(), className(next));
        assertEquals(LoginManager.LoginResult.MISSING_CREDENTIALS, app.getTlcController().getLoginStatus());
    }

    private static LoginActivity loginScreen(TLCApplication app, String identity) {
        tutorialSeen(app);
        grantPermissions(app);
        // Uses the intent the launcher started, so this also checks that the route reaches the
        // login screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch(app)).setup().get();
        ((TextView) login.findViewById(R.id.login_email)).setText(identity);
        ((Button) login.findViewById(R.id.login_button)).performClick();
        return login;
    }

    /** the sign-in page, as the cloud sign-in opens it; the page load signs the identity in */
    private static void signInPage(TLCApplication app) {
        // The login button's click is expected to have opened the sign-in page as the next
        // activity.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(CloudAuthWebViewActivity.class.getName(), className(page));
        CloudAuthWebViewActivity pageActivity = Robolectric.buildActivity(CloudAuthWebViewActivity.class, page).setup().get();
        WebView webView = pageActivity.findViewById(com.intel.wearable.cloudsdk.core.R.id.authView);
        // Reporting the auth URL as finished stands for a completed page load, which is what signs
        // the identity in.
        AuthWebHelper.getInstance().onPageFinished(webView, AuthWebHelper.getInstance().getAuthUrl());
    }

    @Test
    public void signingInStartsTheSdkTheServiceAndTheMainScreen() {
        loginScreen(app, "alice@example.com");
        signInPage(app);

        // The sign-in alone gives a successful login and a session with the typed identity before
        // any service has run.
        assertEquals(LoginManager.LoginResult.SUCCESS, app.getTlcController().getLoginStatus());
        assertEquals("alice@example.com", app.getTlcController().getSession().getUserInfo().getIdentifier());
        // The service and the main screen are both started by the sign-in; the SDK is set up only
        // once the service's start command runs below.
        assertEquals(TlcBgService.class.getName(), className(shadowOf(app).getNextStartedService()));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), className(main));
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertNotNull(mainActivity.findViewById(R.id.main_title));

        Robolectric.buildService(TlcBgService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getTlcController().isInitialized());
    }

    @Test
    public void aWrongOrEmptyIdentityStaysOnTheLoginScreen() {
        // An identity without a domain and an empty one must both be refused the same way.
        for (String identity : new String[]{"alice", ""}) {
            LoginActivity login = loginScreen(app, identity);
            // Nothing is started: neither the sign-in page nor any other screen.
            assertNull(shadowOf(app).getNextStartedActivity());
            assertTrue(!login.isFinishing());
            TextView message = login.findViewById(R.id.login_message);
            assertEquals(app.getString(R.string.email_validation_error), message.getText().toString());
        }
    }

    @Test
    public void aLaterStartGoesStraightToTheMainScreen() {
        tutorialSeen(app);
        grantPermissions(app);
        signedInBefore(app, "bob@example.com");
        Intent next = launch(app);
        assertEquals(MainActivity.class.getName(), className(next));
        assertEquals(TlcBgService.class.getName(), className(shadowOf(app).getNextStartedService()));
    }

    @Test
    public void aLoginThatLackedPermissionsIsTriedAgainOnceTheyAreGranted() {
        tutorialSeen(app);
        signedInBefore(app, "dave@example.com");
        // The identity is stored but permissions are missing, so the status is reported before any
        // launch.
        assertEquals(LoginManager.LoginResult.MISSING_PERMISSIONS, app.getTlcController().getLoginStatus());
        grantPermissions(app);
        assertEquals(MainActivity.class.getName(), className(launch(app)));
    }

    @Test
    public void theServiceRetriesAFailedLoginAtRisingDelays() {
        tutorialSeen(app);
        grantPermissions(app);
        signedInBefore(app, "carol@example.com");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The current network is kept so it can be restored; with none active the login fails for
        // lack of network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadowAlarms = shadowOf(alarms);

        ServiceController<TlcBgService> service = Robolectric.buildService(TlcBgService.class).create();
        long before = System.currentTimeMillis();
        // Called directly so its return value can be checked; START_STICKY asks the system to
        // restart the service if it is killed.
        assertEquals(android.app.Service.START_STICKY, service.get().onStartCommand(new Intent(), 0, 1));
        assertEquals(LoginManager.LoginResult.NO_NETWORK, app.getTlcController().getLoginStatus());
        // The first retry is expected 10 seconds after the attempt.
        assertDelay(10000, before, retryTime(shadowAlarms));

        // the network is back: the retry logs in and the service sets the SDK up
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Sends a broadcast with the same action as the retry alarm's intent, standing for the
        // alarm going off.
        app.sendBroadcast(new Intent("TlcBgService"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginManager.LoginResult.SUCCESS, app.getTlcController().getLoginStatus());
        assertTrue(app.getTlcController().isInitialized());
        // A successful retry leaves no retry alarm scheduled.
        assertEquals(-1, retryTime(shadowAlarms));
    }

    @Test
    public void retryDelaysRiseFrom10To60Seconds() {
        // Each scheduleRetry is expected to double the delay for the next one, capped at 60000:
        // from 10000 it goes 20000, 40000, then 60000 and stays there.
        RetryLoginHandler handler = new RetryLoginHandler();
        long[] next = new long[5];
        for (int i = 0; i < next.length; i++) {
            handler.scheduleRetry(app, null);
            next[i] = handler.getRetryDelay();
        }
        // Each entry is the delay read after that call, so the first entry is already the doubled
        // 20000.
        assertEquals("[20000, 40000, 60000, 60000, 60000]", java.util.Arrays.toString(next));
        handler.cancelRetry(app);
        // Cancelling puts the delay back to its starting 10000.
        assertEquals(10000, handler.getRetryDelay());
    }

    private static void assertDelay(long delay, long before, long time) {
        // The window allows for the time the call took: with before at 1000 and a 10000 delay, a
        // trigger time from 11000 up to now plus 10000 passes.
        assertTrue(time >= before + delay && time <= System.currentTimeMillis() + delay);
    }

    /** when RetryLoginHandler's alarm goes off */
    private static long retryTime(ShadowAlarmManager alarms) {
        // Only an alarm whose pending intent carries the service's action counts; other alarms are
        // skipped.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("TlcBgService".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm.triggerAtTime;
            }
        }
        // -1 means no such alarm is scheduled.
        return -1;
    }

    @Test
    public void bootAndTheKeepAliveJobStartTheService() throws Exception {
        // The receiver handles a boot-completed broadcast by starting the service.
        new AutoStartReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(TlcBgService.class.getName(), className(shadowOf(app).getNextStartedService()));

        // the service, ended, leaves the keep-alive job (id 1) behind
        Robolectric.buildService(TlcBgService.class).create().destroy();
        android.app.job.JobScheduler jobs = (android.app.job.JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job id 1 is the one the service leaves for the keep-alive job.
        assertEquals(KeepAliveService.class.getName(), jobs.getPendingJob(1).getService().getClassName());

        KeepAliveService keepAlive = Robolectric.buildService(KeepAliveService.class).create().get();
        assertTrue(keepAlive.onStartJob(null));
        Intent started = null;
        // Polls for at most 100 rounds of 20 ms, about two seconds, idling the main looper each
        // time so work handed back to it also runs.
        for (int i = 0; i < 100 && started == null; i++) {
            // the job's task runs on a background thread
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(TlcBgService.class.getName(), className(started));
    }

    @Test
    public void checkSleepLogsThroughTheSdkLogger() {
        // Reuses that test to reach a signed-in, launched state before the receiver runs.
        aLaterStartGoesStraightToTheMainScreen();
        ShadowLog.clear();
        new CheckSleepReceiver().onReceive(app, new Intent(app, CheckSleepReceiver.class));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CheckSleepReceiver")) {
            // Any item counts, so the check passes if one info entry with exactly this message was
            // logged under the tag.
            logged |= item.type == android.util.Log.INFO && "CheckSleepReceiver: onReceive".equals(item.msg);
        }
        assertTrue(logged);
        assertTrue(app.getSharedPreferences("CheckSleepReceiverPrefs", Context.MODE_PRIVATE).contains("CHECK_SLEEP_TIMESTAMP"));
    }
}
