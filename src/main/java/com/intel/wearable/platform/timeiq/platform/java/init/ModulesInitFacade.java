/*
 * Starts and stops the five place-related modules as one group for the test setup. Disposal runs
 * in the same order as init, not in reverse, so any module that depends on another would see it
 * disposed first.
 */
package com.intel.wearable.platform.timeiq.platform.java.init;

import com.intel.wearable.platform.timeiq.places.modules.externalplaces.ManualPlacesModule;
import com.intel.wearable.platform.timeiq.places.modules.motmodule.MotDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.PlaceDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitInPlaceModule;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.VisitDetectionModule;

public class ModulesInitFacade {

	
	public static void initAllModules() {
		MotDetectionModule.init();
		VisitDetectionModule.init();
		PlaceDetectionModule.init();
		ManualPlacesModule.init();
		VisitInPlaceModule.init();
	}

	
	public static void disposeAllModules() {
		MotDetectionModule.dispose();
		VisitDetectionModule.dispose();
		PlaceDetectionModule.dispose();
		ManualPlacesModule.dispose();
		VisitInPlaceModule.dispose();
	}

}
