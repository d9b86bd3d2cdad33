/*
 * Holds three values fixed at construction. The list is kept as passed, not copied, so later
 * changes to it show through getTexts().
 */
package com.intel.wearable.tlc.features.widget.data;

import java.util.List;

/**
 * What the widget's top shows: the texts of the next task (the first is the main one), and the
 * action of its main button on that task.
 */
public class WidgetData {

    private final List<String> texts;
    private final WidgetActionType actionType;
    private final String taskId;

    /**
     * When no task is left, SdkStarter passes an empty list and nulls for both the action and the
     * task id.
     */
    public WidgetData(List<String> texts, WidgetActionType actionType, String taskId) {
        this.texts = texts;
        this.actionType = actionType;
        this.taskId = taskId;
    }

    public List<String> getTexts() {
        return texts;
    }

    public WidgetActionType getActionType() {
        return actionType;
    }

    public String getTaskId() {
        return taskId;
    }
}
