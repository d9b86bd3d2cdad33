/*
 * Carries which of the two buttons was pressed, as the FlowData of a ButtonClicked event; the kind
 * is fixed at construction.
 */
package com.intel.wearable.tlc.flows.generalFlows;

import com.intel.wearable.tlc.tlc_logic.flow.FlowData;

/**
 * A ButtonsFragment press: START is its first (negative) button, END its second (positive) one.
 */
public class FlowEvent implements FlowData {

    public enum FlowEventKind {
        START, END
    }

    public final FlowEventKind kind;

    public FlowEvent(FlowEventKind kind) {
        this.kind = kind;
    }
}
