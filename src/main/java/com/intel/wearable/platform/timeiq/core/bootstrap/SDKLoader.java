/*
 * Starts the SDK once per process through one shared SDKLoader instance. initSDK stores the
 * context and credentials, writes the static SDK settings, fills ClassFactory through every
 * module's factory initializer (with an optional override applied last), and prepares platform
 * services, the per-user folder and database names, a composite logger and authorization. It then
 * calls runEngines, which initializes preferences and brings up the engines. It also registers the
 * loader with the internal message engine, so that onReceive can answer the events engine's
 * init-completed message with the loader's own init-done message. Static flags make repeated calls
 * return the first run's outcome. setClassFactoryOverride and enableCachedDao only take effect
 * when called before initSDK.
 */
package com.intel.wearable.platform.timeiq.core.bootstrap;

import com.intel.wearable.platform.timeiq.api.ask.IAskManager;
import com.intel.wearable.platform.timeiq.api.common.auth.IAuthCredentialsProvider;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.contacts.IContactsModule;
import com.intel.wearable.platform.timeiq.ask.factory.AskFactoryInitializer;
import com.intel.wearable.platform.timeiq.cloud.ICloudSync;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.calendar.ICalendar;
import com.intel.wearable.platform.timeiq.common.calendar.ITSOCalendarsManager;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.core.config.SDKPreferences;
import com.intel.wearable.platform.timeiq.common.core.crypt.ICertificatesAliasManager;
import com.intel.wearable.platform.timeiq.common.factory.CommonFactoryInitializer;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.DBSizeManager;
import com.intel.wearable.platform.timeiq.common.logger.IDebugController;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.logger.TSOCompositeLogger;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.logger.TSOLoggerFileImpl;
import com.intel.wearable.platform.timeiq.common.logger.TSORemoteAuditLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InitializationCompletedMsg;
import com.intel.wearable.platform.timeiq.common.messagehandler.InitializedComponents;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageUtils;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.network.push.IPushManager;
import com.intel.wearable.platform.timeiq.common.network.push.PushMsgManager;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;
import com.intel.wearable.platform.timeiq.common.storage.db.IDbManager;
import com.intel.wearable.platform.timeiq.common.system.IDozeModeHandler;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.system.SystemUtilsHelper;
import com.intel.wearable.platform.timeiq.common.system.device.IDeviceInfo;
import com.intel.wearable.platform.timeiq.common.textmessage.ITextIntentExtractorHub;
import com.intel.wearable.platform.timeiq.common.textmessage.ITextMessageListener;
import com.intel.wearable.platform.timeiq.core.initiation.CommonDaoInitializerSQL;
import com.intel.wearable.platform.timeiq.core.initiation.initiation.AndroidInitFacade;
import com.intel.wearable.platform.timeiq.events.factory.EventsClassPool;
import com.intel.wearable.platform.timeiq.events.factory.EventsFactoryInitializer;
import com.intel.wearable.platform.timeiq.intentextraction.IntentExtractionReceiver;
import com.intel.wearable.platform.timeiq.internalApi.route.IMotRecommender;
import com.intel.wearable.platform.timeiq.memory.MemoryStateManager;
import com.intel.wearable.platform.timeiq.momentos.MomentOsFactoryInializer;
import com.intel.wearable.platform.timeiq.momentos.MomentOsInitializer;
import com.intel.wearable.platform.timeiq.notifications.INotificationsProvider;
import com.intel.wearable.platform.timeiq.places.engine.IPlacesEngine;
import com.intel.wearable.platform.timeiq.places.engine.TSOPlacesEngine;
import com.intel.wearable.platform.timeiq.places.factory.TSOPlacesFactoryInitializer;
import com.intel.wearable.platform.timeiq.places.modules.destinationsensing.IDestinationDetectionModule;
import com.intel.wearable.platform.timeiq.platform.android.calendar.AndroidCalendarUtil;
import com.intel.wearable.platform.timeiq.platform.android.calls.CallsInitializer;
import com.intel.wearable.platform.timeiq.platform.android.common.logger.placeslogger.TSOLoggerAndroidImpl;
import com.intel.wearable.platform.timeiq.platform.android.common.system.AndroidSystemUtils;
import com.intel.wearable.platform.timeiq.platform.android.common.system.DeviceDataAuditObj;
import com.intel.wearable.platform.timeiq.platform.android.factory.AndroidFactoryInitializer;
import com.intel.wearable.platform.timeiq.platform.java.factory.TSOCoreFactoryInitializer;
import com.intel.wearable.platform.timeiq.reminders.RemindersManagerFactory;
import com.intel.wearable.platform.timeiq.reminders.factory.RemindersFactoryInitializer;
import com.intel.wearable.platform.timeiq.reminders.pending.IPendingRemindersManager;
import com.intel.wearable.platform.timeiq.remoteop.RemoteOpFactoryInitializer;
import com.intel.wearable.platform.timeiq.remoteop.RemoteOpManager;
import com.intel.wearable.platform.timeiq.resolver.factory.ResolverFactoryInitializer;
import com.intel.wearable.platform.timeiq.route.MotRecommender;
import com.intel.wearable.platform.timeiq.route.factory.RouteProviderFactoryInitializer;
import com.intel.wearable.platform.timeiq.routines.AutoBlockRoutineOnBe;
import com.intel.wearable.platform.timeiq.routines.IRoutinesModule;
import com.intel.wearable.platform.timeiq.routines.factory.RoutineFactoryInitializer;
import com.intel.wearable.platform.timeiq.sensors.engine.ScheduledTasksManager;
import com.intel.wearable.platform.timeiq.sensors.screen.IWakeUpManager;
import com.intel.wearable.platform.timeiq.sinc.api.SincInitializer;
import com.intel.wearable.platform.timeiq.suggestions.SuggestionsFactoryInitializer;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;
import com.intel.wearable.platform.timeiq.ttlAlerts.factory.TtlAlertsProviderFactoryInitializer;
import com.intel.wearable.platform.timeiq.usernote.UserNotesFactoryInitializer;
import com.intel.wearable.platform.timeiq.userstate.factory.UserStateFactoryInitializer;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IMessageListener so runEngines can register this instance with the internal message
 * engine. Most state lives in instance fields of the single s_instance, while the init flags are
 * static.
 */
