package com.intel.wearable.platform.timeiq.remoteop;

/**
 * A message is sent from the cloud and may contain data that requires the SDK to react on it.
 * This enum represents the type of RemoteOp being sent
 */
public enum RemoteOpType
{
    /**
     * Each constant needs a case in RemoteOpManager's parsing, validation and processing switches.
     */
    ADD_DO_REMINDER,
    ADD_CALL_REMINDER,
    DELETE_DO_REMINDER,
    DELETE_CALL_REMINDER,
    UPDATE_DO_REMINDER,
    UPDATE_CALL_REMINDER,
    END_REMINDER,
    ADD_REFERENCE_REMINDER,
    DELETE_REFERENCE_REMINDER,
    UPDATE_REFERENCE_REMINDER,
    ADD_BE,
    UPDATE_BE,
    DELETE_BE
}
