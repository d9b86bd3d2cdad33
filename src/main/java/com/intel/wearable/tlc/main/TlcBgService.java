/*
 * Long-running background service that brings the SDK up once login has succeeded and keeps it
 * running. onStartCommand runs checkLoginAndRetryIfNeeded, which reads the LoginManager status and
 * then calls initSdk, schedules a login retry through RetryLoginHandler (which calls back
 * onRetry), or gives up. The sdkInitialized flag, guarded by lock, makes initSdk do its work once
 * per service instance. initSdk resolves collaborators from ClassFactory, registers this service
 * as the SDK message listener, starts background syncing and updating, and marks the SDK ready.
 * SDK messages then arrive in onReceive, and onDestroy releases the listener and connections and,
 * on newer Android, schedules a keep-alive job.
 */
package com.intel.wearable.tlc.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.intel.wearable.platform.timeiq.api.ask.IAskManager;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageHandler;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.audit.IExternalAuditProvider;
import com.intel.wearable.platform.timeiq.common.db.IDaoCommonMethods;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;
import com.intel.wearable.platform.timeiq.core.bootstrap.SDKLoader;
import com.intel.wearable.platform.timeiq.places.engine.IPlacesEngine;
import com.intel.wearable.platform.timeiq.places.engine.TSOPlacesEngine;
import com.intel.wearable.platform.timeiq.sinc.messages.SincExternalMessage;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;
import com.intel.wearable.tlc.LoginManager;
import com.intel.wearable.tlc.TLCApplication;
import com.intel.wearable.tlc.data.storage.local.TlcStorage;
import com.intel.wearable.tlc.engine.messaging.MessageDispatcher;
import com.intel.wearable.tlc.engine.messaging.PlacesSyncer;
import com.intel.wearable.tlc.engine.messaging.startup.SdkStarter;
import com.intel.wearable.tlc.engine.timeline.TimelineHandler;
import com.intel.wearable.tlc.audit.AuditEventLogger;
import com.intel.wearable.tlc.support.ServiceRecovery;
import com.intel.wearable.tlc.main.login.LoginActivity;
import com.intel.wearable.tlc.notification.NotificationsPoster;
import com.intel.wearable.tlc.main.login.RetryCallback;
import com.intel.wearable.tlc.tlc_logic.audit.events.SyncPlacesAuditEvent;
import com.intel.wearable.tlc.tlc_logic.core.TlcCore;
import com.intel.wearable.tlc.tlc_logic.upgrade.UpgradeNotifier;
import com.intel.wearable.tlc.tlc_logic.model.AppStateController;
import com.intel.wearable.tlc.tlc_logic.common.AskToSmsParser;
import com.intel.wearable.tlc.tlc_logic.common.LogFlags;
import com.intel.wearable.tlc.tlc_logic.common.TlcStateController;
import com.intel.wearable.tlc.tlc_logic.startup.StartupTask;
import com.intel.wearable.tlc.utils.TlcUtils;
import com.intel.wearable.tlc.wear.WearConnectionManager;

import java.util.concurrent.TimeUnit;

public class TlcBgService extends Service implements IMessageListener, RetryCallback {

    /**
     * Static, so its value is shared across the process: it is set false on each create and start
     * command and true on destroy.
     */
    public static boolean destroyed = false;

    private LoginManager loginManager;
    private TLCApplication tlcApplication;
    private IDaoCommonMethods daoMethods;
    private ITSOLogger logger;
    private TimelineHandler timelineHandler;
    private TlcStorage localCache;
    private AppStateController featureManager;
    private WearConnectionManager wearDataManager;
    /**
     * Becomes true when initSdk begins; it is read and written only under lock and is never set
     * back to false in this service.
     */
    private boolean sdkInitialized;
    private RetryLoginHandler retryLoginHandler;
    private final Object lock = new Object();
    private TlcStateController sleepController;
    private TlcCore updateManager;
    private PlacesSyncer placesSyncer;
    private IUserPrefs userPrefs;
    private IAuditManager auditManager;
    private MessageDispatcher messageDispatcher;
    private UpgradeNotifier upgradeNotifier;