public class SDKLoader implements IMessageListener {

    private static final String TAG = "SDKLoader";
    private static final String DEVICE_DATA_SOURCE_SDK_LOADER = "SDKLoader";

    /**
     * Written only by enableCachedDao and read once in runEngines, so a value set after initSDK
     * has run no longer affects memory-state auditing.
     */
    private static boolean AUDIT_MEMORY_USAGE = false;

    /**
     * Static and never reset. Once it is true, initSDK skips all setup and returns
     * m_bInitSucceeded, and setClassFactoryOverride throws.
     */
    private static boolean m_bInitialized = false;
    /**
     * Set when the one run of the setup finished every step, so later calls report that run.
     */
    private static boolean m_bInitSucceeded = false;
    /**
     * Created eagerly when the class loads; with the private constructor, this is the only
     * instance.
     */
    private static SDKLoader s_instance = new SDKLoader();
    /**
     * Held as Object and passed unchanged to platformServices.init,
     * AndroidInitFacade.initAllSingleTones and AndroidCalendarUtil.
     */
    private Object m_context;
    private IAuthCredentialsProvider m_authCredentialsProvider;
    /**
     * Guards the body of runEngines so it runs at most once; it is set only after every engine
     * step has returned.
     */
    private boolean m_bEnginesInitialized = false;
    /**
     * Becomes true in onReceive once the events engine module reports that its initialization has
     * completed.
     */
    private boolean m_bSDKRunning = false;
    /**
     * The static initFactoryGeneral registers its classes in initFactories, and this instance's
     * init() runs near the end of a successful initSDK.
     */
    private SincInitializer sincInitializer = new SincInitializer();
    /**
     * Created in initSDK before runEngines, verifyBuildPrefsFilesSizeLimitations, pushInit or
     * onReceive can run, all of which log through it without a null check; runEngines may add a
     * file logger to it.
     */
    private TSOCompositeLogger m_tsoCompositeLogger;
    /**
     * Resolved in runEngines and used by onReceive to send the SDK_LOADER init-done message.
     */
    private IInternalMessageEngine m_internalMsgHandler;
    /**
     * Read only in initFactories, after every default registration, so the classes it registers
     * replace the defaults.
     */
    private IClassFactoryOverride classFactoryOverride;

    private SDKLoader() {
    }


