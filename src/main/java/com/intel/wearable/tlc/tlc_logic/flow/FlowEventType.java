package com.intel.wearable.tlc.tlc_logic.flow;

/**
 * What happened on a flow screen. The same values name the step results that a flow hands back to
 * its host (FlowListener.onFlowResult).
 */
public enum FlowEventType {
    /** A ButtonsFragment button; its data is a generalFlows.FlowEvent (START the left, END the right). */
    ButtonClicked,
    /** A CheckboxFragment change; its data is a CheckboxChangedData. */
    CheckBoxClicked,
    /** The text of a TextInputFragment changed; its data is a TextInputData. */
    TextChanged,
    /** An item of a select list was picked; its data is the item. */
    ItemSelected
}
