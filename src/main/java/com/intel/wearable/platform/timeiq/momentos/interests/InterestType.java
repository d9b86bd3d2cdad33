/*
 * Kinds of interest a moment can hold, stored in maps by constant name.
 */
package com.intel.wearable.platform.timeiq.momentos.interests;

public enum InterestType {
    TEXT,
    NOTE,
    WEATHER,
    WHAT_NEXT,
    MUSIC_PLAYER,
    NOTIFICATIONS,
    FIT,
    NEWS,
    TRANSLATE
}
