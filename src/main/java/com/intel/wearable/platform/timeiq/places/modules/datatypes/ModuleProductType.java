package com.intel.wearable.platform.timeiq.places.modules.datatypes;

/**
 * This enum defines the possible module products.
 */
public enum ModuleProductType {
    /**
     * Each constant is mapped to a result class in ModuleProduct.getClassOfType.
     */
    VISIT_START,
    VISIT_END,
    MOT_CHANGED
}
