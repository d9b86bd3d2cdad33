/*
 * A dragged "do" reminder with type DO; isReminder is true, so a bucket drop updates the reminder
 * by its id.
 */
package com.intel.wearable.tlc.tlc_logic.timeline.dragElements;

/**
 * A "do" reminder being dragged.
 */
public class DoElement extends DragElement {

    public DoElement() {
    }

    public DoElement(String id, String title) {
        super(id, title);
    }

    @Override
    public DragElementType getType() {
        return DragElementType.DO;
    }

    @Override
    public boolean isReminder() {
        return true;
    }
}
