package com.intel.wearable.platform.timeiq.core.initiation.initiation;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.logger.TSOCompositeLogger;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.system.SystemUtilsHelper;
import com.intel.wearable.platform.timeiq.intentextraction.IntentExtractionReceiver;
import com.intel.wearable.platform.timeiq.platform.android.common.logger.placeslogger.TSOLoggerAndroidImpl;
import com.intel.wearable.platform.timeiq.platform.android.factory.AndroidFactoryInitializer;
import com.intel.wearable.platform.timeiq.platform.android.sensors.utils.AndroidTestSystemUtils;
import com.intel.wearable.platform.timeiq.platform.java.init.JavaInitTestFacade;

import java.util.ArrayList;

/**
 * Initializes the modules of the Android platform in test mode, in a specific order.
 */
public class AndroidInitTestFacade {

    //region Members
    public static final String BASE_USER_ID = "AndroidTestUserID";
    /**
     * Stays null until initClassPools runs.
     */
    private static  String  testUserId ;
    //endregion

    //region Methods

    public static void initClassPools() {
        // The user id is generated first, so each initClassPools call gets a new id that
        // initSystemAndDao later passes to auth and DAO init.
        initTestUserId();
        //init factory module
        AndroidFactoryInitializer.initFactoryGeneral4Testing(ClassFactory.getInstance());
        //init joint class pools
        JavaInitTestFacade.initJointClassPools();
    }

    /**
     * initializing the logger.
     */
    public static void initLogger() {
        //Create a composite logger containing all appenders that are supported on android.
        ArrayList<ITSOLogger> supportedAppenders = new ArrayList<>();
        supportedAppenders.add(new TSOLoggerAndroidImpl());
        TSOCompositeLogger proxyLogger = new TSOCompositeLogger(supportedAppenders);

        //register the new proxy logger
        ClassFactory.getInstance().register(ITSOLogger.class, proxyLogger);
        // Logged through TSOLogger after registration, so it goes to the new composite logger.
        TSOLogger.get().i("TSO", "Proxy Logger running **************");
    }


    /**
     * initializing system utils, auth and DAO.
     */
    public static void initSystemAndDao() {

        // Call initClassPools first; otherwise getTestUserId returns null and auth and DAO are set
        // up with a null user id.
        SystemUtilsHelper.initSystemUtils(new AndroidTestSystemUtils());

        //init auth and DAO
        JavaInitTestFacade.initAuthAndDao(getTestUserId());

        //init IntentExtractionReceiver
        ClassFactory.getInstance().register(IntentExtractionReceiver.class, IntentExtractionReceiver.class);

    }


    /**
     * initializing modules, device state, location provider and simulator.
     */
    public static void initModulesDeviceStateLocationProviderAndSimulator() {

        JavaInitTestFacade.initModulesDeviceStateLocationProviderAndSimulator();
    }

    public static void disposeAllSingleTones() {
        JavaInitTestFacade.disposeAllSingleTones();

    }

    public static void disposeClassPool() {

        JavaInitTestFacade.disposeClassPool();
    }


    /**
     * Returns null if initClassPools has not run yet.
     */
    public static String getTestUserId() {
        return testUserId;
    }


    private static void initTestUserId() {
        // Appending the current millis makes ids from separate runs differ, e.g.
        // "AndroidTestUserID_12345".
        testUserId = BASE_USER_ID+"_"+System.currentTimeMillis();
    }


    //endregion
}
