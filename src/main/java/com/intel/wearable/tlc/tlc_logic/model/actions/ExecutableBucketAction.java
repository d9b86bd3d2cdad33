/*
 * Carries the kind and, for DONE, the id of the reminder that ActionExecutor ends. OPEN_ADD_FLOW
 * actions are built with a null reminder id, and BucketItem builds its DONE action with a null
 * hint.
 */
package com.intel.wearable.tlc.tlc_logic.model.actions;

/**
 * An action that runs without input: marks its reminder done, or opens the flow that adds a
 * reminder.
 */
public class ExecutableBucketAction extends BucketAction {

    public enum Kind {
        DONE,
        OPEN_ADD_FLOW
    }

    private final Kind kind;
    private final String reminderId;

    public ExecutableBucketAction(Kind kind, String hint, String reminderId) {
        super(hint);
        this.kind = kind;
        this.reminderId = reminderId;
    }

    public Kind getKind() {
        return kind;
    }

    /** The reminder a DONE acts on. */
    public String getReminderId() {
        return reminderId;
    }
}
