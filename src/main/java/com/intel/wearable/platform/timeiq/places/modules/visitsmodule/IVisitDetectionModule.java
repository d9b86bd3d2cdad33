package com.intel.wearable.platform.timeiq.places.modules.visitsmodule;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IVisitEntry;
import com.intel.wearable.platform.timeiq.places.datatypes.place.IDetectedPlace;
import com.intel.wearable.platform.timeiq.places.datatypes.visit.IVisitListener;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.IDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.IModuleApi;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.IPolicyChangeListener;

/**
 * Top level visit detection module interface.
 * 
 */
public interface IVisitDetectionModule  extends IDetectionModule<IVisitEntry,IVisitListener>, IModuleApi<IVisitEntry,IDetectedPlace>, IPolicyChangeListener {
    
    /**
     * get if the user is in a stable visit
     * @return stable visit
     */
    boolean isInStableVisit();
    
    

}
