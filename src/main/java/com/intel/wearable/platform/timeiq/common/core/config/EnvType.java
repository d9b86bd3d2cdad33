package com.intel.wearable.platform.timeiq.common.core.config;

/**
 * Application environment type
 */
public enum EnvType {
    DEV,      //development
    PROD_DEV,
    PROD,
    FUT
}
