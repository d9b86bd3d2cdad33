/*
 * The text is the only mutable state here: it is null until setText is called, and ActionExecutor
 * reads it when the action runs.
 */
package com.intel.wearable.tlc.tlc_logic.model.actions;

/**
 * An action that takes the text typed into its field: it adds a "do" reminder with that text and
 * no trigger (a "sometimes" reminder).
 */
public class TextBucketAction extends BucketAction {

    private String text;

    public TextBucketAction(String hint) {
        super(hint);
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
