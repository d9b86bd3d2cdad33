package com.intel.wearable.tlc.tlc_logic.flow;

/**
 * What a flow screen hands on with its event: the button pressed, the text typed, the item picked.
 */
public interface FlowData {
}