    // ======================================================
    // [Public] Methods
    // ======================================================
    public static SDKLoader getInstance() {
        // Always the same eagerly built instance.
        return s_instance;
    }

    /**
     * Becomes true partway through the first initSDK run, so it can report true even when that run
     * returned false or threw.
     */
    public static boolean isInitialized() {
        return m_bInitialized;
    }

    /**
     * Returns false when there is no provider, when the user is not logged in, or when the
     * file-system or database upgrade fails with anything other than WARNING_UPGRADE. The whole
     * body runs at most once per process, under this instance's lock; a later call returns what
     * that run came to.
     */
    public synchronized boolean initSDK(Object context, final IAuthCredentialsProvider authCredentialsProvider,
                                        String cloudServerHost, boolean isChunkedData, String gcmSenderId, Boolean isRemindersSyncEnabled) {
        // This check comes before the m_bInitialized test, so a call with a missing or logged-out
        // provider returns false even after a successful earlier run.
        if ((authCredentialsProvider == null) || !authCredentialsProvider.isUserLoggedIn()) {
            return false;
        }

        if (!m_bInitialized) {
            m_context = context;
            m_authCredentialsProvider = authCredentialsProvider;

            // These static settings are written before HttpProviderSettings.updateSettings and
            // before any factory registration or resolve.
            SDKPreferences.setIsChunkedData(isChunkedData);
            SDKPreferences.setCloudServerHost(cloudServerHost);
            SDKPreferences.setRemindersSyncEnabled(isRemindersSyncEnabled);
            PushMsgManager.setGcmSenderId(gcmSenderId);

            HttpProviderSettings.updateSettings();

            // Must run before any resolve below, because every later lookup depends on these
            // registrations and on the optional override.
            initFactories();

            final ClassFactory classFactory = ClassFactory.getInstance();

            // platformServices.init must precede upgradeFileSystem and handleSDKUpgrade, which
            // read the previously installed version from it.
            IPlatformServices platformServices = classFactory.resolve(IPlatformServices.class);
            platformServices.init(m_context);

            // The same AndroidSystemUtils object is installed in SystemUtilsHelper and passed to
            // upgradeFileSystem, so the user folder name set there is the one the helper's
            // utilities use.
            AndroidSystemUtils androidSystemUtils = new AndroidSystemUtils();
            SystemUtilsHelper.initSystemUtils(androidSystemUtils);

            IDbManager dbManager = classFactory.resolve(IDbManager.class);

            // Sets the per-user database and folder names that initDBRepository reads below; its
            // result is only acted on after the engines are running.
            Result resultToReturn = upgradeFileSystem(platformServices, dbManager, classFactory.resolve(ICertificatesAliasManager.class), androidSystemUtils, m_authCredentialsProvider.getUserInfo().getIdentifier());

            //build members for the composite logger
            List<ITSOLogger> iTSOLoggers = new ArrayList<>();
            // The composite starts with the Android and remote-audit loggers, and runEngines may
            // append a file logger when the build prefs ask for it.
            iTSOLoggers.add(new TSOLoggerAndroidImpl());
            iTSOLoggers.add(new TSORemoteAuditLogger());

            m_tsoCompositeLogger = new TSOCompositeLogger(iTSOLoggers);
            // Registering the instance means later ITSOLogger resolves get this same composite
            // rather than a new object.
            classFactory.register(ITSOLogger.class, m_tsoCompositeLogger);

            // Depends on m_authCredentialsProvider having been stored above.
            initAuthorization();

            // Set before runEngines, which throws unless this is true. It is also set before the
            // upgrade result is checked. After a false return below, a second call returns false
            // again without repeating any step.
            m_bInitialized = true;

            //initialize db repository after unifying the db names
            AndroidInitFacade.initDBRepository(dbManager.getUserDbName());

            // Starts as true so that handleSDKUpgrade runs only when the file-system step fully
            // succeeded; after a WARNING_UPGRADE result it is skipped, and the installed version
            // is not recorded.
            boolean upgradeSucceeded = true;
            if (resultToReturn.isSuccess()) {
                upgradeSucceeded = handleSDKUpgrade(platformServices, dbManager);
            }

            // Registered before runEngines, which looks it up with tryResolve.
            classFactory.register(MemoryStateManager.class);

            // Runs even when an upgrade step failed, so the engines and debug controller are up
            // before any false return. If it throws, m_bInitialized is already true and later
            // calls just return false.
            runEngines();

            // The debug controller receives the same composite logger the rest of the loader uses.
            IDebugController debugController = classFactory.resolve(IDebugController.class);
            debugController.setCompositeLogger(m_tsoCompositeLogger);
            debugController.start();

            // If the file-system result succeeded but the database upgrade failed, the call
            // returns false. A file-system failure other than WARNING_UPGRADE is logged as an
            // error and returns false. WARNING_UPGRADE is logged as a warning and setup continues.
            if (resultToReturn.isSuccess()) {
                if (!upgradeSucceeded) {
                    m_tsoCompositeLogger.d(TAG, "SDK upgrade failed. aborting SDKLoader");
                    return false;
                }
            } else {
                if (ResultCode.WARNING_UPGRADE != resultToReturn.getResultCode()) {
                    m_tsoCompositeLogger.e(TAG, resultToReturn.getMessage());
                    return false;
                } else {
                    m_tsoCompositeLogger.w(TAG, resultToReturn.getMessage());
                }
            }

            // fAsync is false, so this goes through auditManager.audit rather than sendImmediate.
            auditDeviceData(false, TAG);

            DBSizeManager.checkDBSize();

            // Throws a RuntimeException when the log size limits conflict, leaving
            // m_bInitSucceeded false with m_bInitialized already true.
            verifyBuildPrefsFilesSizeLimitations();

            sincInitializer.init();

            // The returned objects are not kept; the calls are made only to resolve these
            // components through the factory.
            ClassFactory.getInstance().tryResolve(IAskManager.class);
            ClassFactory.getInstance().tryResolve(ICloudSync.class);
            ClassFactory.getInstance().tryResolve(RemoteOpManager.class);
            // Push setup failures are logged inside pushInit rather than thrown, so they do not
            // block m_bInitSucceeded.
            pushInit();
            m_bInitSucceeded = true;
        }
        return m_bInitSucceeded;
    }

