package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

/**
 * a rough classifier for the chance a {@link VisitedPlace} corresponds to an actual real arrival at a place
 */
public enum VisitedPlaceConfidence {
    
    /**
     * Declaration order matters: comparisons use the ordinal, so Low ranks lowest.
     */
    Low,
    
    Medium,
    
	High
	
}
