/*
 * Both methods are defaults, so a host implements only the one it needs. The fragments call
 * onFlowEvent, which forwards to onFlowResult, whose default does nothing.
 */
package com.intel.wearable.tlc.flows.generalFlows;

import com.intel.wearable.tlc.tlc_logic.flow.FlowData;
import com.intel.wearable.tlc.tlc_logic.flow.FlowEventType;

/**
 * Told by the flow fragments (through their activity) of what the user did. onFlowEvent and
 * onFlowResult are one call under two names: a host implements the one it uses.
 */
public interface FlowListener {

    default void onFlowEvent(FlowEventType event, String screenId, FlowData flowData) {
        onFlowResult(event, screenId, flowData);
    }

    default void onFlowResult(FlowEventType event, String flowId, FlowData flowData) {
    }
}