    /**
     * Derives the user folder name from the user identifier and gives it to the database manager,
     * the system utils and the certificates alias manager. Renames run only for a previous version
     * that is not -1 and is below 114. For example, previous version 110 runs both renames and
     * returns the three results merged by unifyResult. Version 118, or -1, returns the name result
     * alone.
     */
    private Result upgradeFileSystem(IPlatformServices platformServices, IDbManager dbManager,
                                     ICertificatesAliasManager certificatesAliasManager, AndroidSystemUtils systemUtils, String userIdentifier) {
        Result resultToReturn;

        int prevInsualledVersion = platformServices.getPreviousInstalledVersion();

        ResultData<String> fileSystemNameResult = SystemUtilsHelper.getUserUniqueId(userIdentifier);

        // The name is set on all three components before the result is checked, so they get
        // whatever getData returns even when the lookup reported a failure.
        String fileSystemUserFolderName = fileSystemNameResult.getData();
        dbManager.setUserDbName(fileSystemUserFolderName);
        systemUtils.setUserFileSystemName(fileSystemUserFolderName);
        certificatesAliasManager.setUserUniqueId(fileSystemUserFolderName);

        resultToReturn = fileSystemNameResult;

        if ((prevInsualledVersion != -1) && (prevInsualledVersion < 121)) {
            //the old naming mechanism was before version 114
            if (prevInsualledVersion < 114) {
                Result dbRenameResult = dbManager.upgradeDbName();

                Result systemFileStructureResult = systemUtils.upgradeFileStructureName();

                // Merges pairwise, first the name result with the database rename, then that
                // outcome with the folder rename, so a failure in any step carries through.
                resultToReturn = unifyResult(fileSystemNameResult, dbRenameResult);
                resultToReturn = unifyResult(resultToReturn, systemFileStructureResult);
            }
        }

        return resultToReturn;
    }

