/*
 * Where a SemanticPlace came from; maps hold it by constant name.
 */
package com.intel.wearable.platform.timeiq.semanticlocation;

public enum SemanticPlaceSource {
    ROUTINES,
    VISITS,
    MY_PLACES
}
