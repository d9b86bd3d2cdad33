/*
 * Three start points; AppStateController keeps one of them, APP by default.
 */
package com.intel.wearable.tlc.tlc_logic.model;

/**
 * Where the flow that the program opens next was started from.
 */
public enum FlowSource {
    APP,
    NOTIFICATION,
    WIDGET
}
