package com.intel.wearable.platform.timeiq.places.modules.semanticlocationmodule;

import com.intel.wearable.platform.timeiq.semanticlocation.POI;

/**
 * Callback for modules that report a change of the sol POI.
 */
public interface ISolModuleListener {
    /**
     * called when sol is changed
     */
    void onSolChanged(POI sol);
}
