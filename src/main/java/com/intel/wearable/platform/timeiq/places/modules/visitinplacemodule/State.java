/*
 * Visit phase; SensedPlace starts a new VisitedPlace whenever it changes.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

public enum State {
    START,
    END
}
