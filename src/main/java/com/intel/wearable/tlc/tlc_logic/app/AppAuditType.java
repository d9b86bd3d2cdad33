package com.intel.wearable.tlc.tlc_logic.app;

/**
 * The kind of a user action that the program audits along with a status it shows; no caller names
 * a kind yet.
 */
public enum AppAuditType {
}