    /**
     * Returns whichever result failed. If res2 succeeds it returns res1, which may itself be
     * failing. If only res2 fails it returns res2. If both fail it builds a new Result with both
     * messages joined by " ; ", keeping res1's code unless that code is WARNING_UPGRADE. Example:
     * res1 WARNING_UPGRADE "a", res2 code X "b" gives Result(X, "a ; b"), so a hard error outranks
     * a warning.
     */
    private Result unifyResult(Result res1, Result res2) {
        Result resultToReturn = res2;

        if (!res2.isSuccess()) {
            if (!res1.isSuccess()) {
                ResultCode resultCode;
                if (ResultCode.WARNING_UPGRADE == res1.getResultCode()) {
                    resultCode = res2.getResultCode();
                } else {
                    resultCode = res1.getResultCode();
                }

                resultToReturn = new Result(resultCode, res1.getMessage() + " ; " + res2.getMessage());
            }
        } else {
            resultToReturn = res1;
        }

        return resultToReturn;

    }

    /**
     * For a previous version that is not -1 and is below 121, such as 118, this calls
     * updateAllDBs(118, 121). A WARNING_UPGRADE result only logs a warning, while any other
     * failure logs an error and returns false. On every path except that failure, 121 is stored as
     * the current installed version, including when no upgrade was needed.
     */
    private boolean handleSDKUpgrade(IPlatformServices platformServices, IDbManager dbManager) {
        boolean bRet = true;

        int prevInsualledVersion = platformServices.getPreviousInstalledVersion();
        if ((prevInsualledVersion != -1) && (prevInsualledVersion < 121)) {

            Result res = dbManager.updateAllDBs(prevInsualledVersion, 121);
            if (!res.isSuccess()) {
                if (ResultCode.WARNING_UPGRADE != res.getResultCode()) {
                    m_tsoCompositeLogger.e(TAG, "ERROR while upgrading the sdk from: " + prevInsualledVersion + " to: " + 121 + " error:" + res.getMessage());
                    bRet = false;
                } else {
                    m_tsoCompositeLogger.w(TAG, "WARNING while upgrading the sdk from: " + prevInsualledVersion + " to: " + 121 + " error:" + res.getMessage());
                }
            }
        }
        if (bRet) {
            platformServices.setCurrentInstalledVersion(121);
        }

        return bRet;
    }

    /**
     * A missing push manager or an exception from its init is logged as an error and never
     * propagated, so initSDK continues.
     */
    private void pushInit() {
        ClassFactory classFactory = ClassFactory.getInstance();
        IPushManager pushMng = classFactory.tryResolve(IPushManager.class);
        if (pushMng != null) {
            try {
                pushMng.init();
            } catch (Exception e) {
                m_tsoCompositeLogger.e(TAG, "Failed to initialize PushManager", e);
            }

        } else {
            m_tsoCompositeLogger.e(TAG, "Failed to initialize PushManager");
        }
    }

    /**
     * Must be called before initSDK, because the override is only applied in initFactories and
     * this throws once m_bInitialized is set. Being synchronized, it cannot interleave with a
     * running initSDK.
     */
    public synchronized void setClassFactoryOverride(IClassFactoryOverride classFactoryOverride) {
        if (m_bInitialized) {
            throw new IllegalStateException("SDK already initialized");
        }

        this.classFactoryOverride = classFactoryOverride;
    }

