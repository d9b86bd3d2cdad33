/*
 * A timeline reminder with type TIMELINE_REMINDER; isReminder is true, so a bucket drop updates
 * the reminder by its id, as for the other reminders.
 */
package com.intel.wearable.tlc.tlc_logic.timeline.dragElements;

/**
 * A reminder dragged from the day's timeline.
 */
public class TimelineReminderElement extends DragElement {

    public TimelineReminderElement() {
    }

    public TimelineReminderElement(String id, String title) {
        super(id, title);
    }

    @Override
    public DragElementType getType() {
        return DragElementType.TIMELINE_REMINDER;
    }

    @Override
    public boolean isReminder() {
        return true;
    }
}
