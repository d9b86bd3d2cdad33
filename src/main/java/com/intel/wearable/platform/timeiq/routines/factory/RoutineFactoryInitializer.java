/*
 * Registers the routines implementations in a ClassFactory, binding each interface to its concrete
 * class so that later resolve calls for that interface obtain the routines module, manager or
 * input-visit module.
 */
package com.intel.wearable.platform.timeiq.routines.factory;

import com.intel.wearable.platform.timeiq.api.routines.IRoutinesManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.routines.AutoBlockRoutineOnBe;
import com.intel.wearable.platform.timeiq.routines.IRoutinesInputVisitModule;
import com.intel.wearable.platform.timeiq.routines.IRoutinesModule;
import com.intel.wearable.platform.timeiq.routines.RoutinesInputVisitModule;
import com.intel.wearable.platform.timeiq.routines.RoutinesManager;
import com.intel.wearable.platform.timeiq.routines.RoutinesModule;

/**
 * Routine factory initializer
 */
public class RoutineFactoryInitializer {
	
	public static void initFactoryGeneral(ClassFactory classFactory){
		classFactory.register(IRoutinesModule.class, RoutinesModule.class);
		classFactory.register(IRoutinesManager.class, RoutinesManager.class);
		classFactory.register(IRoutinesInputVisitModule.class, RoutinesInputVisitModule.class);
		// Registered under its own class with no interface, so it is resolved by the concrete
		// type.
		classFactory.register(AutoBlockRoutineOnBe.class);
	}

}
