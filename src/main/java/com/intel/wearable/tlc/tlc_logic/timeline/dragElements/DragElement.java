/*
 * Base of the dragged kinds: each subclass fixes getType and isReminder, and DragElementDispatcher
 * reads only getId and isReminder. The no-argument constructors leave id and title null.
 */
package com.intel.wearable.tlc.tlc_logic.timeline.dragElements;

/**
 * An element the user drags, sent to the drop screen as JSON with its type's ordinal: the id of
 * the reminder or event it stands for and its title.
 */
public abstract class DragElement {

    protected String id;
    protected String title;

    protected DragElement() {
    }

    protected DragElement(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public abstract DragElementType getType();

    /** True for a reminder, false for a "be" event. */
    public abstract boolean isReminder();
}
