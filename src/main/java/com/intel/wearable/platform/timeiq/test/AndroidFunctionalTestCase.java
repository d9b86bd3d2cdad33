package com.intel.wearable.platform.timeiq.test;

import android.test.AndroidTestCase;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.system.SystemUtilsHelper;
import com.intel.wearable.platform.timeiq.core.initiation.initiation.AndroidInitTestFacade;
import com.intel.wearable.platform.timeiq.platform.android.sensors.utils.AndroidTestSystemUtils;

/**
 * Functional test case for Android platform
 */
public class AndroidFunctionalTestCase extends AndroidTestCase {

    @Override
    protected void setUp() throws Exception {

        super.setUp();
        // Registrations from a previous test are dropped before the pools are rebuilt.
        ClassFactory.getInstance().clearAll();

        //regular init of test class pool for android
        AndroidInitTestFacade.initClassPools();

        //override class factory (if necessary)
        ClassFactory classFactory = ClassFactory.getInstance();
        // Overrides go in before anything is resolved below.
        doOverrideClassFactory(classFactory);


        //init the android location service with the application context
        classFactory.resolve(IPlatformServices.class).init(getContext());
        // Test system utils are set before initLogger and initSystemAndDao, which run after this
        // call.
        SystemUtilsHelper.initSystemUtils(new AndroidTestSystemUtils());



        AndroidInitTestFacade.initLogger();
        AndroidInitTestFacade.initSystemAndDao();

        //here you can modify db
        doModifyDaoDB();

        //initiate of device state, location provider and simulator. Some tests might want to disable
        // it (or change order)
        AndroidInitTestFacade.initModulesDeviceStateLocationProviderAndSimulator();


    }


    @Override
    protected void tearDown() throws Exception {

        // Singletons are disposed first, then the factory is cleared, so no state carries into the
        // next test.
        AndroidInitTestFacade.disposeAllSingleTones();
        ClassFactory.getInstance().clearAll();
        super.tearDown();
    }

    /**
     * Hook method to override classes if needed
     * @param classFactory
     */
    protected void doOverrideClassFactory(ClassFactory classFactory){

    }


    /**
     * hook for changing Db
     */
    protected void doModifyDaoDB(){

    }

}
