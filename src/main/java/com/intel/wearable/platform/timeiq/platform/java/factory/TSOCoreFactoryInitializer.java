/*
 * Registers the Java AuthorizationManagerImpl as the IAuthorizationManager implementation in the
 * supplied ClassFactory.
 */
package com.intel.wearable.platform.timeiq.platform.java.factory;

import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.platform.java.auth.AuthorizationManagerImpl;

public class TSOCoreFactoryInitializer {

	public static void initFactoryGeneral(ClassFactory f_classFactory){
		
		// This is the only binding this initializer adds; it is kept separate from the platform
		// bindings in JavaFactoryInitializer.
		f_classFactory.register(IAuthorizationManager.class, AuthorizationManagerImpl.class);
	
	}
}
