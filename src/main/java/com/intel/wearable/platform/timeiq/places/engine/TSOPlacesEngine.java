package com.intel.wearable.platform.timeiq.places.engine;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;

/**
 * Singleton api for Places engine instance
 */
public class TSOPlacesEngine {

    //root class access
    public static IPlacesEngine getInstance() {
        // Resolved from ClassFactory on each call, so it returns whatever IPlacesEngine the
        // factory binds.
        return ClassFactory.getInstance().resolve(IPlacesEngine.class);
    }
}
