/*
 * Both values are fixed at construction, and neither is checked for null.
 */
package com.intel.wearable.tlc.tlc_logic.data;

import com.intel.wearable.tlc.tlc_logic.model.actions.BucketAction;

/**
 * What a bucket group's screen shows above its items: the title and the add action (or none).
 */
public class BucketGroupUiData {

    private final String title;
    private final BucketAction action;

    public BucketGroupUiData(String title, BucketAction action) {
        this.title = title;
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public BucketAction getAction() {
        return action;
    }
}
