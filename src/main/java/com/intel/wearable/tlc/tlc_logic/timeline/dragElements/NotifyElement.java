/*
 * A dragged notify reminder with type NOTIFY; isReminder is true, so a bucket drop updates the
 * reminder by its id.
 */
package com.intel.wearable.tlc.tlc_logic.timeline.dragElements;

/**
 * A notify reminder being dragged.
 */
public class NotifyElement extends DragElement {

    public NotifyElement() {
    }

    public NotifyElement(String id, String title) {
        super(id, title);
    }

    @Override
    public DragElementType getType() {
        return DragElementType.NOTIFY;
    }

    @Override
    public boolean isReminder() {
        return true;
    }
}