    /**
     * Called only from initSDK after m_bInitialized is set. Because both methods synchronize on
     * the same instance, the reentrant lock is already held here.
     */
    private synchronized void runEngines() {

        if (!m_bInitialized) {
            throw new RuntimeException("SDK must be initialized before running engines !!!");
        }

        if (!m_bEnginesInitialized) {
            // Preferences are initialized first because the lines below read build, default and
            // user prefs, and initCalendars reads user prefs too.
            initPreferences();
            ClassFactory.getInstance().resolve(IHttpProvider.class).setupDebugSettings(ClassFactory.getInstance().resolve(IUserPrefs.class));

            // When the default-prefs flag is set, any existing IMotRecommender registration is
            // removed and replaced by MotRecommender before anything else resolves it.
            if (ClassFactory.getInstance().resolve(ISdkDefaultPrefs.class).getBoolean("TimelinePrefs.ENABLE_MOT_RECOMMENDATION")) {
                ClassFactory.getInstance().unRegister(IMotRecommender.class);
                ClassFactory.getInstance().register(IMotRecommender.class, MotRecommender.class);
            }

            if (ClassFactory.getInstance().resolve(IBuildPrefs.class).getBoolean("LogFilePrefs.MAIN_LOG")) {
                m_tsoCompositeLogger.addLogger(new TSOLoggerFileImpl());
            }

            AndroidInitFacade.initAllSingleTones(m_context);

            //restore memory
            TSOPlacesEngine.getInstance().restoreModulesMemory();

            initCalendars();

            // The returned reminders manager is not kept; the call only has it created.
            RemindersManagerFactory.getRemindersManager();
            ClassFactory.getInstance().resolve(IPlacesEngine.class).activateAllModules();
            ClassFactory.getInstance().resolve(IContactsModule.class);

            ClassFactory.getInstance().resolve(ITextIntentExtractorHub.class);
            ClassFactory.getInstance().resolve(ITextMessageListener.class);
            ClassFactory.getInstance().resolve(IntentExtractionReceiver.class);

            CallsInitializer.init();

            EventsClassPool.initEventsEngine();

            // The manager is kept only in this local variable once started.
            ScheduledTasksManager scheduledTasksManager = new ScheduledTasksManager();
            scheduledTasksManager.start();

            ClassFactory.getInstance().resolve(IDestinationDetectionModule.class);

            ClassFactory.getInstance().resolve(IRoutinesModule.class);

            m_internalMsgHandler = ClassFactory.getInstance().resolve(IInternalMessageEngine.class);
            // From here on, onReceive can be invoked with internal messages.
            m_internalMsgHandler.register(this);

            ClassFactory.getInstance().resolve(IDozeModeHandler.class).registerForDozeChanges();

            ClassFactory.getInstance().resolve(AutoBlockRoutineOnBe.class).start();

            MemoryStateManager memoryStateManager = ClassFactory.getInstance().tryResolve(MemoryStateManager.class);
            // Runs only if enableCachedDao turned the flag on before this point and the
            // MemoryStateManager registered in initSDK can be resolved.
            if (AUDIT_MEMORY_USAGE && (memoryStateManager != null)) {
                memoryStateManager.init();
            }

            ClassFactory.getInstance().resolve(IPendingRemindersManager.class).start();

            ClassFactory.getInstance().resolve(INotificationsProvider.class).init();

            ClassFactory.getInstance().resolve(IWakeUpManager.class).init();

            MomentOsInitializer.init();


            // Set only after every step above has returned, so an exception partway through leaves
            // it false.
            m_bEnginesInitialized = true;
        }
    }

    /**
     * Compares the two log-size build prefs. For example, a maximum of 50 MB with 50 MB after
     * deletion fails, because the maximum must be strictly larger, while 100 and 50 pass. A
     * failure is logged and thrown as a RuntimeException. The check is skipped when no IBuildPrefs
     * resolves.
     */
    private void verifyBuildPrefsFilesSizeLimitations() {
        IBuildPrefs buildPrefs = ClassFactory.getInstance().resolve(IBuildPrefs.class);
        if (buildPrefs != null) {
            long maxSize;
            long maxTotalSizeAfterDeletion;
            maxSize = buildPrefs.getLong("LogFilePrefs.MAX_TOTAL_SIZE_IN_MB");
            maxTotalSizeAfterDeletion = buildPrefs.getLong("LogFilePrefs.MAX_TOTAL_SIZE_AFTER_DELETION_IN_MB");

            if (maxSize <= maxTotalSizeAfterDeletion) {
                String errorMsg = "Problem with build prefs: MAX_TOTAL_SIZE_IN_MB *MUST* be bigger tha MAX_TOTAL_SIZE_AFTER_DELETION_IN_MB. " +
                        "TLC app cannot start." +
                        "Current values: MAX_TOTAL_SIZE_IN_MB= " + maxSize + " MB, MAX_TOTAL_SIZE_AFTER_DELETION_IN_MB = " + maxTotalSizeAfterDeletion + " MB";
                m_tsoCompositeLogger.e(TAG, errorMsg);
                throw new RuntimeException(errorMsg);
            }
        }

    }

    /**
     * Initializes build prefs, then the SDK defaults, then user prefs.
     */
    private void initPreferences() {
        ClassFactory.getInstance().resolve(IBuildPrefs.class).init();
        ClassFactory.getInstance().resolve(ISdkDefaultPrefs.class).init();
        ClassFactory.getInstance().resolve(IUserPrefs.class).init();
    }

