/*
 * Binds the user-state interfaces, the two state data providers and destination detection to
 * concrete classes in a ClassFactory, so later resolve calls on that factory can build them.
 * initFactoryGeneral sets the general bindings. The testing variant runs it first and then
 * registers two interfaces again, so the debug manager module is the last class bound to
 * IUserStateManagerModule.
 */
package com.intel.wearable.platform.timeiq.userstate.factory;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.places.modules.destinationsensing.DestSensingModule;
import com.intel.wearable.platform.timeiq.places.modules.destinationsensing.IDestinationDetectionModule;
import com.intel.wearable.platform.timeiq.userstate.IMotStateDataProvider;
import com.intel.wearable.platform.timeiq.userstate.IUserStateFilter;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;
import com.intel.wearable.platform.timeiq.userstate.IUserStateMonitor;
import com.intel.wearable.platform.timeiq.userstate.IVipStateDataProvider;
import com.intel.wearable.platform.timeiq.userstate.MotStateDataProvider;
import com.intel.wearable.platform.timeiq.userstate.UserStateFilter;
import com.intel.wearable.platform.timeiq.userstate.UserStateManagerModule;
import com.intel.wearable.platform.timeiq.userstate.UserStateManagerModuleDebug;
import com.intel.wearable.platform.timeiq.userstate.UserStateMonitor;
import com.intel.wearable.platform.timeiq.userstate.VipStateDataProvider;

public class UserStateFactoryInitializer {

	public static void initFactoryGeneral(ClassFactory classFactory) {
		
		classFactory.register(IUserStateManagerModule.class, UserStateManagerModule.class);
		classFactory.register(IUserStateFilter.class, UserStateFilter.class);
		classFactory.register(IUserStateMonitor.class,UserStateMonitor.class);

		classFactory.register(IVipStateDataProvider.class,VipStateDataProvider.class);
		classFactory.register(IMotStateDataProvider.class,MotStateDataProvider.class);		
		classFactory.register(IDestinationDetectionModule.class,DestSensingModule.class);		


	}

	/**
	 * Must call initFactoryGeneral before its own registrations so the debug binding comes after
	 * the general one for the same interface.
	 */
	public static void initFactoryGeneral4Testing(ClassFactory classFactory) {
		initFactoryGeneral(classFactory);
		classFactory.register(IUserStateManagerModule.class, UserStateManagerModuleDebug.class);
		// Repeats the DestSensingModule binding already made by initFactoryGeneral, so destination
		// detection gets the same class in both setups.
		classFactory.register(IDestinationDetectionModule.class, DestSensingModule.class);
	}

}
