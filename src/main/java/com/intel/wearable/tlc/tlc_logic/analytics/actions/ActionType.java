/*
 * ActionReporter sends each constant's name() as the action string, so renaming a constant changes
 * the reported value.
 */
package com.intel.wearable.tlc.tlc_logic.analytics.actions;

/**
 * A user action the program reports (ActionReporter).
 */
public enum ActionType {
    StartTutorial,
    OpenRegistration,
    TryRegister,
    SuccessRegister,
    FailValidateSMSForRegistration,
    UnregisterFromSettings
}
