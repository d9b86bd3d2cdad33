/*
 * The base of the text and executable actions; it holds only the hint, which is fixed at
 * construction, and subclasses add what running them needs.
 */
package com.intel.wearable.tlc.tlc_logic.model.actions;

/**
 * What a bucket group or a bucket item offers to do; the ActionExecutor runs it.
 */
public abstract class BucketAction {

    private final String hint;

    protected BucketAction(String hint) {
        this.hint = hint;
    }

    /** The text that the screen shows in the action's field. */
    public String getHint() {
        return hint;
    }
}
