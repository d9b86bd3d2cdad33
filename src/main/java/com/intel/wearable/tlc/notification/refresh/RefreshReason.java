/*
 * There are only two constants, so a switch over them must handle both.
 */
package com.intel.wearable.tlc.notification.refresh;

/**
 * Why a refresh scheduler asks for a refresh: a minute passed while the screen is on, or the screen
 * came on.
 */
public enum RefreshReason {
    TICK,
    SCREEN_ON
}
