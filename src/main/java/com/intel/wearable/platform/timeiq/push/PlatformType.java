package com.intel.wearable.platform.timeiq.push;

/**
 * Target push platform. iOS is split into production and sandbox APNS.
 */
public enum PlatformType {
    IOS, // iOS Prod APNS
    IOS_SANDBOX, // iOS Sandbox APNS
    ANDROID
}
