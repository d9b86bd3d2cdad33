/*
 * Holds a manual place together with a detected place cluster. The constructor sets both
 * package-private fields, with no null checks.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;

public class ManualDetected {

    ManualPlace manual;
    DetectedPlace detected;
    public ManualDetected(ManualPlace manual, DetectedPlace detected) {
        this.manual = manual;
        this.detected = detected;
    }
    public DetectedPlace getDetected() {
        return detected;
    }

    public ManualPlace getManual() {
        return manual;
    }
}
