/*
 * Holds two values that are always written together in one call; both are volatile, so readers on
 * other threads see the latest write. The flow source starts as APP and the in-front flag as
 * false.
 */
package com.intel.wearable.tlc.tlc_logic.model;

/**
 * The program's screen state, shared through the ClassFactory: where the next flow is started from
 * and whether a screen of the program is in front.
 */
public class AppStateController {

    private volatile FlowSource flowSource = FlowSource.APP;
    private volatile boolean appInFront;

    public void setFlowSource(FlowSource flowSource, boolean appInFront) {
        this.flowSource = flowSource;
        this.appInFront = appInFront;
    }
}
