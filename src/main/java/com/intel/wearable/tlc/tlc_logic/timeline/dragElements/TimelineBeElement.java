/*
 * Like BeElement, but with type TIMELINE_BE; isReminder is false, so a bucket drop takes the event
 * path and turns it into a do reminder.
 */
package com.intel.wearable.tlc.tlc_logic.timeline.dragElements;

/**
 * A "be at" event dragged from the day's timeline.
 */
public class TimelineBeElement extends DragElement {

    public TimelineBeElement() {
    }

    public TimelineBeElement(String id, String title) {
        super(id, title);
    }

    @Override
    public DragElementType getType() {
        return DragElementType.TIMELINE_BE;
    }

    @Override
    public boolean isReminder() {
        return false;
    }
}
