/*
 * A dragged call reminder with type CALL; isReminder is true, so a bucket drop updates the
 * reminder by its id.
 */
package com.intel.wearable.tlc.tlc_logic.timeline.dragElements;

/**
 * A call reminder being dragged.
 */
public class CallElement extends DragElement {

    public CallElement() {
    }

    public CallElement(String id, String title) {
        super(id, title);
    }

    @Override
    public DragElementType getType() {
        return DragElementType.CALL;
    }

    @Override
    public boolean isReminder() {
        return true;
    }
}
