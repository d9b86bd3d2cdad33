/*
 * Filled once per drop by DragElementDispatcher through the package-private set; before that it
 * reads false with a null message.
 */
package com.intel.wearable.tlc.tlc_logic.timeline.dragElements;

/**
 * The outcome of a drop, filled in by the dispatcher.
 */
public class DropResult {

    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    void set(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