    /**
     * Gives the calendars manager every calendar on the device, then selects the read and write
     * calendars whose ids are saved in user prefs. Example: saved read ids [a, b] with device
     * calendars a and c gives a read list of [a]. If no saved id matches, setReadCalendars is not
     * called. The write calendar is the first calendar whose id equals the saved value, and
     * nothing is set when none matches.
     */
    private void initCalendars() {

        TSOLogger.get().d(TAG, "Started init calendars");
        List<ICalendar> allAvailableCalendarsList = AndroidCalendarUtil.getAllAvailableCalendars(m_context);
        TSOLogger.get().d(TAG, "size: " + allAvailableCalendarsList.size());
        ITSOCalendarsManager tsoCalendarsManager = ClassFactory.getInstance().resolve(ITSOCalendarsManager.class);
        tsoCalendarsManager.setAllAvailableCalendars(allAvailableCalendarsList);

        IUserPrefs userPrefs = ClassFactory.getInstance().resolve(IUserPrefs.class);

        boolean containsRead = userPrefs.contains("CalendarPrefs.READ_CALENDARS_LIST");
        boolean containsWrite = userPrefs.contains("CalendarPrefs.WRITE_CALENDAR");

        TSOLogger.get().d(TAG, "User prefs: containsRead: " + containsRead + "contains write " + containsWrite);

        if (containsRead) {
            List<ICalendar> readCalendarList = new ArrayList<>();
            List<String> readCalListIds = userPrefs.getStringArray("CalendarPrefs.READ_CALENDARS_LIST");
            TSOLogger.get().d(TAG, "read calendar ids from prefs: " + readCalListIds);
            // Keeps the device's calendar order, not the order of the saved ids.
            for (ICalendar calendar : allAvailableCalendarsList) {
                if (readCalListIds.contains(calendar.getCalendarId())) {
                    readCalendarList.add(calendar);
                }
            }

            if (readCalendarList.size() != readCalListIds.size()) {
            }
            if (!readCalendarList.isEmpty()) {
                TSOLogger.get().d(TAG, "setting read calendars in calendarsmanager");
                tsoCalendarsManager.setReadCalendars(readCalendarList);
            }
        }

        if (containsWrite) {
            String writeCalId = userPrefs.getString("CalendarPrefs.WRITE_CALENDAR");
            for (ICalendar calendar : allAvailableCalendarsList) {
                if (calendar.getCalendarId().equals(writeCalId)) {
                    tsoCalendarsManager.setWriteCalendar(calendar);
                    // Returning here stops the scan after the first match; no steps follow in this
                    // method.
                    return;
                }
            }
        }
    }

    /**
     * Passes the credentials provider stored by initSDK, so this must run after
     * m_authCredentialsProvider is assigned.
     */
    private void initAuthorization() {
        ClassFactory.getInstance().resolve(IAuthorizationManager.class).init(m_authCredentialsProvider);
    }


    /**
     * Each module's initializer registers its classes on the same ClassFactory instance. The
     * override runs after all of them, so its registrations replace the defaults.
     */
    private void initFactories() {
        SincInitializer.initFactoryGeneral(ClassFactory.getInstance());
        AndroidFactoryInitializer.initFactoryGeneral(ClassFactory.getInstance());
        CommonFactoryInitializer.initFactoryGeneral(ClassFactory.getInstance());
        TSOPlacesFactoryInitializer.initFactoryGeneral(ClassFactory.getInstance());
        TtlAlertsProviderFactoryInitializer.initFactoryGeneral(ClassFactory.getInstance());
        UserStateFactoryInitializer.initFactoryGeneral(ClassFactory.getInstance());
        RouteProviderFactoryInitializer.initFactoryGeneral(ClassFactory.getInstance());
        ResolverFactoryInitializer.initFactoryGeneral(ClassFactory.getInstance());
        TSOCoreFactoryInitializer.initFactoryGeneral(ClassFactory.getInstance());
        RemindersFactoryInitializer.initFactoryGeneral(ClassFactory.getInstance());
        EventsFactoryInitializer.initFactoryGeneral(ClassFactory.getInstance());
        AskFactoryInitializer.initFactoryGeneral(ClassFactory.getInstance());
        RoutineFactoryInitializer.initFactoryGeneral(ClassFactory.getInstance());
        UserNotesFactoryInitializer.initFactoryGeneral(ClassFactory.getInstance());
        MomentOsFactoryInializer.initFactoryGeneral(ClassFactory.getInstance());
        RemoteOpFactoryInitializer.initFactoryGeneral(ClassFactory.getInstance());
        SuggestionsFactoryInitializer.initFactoryGeneral(ClassFactory.getInstance());


        if (classFactoryOverride != null) {
            classFactoryOverride.doOverrideClassFactory(ClassFactory.getInstance());
        }


    }


