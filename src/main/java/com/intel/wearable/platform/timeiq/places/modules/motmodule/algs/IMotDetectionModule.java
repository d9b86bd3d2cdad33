package com.intel.wearable.platform.timeiq.places.modules.motmodule.algs;

import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;

/**
 * Callback for receiving new Mot prediction event.
 */
public interface IMotDetectionModule {
    /**
     * Notifies the module about new Mot prediction.
     *
     * @param mot predicted mot.
     */
    void updateMotValue(MotInfo mot);
}
