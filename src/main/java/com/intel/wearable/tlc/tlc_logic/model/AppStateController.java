package com.intel.wearable.tlc.tlc_logic.model;

/**
 * The program's screen state, shared through the ClassFactory (its members come with the main
 * screen).
 */
public class AppStateController {
}
