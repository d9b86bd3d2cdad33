/*
 * A dragged "be at" event with type BE; isReminder is false, so a bucket drop turns it into a "do"
 * reminder.
 */
package com.intel.wearable.tlc.tlc_logic.timeline.dragElements;

/**
 * A "be at" event being dragged.
 */
public class BeElement extends DragElement {

    public BeElement() {
    }

    public BeElement(String id, String title) {
        super(id, title);
    }

    @Override
    public DragElementType getType() {
        return DragElementType.BE;
    }

    @Override
    public boolean isReminder() {
        return false;
    }
}
