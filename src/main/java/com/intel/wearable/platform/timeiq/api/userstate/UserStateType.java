/*
 * The state kinds compared, one per UserState field.
 */
package com.intel.wearable.platform.timeiq.api.userstate;

public enum UserStateType {
    VISIT,
    MOT,
    CAR_LOCATION
}
