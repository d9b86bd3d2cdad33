/*
 * Fixed place labels that PlaceSemantics stores and serializes by constant name.
 */
package com.intel.wearable.platform.timeiq.semanticlocation;

public enum PlaceSemanticCategory {
    CAFE,
    GAS_STATION,
    PHARMACY,
    STORE,
    SHOPPING_CENTER,
    SUPERMARKET ,
    RESTAURANT,
    OTHER
}
