/*
 * Marks a start or an end and carries no data or behavior.
 */
package com.intel.wearable.platform.timeiq.semanticlocation;

public enum SolState {
    START,
    END
}
