/*
 * Each DragElement subclass returns one constant from getType, and adding new constants at the end
 * keeps the existing ordinals.
 */
package com.intel.wearable.tlc.tlc_logic.timeline.dragElements;

/**
 * The kinds of element the user drags; the drop screen gets the ordinal, so the order matters.
 */
public enum DragElementType {
    DO,
    CALL,
    NOTIFY,
    BE,
    TIMELINE_REMINDER,
    TIMELINE_BE
}
