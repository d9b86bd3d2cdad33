package com.intel.wearable.platform.timeiq.test;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.core.initiation.initiation.AndroidInitTestFacade;

import junit.framework.TestCase;

/**
 * Functional test case
 */
public class FunctionalTestCase extends TestCase {

    /**
     * Plain JUnit variant using the Android init facade. No context is available, so platform
     * services and system utils are not initialized here.
     */
    @Override
    protected void setUp() throws Exception {

        super.setUp();
        // Entries left by an earlier test are removed before the pools are registered again.
        ClassFactory.getInstance().clearAll();

        //regular init of test class pool
        AndroidInitTestFacade.initClassPools();

        //override class factory (if necessary)
        ClassFactory classFactory = ClassFactory.getInstance();
        // Overrides are registered before the logger, DAO and modules are initialized.
        doOverrideClassFactory(classFactory);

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

        // Singletons are disposed before the factory is emptied, so the next test starts clean.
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
