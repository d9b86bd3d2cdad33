/*
 * Kinds of external audit provider; MIXPANEL is the only value.
 */
package com.intel.wearable.platform.timeiq.common.audit;

public enum ExternalAuditProviderType {
	MIXPANEL;
}
