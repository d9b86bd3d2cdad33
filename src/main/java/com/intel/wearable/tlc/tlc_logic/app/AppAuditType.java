package com.intel.wearable.tlc.tlc_logic.app;

/**
 * The kind of a user action that the program audits along with a status it shows; no caller names
 * a kind yet (the notifications part's `appaudit.AppAuditType` names the same thing).
 */
public enum AppAuditType {
}
