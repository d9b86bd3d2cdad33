package com.intel.wearable.platform.timeiq.platform.java.tests;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.platform.java.init.JavaInitTestFacade;

import junit.framework.TestCase;

/**
 * Functional test case for Java platform
 */
public abstract class JavaFunctionalTestCase extends TestCase {

    @Override
    protected void setUp() throws Exception {

        super.setUp();
        // The factory is cleared first so that registrations left by a previous test are not seen
        // by this one.
        ClassFactory.getInstance().clearAll();

        //regular init of test class pool for java
        JavaInitTestFacade.initClassPools();

        //override class factory (if necessary)
        ClassFactory classFactory = ClassFactory.getInstance();
        // This hook runs after the default pools are registered and before the logger and DAO are
        // initialized, so the logger and DAO are set up after any overrides.
        doOverrideClassFactory(classFactory);


        JavaInitTestFacade.initLogger();
        // The DAO exists before doModifyDaoDB runs, and the DB changes are in place before the
        // modules start.
        JavaInitTestFacade.initSystemAndDao();

        //here you can modify db
        doModifyDaoDB();

        //initiate of device state, location provider and simulator. Some tests might want to disable
        // it (or change order)
        JavaInitTestFacade.initModulesDeviceStateLocationProviderAndSimulator();


    }


    @Override
    protected void tearDown() throws Exception {

        // Singletons are disposed before the factory is emptied, then the factory is cleared so
        // the next test starts empty.
        JavaInitTestFacade.disposeAllSingleTones();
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
