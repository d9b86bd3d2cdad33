/*
 * Lists the user input kinds as enum constants, each paired with a readable display label.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.userinput;

public enum UserInputType
{
    WIDGET_ACTIVITY_STATIONARY("Stationary"),
    WIDGET_ACTIVITY_CYCLING("Cycling"),
    WIDGET_ACTIVITY_RUNNING("Running"),
    WIDGET_ACTIVITY_WALKING("Walking"),
    WIDGET_ACTIVITY_ON_TRAIN("On train"),
    WIDGET_ACTIVITY_ON_BUS("On Bus"),
    WIDGET_ACTIVITY_ON_CAR("On Car"),
    WIDGET_VISIT_START("visit start"),
    WIDGET_VISIT_END("visit end"),
    WIDGET_CLEAR_FEEDBACK_LIST("Clear list"),
    WIDGET_TEST_START("test start"),
    WIDGET_TEST_END("test end");

    /**
     * Display label only; stored maps use the constant name instead.
     */
    String name;

    UserInputType(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

}
