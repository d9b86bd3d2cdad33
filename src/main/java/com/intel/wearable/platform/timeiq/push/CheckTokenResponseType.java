package com.intel.wearable.platform.timeiq.push;

/**
 * Result of a push token check; each constant's comment gives the follow-up.
 */
public enum  CheckTokenResponseType {
    USER_STILL_NOT_REGISTERED,  // user isn't relevant any more
    PUSH_TOKEN_DISABLED,    // need to ask again
    PUSH_TOKEN_UP_TO_DATE,      // ALL GOOD
    GENERAL_PROBLEM // try later on
}
