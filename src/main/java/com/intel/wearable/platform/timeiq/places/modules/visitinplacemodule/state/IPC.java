/*
 * Proximity levels from Far to High, compared by ordinal.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

public enum IPC {
    Far,
    Low,
    Medium,
    High
}