    /**
     * When fAsync is true the device data goes through sendImmediate, otherwise through audit. It
     * needs the provider stored by initSDK, because createDeviceDataAuditObj reads the provider's
     * login type.
     */
    public synchronized void auditDeviceData(boolean fAsync, String source) {
        DeviceDataAuditObj deviceDataObj = createDeviceDataAuditObj(m_authCredentialsProvider, source);
        IAuditManager auditManager = ClassFactory.getInstance().resolve(IAuditManager.class);
        if (fAsync) {
            auditManager.sendImmediate(deviceDataObj, eAuditLabels.DEVICE_DATA);
        } else {
            auditManager.audit(deviceDataObj, eAuditLabels.DEVICE_DATA);
        }
    }

    /**
     * Every field comes from the resolved IDeviceInfo except the data source and the login type,
     * which come from the arguments. A null provider fails when its login type is read.
     */
    public static DeviceDataAuditObj createDeviceDataAuditObj(IAuthCredentialsProvider authCredentialsProvider, String dataSource) {
        IDeviceInfo deviceInfo = ClassFactory.getInstance().resolve(IDeviceInfo.class);

        return new DeviceDataAuditObj(deviceInfo.getDeviceSDKVersion(),
                deviceInfo.getManufacturer(),
                deviceInfo.getDeviceModel(),
                deviceInfo.getOSVersion(),
                deviceInfo.getOSVersionIncremental(),
                deviceInfo.getSDKVersion(),
                deviceInfo.getSDKFullBuildDate(),
                deviceInfo.getSDKShortBuildDate(),
                deviceInfo.getBrand(),
                deviceInfo.getProduct(),
                deviceInfo.getDeviceDesign(),
                deviceInfo.getSystemUptimeMillis(),
                deviceInfo.getNetworkOperatorName(),
                dataSource,
                authCredentialsProvider.getLoginType(),
                deviceInfo.getSimCountryIso(),
                deviceInfo.getDeviceIdentifier(),
                deviceInfo.getHasPhonePermission(),
                deviceInfo.getPackageName());
    }

    /**
     * Only INIT_COMPLETED messages are inspected, and other types are ignored without logging.
     * Missing data or a missing component, or a null message, is logged as a problem. Only the
     * EVENTS_ENGINE_MODULE component marks the SDK running and sends the loader's own SDK_LOADER
     * init-done message. The data is cast to InitializationCompletedMsg without a type check.
     */
    @Override
    public void onReceive(IMessage message) {
        boolean problem = false;
        if (message != null) {
            if (message.getType().equals(InnerMessageType.INIT_COMPLETED)) {
                if (message.getData() != null && ((InitializationCompletedMsg) message.getData()).getInitializedComponent() != null) {
                    if (((InitializationCompletedMsg) message.getData()).getInitializedComponent().equals(InitializedComponents.EVENTS_ENGINE_MODULE)) {
                        m_bSDKRunning = true;
                        m_tsoCompositeLogger.d(TAG, "Received= " + message.getData().toString());

                        IMessage msg = MessageUtils.sendInitDoneMsg(m_internalMsgHandler, InitializedComponents.SDK_LOADER);
                        m_tsoCompositeLogger.d(TAG, "Sent = " + msg.getData().toString());
                    }
                } else {
                    //Problem with the type and the data type fields
                    problem = true;
                }
            }
        } else {
            //Problem with the message itself
            problem = true;
        }
        if (problem) {

            if (message != null) {
                m_tsoCompositeLogger.e(TAG, "Problem with received message. message = " + message.toString());
            } else {
                m_tsoCompositeLogger.e(TAG, "Problem with received message. message = null");
            }
        }
    }

    /**
     * Configures DAO caching and memory-usage auditing. The audit flag is read only once, in
     * runEngines, so both should be set before initSDK.
     */
    public static void enableCachedDao(boolean enableCachedDAO, boolean auditMemoryUsage) {
        CommonDaoInitializerSQL.enableCachedDao(enableCachedDAO);
        AUDIT_MEMORY_USAGE = auditMemoryUsage;
    }
}