    public TlcBgService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("TLC_TlcBgService", "onBind");
        // Returning null makes this a start-only service that clients cannot bind to.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("TLC_TlcBgService", "+onCreate");
        destroyed = false;
        // SDK_INT above 25 means API 26 or later, where onDestroy schedules a keep-alive job;
        // cancelAll here removes that pending job, along with every other job this app has
        // scheduled, once the service runs again.
        if (android.os.Build.VERSION.SDK_INT > 25) {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancelAll();
        }

        tlcApplication = (TLCApplication) getApplication();
        loginManager = tlcApplication.getTlcController();
        retryLoginHandler = new RetryLoginHandler();

        Log.d("TLC_TlcBgService", "-onCreate");
    }

    @Override
    public void onDestroy() {
        Log.d("TLC_TlcBgService", "+onDestroy");
        destroyed = true;
        // Stops any pending login retry so that onRetry does not fire after teardown.
        retryLoginHandler.cancelRetry(getApplicationContext());
        if (android.os.Build.VERSION.SDK_INT > 25) {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Job id 1 targets KeepAliveService; the equal minimum latency and override deadline
            // make it run about 5000 ms after the service is destroyed, and setPersisted keeps the
            // job across a reboot.
            JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(this.getPackageName(), KeepAliveService.class.getName()));
            builder.setMinimumLatency(TimeUnit.SECONDS.toMillis(5));
            builder.setOverrideDeadline(TimeUnit.SECONDS.toMillis(5));
            builder.setPersisted(true);

            int schedule = jobScheduler.schedule(builder.build());
            // JobScheduler.schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0), so any value
            // up to zero means the job was not accepted; teardown continues either way.
            if (schedule <= 0) {
                //If something goes wrong
                Log.e("TLC_TlcBgService", "TlcBgService: could not schedule the job !!! ");
            }
        }
        boolean sdkInitialized;
        // The flag is copied under lock and teardown uses the copy, so the lock is not held while
        // calling into the SDK.
        synchronized (lock) {
            sdkInitialized = this.sdkInitialized;
        }

        // The listener is registered and the dispatcher started only inside initSdk, so both are
        // undone only when initSdk has run.
        if (sdkInitialized) {
            unregisterMessageListener();
            if (messageDispatcher != null) {
                messageDispatcher.stop();
            }
        }

        if (this.localCache != null) {
            this.localCache.close();
        }

        if (wearDataManager != null) {
            wearDataManager.disconnect();
        }

        // Runs last before super, so the login manager stops reporting the app as running only
        // after the SDK pieces are released.
        loginManager.setAppRunning(false);
        Log.d("TLC_TlcBgService", "-onDestroy");
        super.onDestroy();
    }

    private void unregisterMessageListener() {
        IMessageHandler messageHandler = tlcApplication.getTimeIQApi().getMessageHandler();
        messageHandler.unRegister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("TLC_TlcBgService", "+onStartCommand");
        destroyed = false;
        // Each start command resets the retry delay held by RetryLoginHandler before the login
        // check can schedule a new retry.
        retryLoginHandler.resetRetryDelay();


        // START_STICKY, returned while the SDK is up or a retry is pending, asks Android to
        // recreate the service if it is killed; otherwise ServiceRecovery is asked to restart it,
        // and START_NOT_STICKY lets it stay down.
        if (checkLoginAndRetryIfNeeded()) {
            Log.d("TLC_TlcBgService", "-onStartCommand - init OK (START_STICKY)");
            return START_STICKY;
        } else {
            Log.d("TLC_TlcBgService", "-onStartCommand - init failed (START_NOT_STICKY)");
            ServiceRecovery.restartService(this);
            return START_NOT_STICKY;
        }
    }

    /**
     * Returns true when the SDK is initialized or a retry was scheduled. For example, NO_NETWORK
     * schedules a retry and returns true, WRONG_CREDENTIALS cancels any retry and returns false,
     * and SUCCESS runs initSdk and returns true from the re-read flag.
     */
    private boolean checkLoginAndRetryIfNeeded() {
        boolean flag = false;

        boolean shouldRetry = false;
        boolean sdkInitialized;
        synchronized (lock) {
            sdkInitialized = this.sdkInitialized;
        }
        if (!sdkInitialized) {
            LoginManager.LoginResult loginStatus = loginManager.getLoginStatus();
            Log.d("TLC_TlcBgService", "checkLoginAndRetryIfNeeded loginStatus: " + loginStatus.name());
            // UNKNOWN, LOGIN_FAILED, NO_NETWORK and SDK_INIT_FAILED lead to a retry; logged out,
            // missing or wrong credentials and missing permissions only cancel any pending retry.
            switch (loginStatus) {
                case LOGGED_OUT:
                    break;
                case UNKNOWN:
                    shouldRetry = true;
                    break;
                case MISSING_CREDENTIALS:
                    break;
                case NO_NETWORK_MISSING_CREDENTIALS:
                    break;
                case LOGIN_FAILED:
                    shouldRetry = true;
                    break;
                case WRONG_CREDENTIALS:
                    break;
                case NO_NETWORK:
                    shouldRetry = true;
                    break;
                case SDK_INIT_FAILED:
                    shouldRetry = true;
                    break;
                case MISSING_PERMISSIONS:
                    break; /*do nothing - wait until all permissions are granted*/
                case SUCCESS:
                    initSdk();
                    break;
            }

            // On every pass while the SDK is down, either a retry is scheduled or any pending one
            // is cancelled, so a retry never outlives a status that no longer calls for one.
            Context context = getApplicationContext();
            if (shouldRetry) {
                retryLoginHandler.scheduleRetry(context, this);
            } else {
                retryLoginHandler.cancelRetry(context);
            }
        }
        // Read again because the SUCCESS branch may have just set the flag inside initSdk.
        synchronized (lock) {
            sdkInitialized = this.sdkInitialized;
        }
        if (sdkInitialized || shouldRetry) {
            flag = true;
            Log.d("TLC_TlcBgService", "checkLoginAndRetryIfNeeded - shouldRetry: " + shouldRetry + "" +
                    "  isSdkInitialized: " + sdkInitialized + " (START_STICKY)");

        } else {
            Log.d("TLC_TlcBgService", "checkLoginAndRetryIfNeeded - init failed (START_NOT_STICKY)");
        }

        return flag;
    }


    private void initSdk() {
        // Setting the flag first, inside the lock, makes any concurrent or later call return at
        // once instead of registering the listener twice.
        synchronized (lock) {
            if (sdkInitialized) {
                return;
            }
            sdkInitialized = true;
        }
        loginManager.setAppRunning(true);

        ClassFactory classFactory = ClassFactory.getInstance();

        // The order below matters: logger, userPrefs and auditManager must be set before
        // syncPlaces and upgradeNotificationIfNeeded use them. timelineHandler, wearDataManager
        // and messageDispatcher must be set before registration lets onReceive run, and
        // updateManager before performUpdateAndSetAlarm starts its task.
        StartupTask startupTask = classFactory.resolve(StartupTask.class);
        startupTask.execute();

        userPrefs = classFactory.resolve(IUserPrefs.class);
        new TlcUtils().init();
        logger = classFactory.resolve(ITSOLogger.class);

        auditManager = classFactory.resolve(IAuditManager.class);

        IAskManager askManager = classFactory.resolve(IAskManager.class);

        askManager.setAskToSmsParser(new AskToSmsParser());

        timelineHandler = new TimelineHandler();
        wearDataManager = classFactory.resolve(WearConnectionManager.class);
        messageDispatcher = classFactory.resolve(MessageDispatcher.class);
        classFactory.resolve(NotificationsPoster.class).register();
        sleepController = classFactory.resolve(TlcStateController.class);

        IMessageHandler messageHandler = tlcApplication.getTimeIQApi().getMessageHandler();
        messageHandler.register(this);
        // Registered before init, so this service is already listening when the handler starts.
        messageHandler.init();

        Context context = getApplicationContext();
        localCache = new TlcStorage(context);
        handleFreshInstall(context);

        daoMethods = classFactory.resolve(IDaoCommonMethods.class);
        placesSyncer = classFactory.resolve(PlacesSyncer.class);
        syncPlaces(context, daoMethods);

        sleepController.start();
        updateManager = classFactory.resolve(TlcCore.class);
        performUpdateAndSetAlarm();
        featureManager = classFactory.resolve(AppStateController.class);

        IAuditManager auditManager = classFactory.resolve(IAuditManager.class);
        IExternalAuditProvider externalAuditProvider = new AuditEventLogger();
        // The device-data object is handed to the provider directly as a map before the provider
        // is registered, so this event is recorded ahead of any audit routed through the manager;
        // the manager used here is a local that shadows the field.
        externalAuditProvider.auditEvent(null, SDKLoader.createDeviceDataAuditObj(loginManager.getContext(), "TLC MixPanel init").objectToMap());
        auditManager.registerExternalProvider(externalAuditProvider);

        // Marked ready after the listener, storage, sync, update and audit provider are set up,
        // but before the dispatcher and SdkStarter start.
        loginManager.setSdkReady(true);

        upgradeNotifier = ClassFactory.getInstance().resolve(UpgradeNotifier.class);
        upgradeNotificationIfNeeded();

        messageDispatcher.start();

        SdkStarter sdkStarter = classFactory.resolve(SdkStarter.class);
        sdkStarter.start();
        // The periodic sleep check is scheduled only when the LogFlags switch is on.
        if (LogFlags.sleepCheckEnabled) {
            scheduleCheckSleepAlarm();
        }
    }

    private void scheduleCheckSleepAlarm() {
        logger.d("TLC_TlcBgService", "create check sleep alarm");

        Intent intent = new Intent(this, CheckSleepReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
        // AlarmManager replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        // The first delivery is due now on the elapsed-realtime clock, which wakes the device; it
        // then repeats at roughly CheckSleepReceiver.SHORT_INTERVAL, and being inexact lets
        // Android batch deliveries.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime(), CheckSleepReceiver.SHORT_INTERVAL, pendingIntent);
    }

    private void handleFreshInstall(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("TLCPrefsFile", Context.MODE_PRIVATE);
        // A missing key reads as true, so the first initialization only records false and skips
        // the login-data setup, and each later initialization calls
        // LoginActivity.initializeLoginData.
        boolean isFreshInstall = sharedPreferences.getBoolean("isFreshInstall", true);
        if (isFreshInstall) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isFreshInstall", false);
            editor.apply();
        } else {
            LoginActivity.initializeLoginData(this);
        }
    }

    private void upgradeNotificationIfNeeded() {
        // A missing key reads as -1, and any value below 13 shows the notice unless offline and
        // then stores 13. For example, a stored -1 or 12 shows it once, and a stored 13 skips it;
        // in offline mode 13 is still stored, so that notice is not shown later.
        int lastShownVersion = userPrefs.contains("TlcPrefs.BG_UPGRADE_NOTIFICATION_VERSION") ? userPrefs.getInt("TlcPrefs.BG_UPGRADE_NOTIFICATION_VERSION") : -1;
        if (lastShownVersion < 13) {
            if (!loginManager.isOfflineMode()) {
                upgradeNotifier.show(13);
            }
            userPrefs.setInt("TlcPrefs.BG_UPGRADE_NOTIFICATION_VERSION", 13);
        }
    }

    private void performUpdateAndSetAlarm() {
        // Runs the TlcCore update off the main thread; nothing waits for it to finish.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                logger.d("TLC_TlcBgService", "onSdkInitialized: performUpdateAndSetAlarm :");
                updateManager.update();
                return null;
            }
        }.execute();
    }

    private void syncPlaces(final Context context, final IDaoCommonMethods daoMethods) {
        // Sync defaults to on while the key has never been written, as on the first
        // initialization.
        boolean shouldSyncPlaces = true;
        if (userPrefs.contains("TlcBgService.SHOULD_SYNC_PLACES_KEY")) {
            shouldSyncPlaces = userPrefs.getBoolean("TlcBgService.SHOULD_SYNC_PLACES_KEY");
        }
        logger.d("TLC_TlcBgService", "syncPlaces: shouldSyncPlaces: " + shouldSyncPlaces);
        // PlacesSyncer gets the same on/off decision whether or not the background sync below
        // runs.
        placesSyncer.setSyncEnabled(shouldSyncPlaces);
        if (shouldSyncPlaces) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    logger.d("TLC_TlcBgService", "syncPlaces: sync Remote Slave Dbs :");
                    IPlacesEngine placesEngine = TSOPlacesEngine.getInstance();
                    long startTime = System.currentTimeMillis();
                    // Semantic places detection starts whatever the outcome, and the wall-clock
                    // time in ms from before the sync to after that start goes into a
                    // SyncPlacesAuditEvent.
                    boolean success = daoMethods.syncFromAllRemoteSlaveToLocalMaster();
                    placesEngine.startSemanticPlacesDetection();
                    long delta = System.currentTimeMillis() - startTime;
                    logger.d("TLC_TlcBgService", "syncPlaces: syncRemoteSlaveDbs: success=" + success + " took in ms:" + delta);

                    SyncPlacesAuditEvent syncPlacesAuditEvent = new SyncPlacesAuditEvent(delta);
                    auditManager.audit(syncPlacesAuditEvent, eAuditLabels.TLC_SYNC_PLACES_AUDIT);

                    // Only the first completed sync opens the home/work dialog, because the key is
                    // written before launching. The launch goes through SplashActivity with the
                    // pass-through flag, which makes it copy these extras to the main screen when
                    // it routes there.
                    if (!userPrefs.contains("TlcBgService.HOME_WORK_DIALOG_SHOWN_KEY")) {
                        userPrefs.setBoolean("TlcBgService.HOME_WORK_DIALOG_SHOWN_KEY", true);

                        Intent intent = new Intent(context, SplashActivity.class);
                        intent.putExtra("TLC_BG_SERVICE_INTENT_TYPE", "TLC_APP_INTENT_START_SET_HOME_WORK_DIALOG");
                        intent.putExtra("TLC_APP_PASS_INTENT_EXTRAS_TO_MAIN_ACTIVITY", true);
                        // NEW_TASK is needed because this context is not an activity; CLEAR_TOP
                        // clears activities above an existing splash instance in the task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                    // Stores the inverse of success: a successful sync turns syncing off for later
                    // initializations, while a failed one keeps it on so the next initialization
                    // tries again.
                    userPrefs.setBoolean("TlcBgService.SHOULD_SYNC_PLACES_KEY", !success);
                    return null;
                }
            }.execute();
        }
    }

    @Override
    public void onReceive(IMessage message) {
        // Every message goes to the dispatcher first; the timeline handling below is additional
        // work for one message type.
        messageDispatcher.dispatch(message);

        if (timelineHandler == null || wearDataManager == null) {
            logger.e("TLC_TlcBgService", "OnReceive: mWearDataManager is null!");
        } else {
            MessageType messageType = (MessageType) message.getType();

            // Only a timeline-created message that arrives while the wearable is connected is
            // passed on; its data is cast to SincExternalMessage to get the multi-day timeline.
            if (wearDataManager.isConnected() &&
                    messageType.equals(MessageType.ON_SINC_TIMELINE_CREATED)) {

                //timeline
                SincExternalMessage data = (SincExternalMessage) message.getData();
                timelineHandler.handleTimeline(data.getMultiDayTimeLine());
            }
        }
        logger.d("TLC_TlcBgService", "onReceive -");
    }

    @Override
    public void onRetry() {
        // Called through RetryCallback when a scheduled retry is due; it forces a new login
        // attempt and re-runs the check, which then initializes the SDK or schedules or cancels
        // the next retry.
        Log.d("TLC_TlcBgService", "onRetry: ");
        loginManager.retryLogin();
        checkLoginAndRetryIfNeeded();
    }

    /**
     * Answers from the application's LoginManager login state rather than this service's flag, so
     * it needs no service instance; it returns false for a null context, a different application
     * class or a missing controller.
     */
    public static boolean isSdkInitialized(Context context) {
        if (context != null) {
            Context appContext = context.getApplicationContext();
            if (appContext instanceof TLCApplication) {
                TLCApplication app = (TLCApplication) appContext;
                return app.getTlcController() != null && app.getTlcController().isLoggedIn();
            }
        }
        return false;
    }



}
