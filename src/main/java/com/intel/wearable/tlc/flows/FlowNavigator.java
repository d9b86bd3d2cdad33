/*
 * Contract for a flow's navigation. The host calls setListener first, then forwards each screen
 * event with the id of the screen it came from, and passes the back key to handleBack.
 */
package com.intel.wearable.tlc.flows;

import com.intel.wearable.tlc.flows.generalFlows.FlowListener;
import com.intel.wearable.tlc.tlc_logic.flow.FlowData;
import com.intel.wearable.tlc.tlc_logic.flow.FlowEventType;

/**
 * Moves a flow from screen to screen: the host hands it the screens' events and the back key.
 */
public interface FlowNavigator {

    /** Starts the flow in the given host, which shows its screens; the host is an activity. */
    void setListener(FlowListener listener);

    void handleFlowEvent(FlowEventType event, String screenId, FlowData flowData);

    /** Back goes to the previous screen; on the first one it leaves the flow, making nothing. */
    void handleBack();
}
