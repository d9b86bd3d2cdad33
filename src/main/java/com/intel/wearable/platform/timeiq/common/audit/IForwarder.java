/*
 * A single callback that audit forward strategies invoke to forward audits.
 */
package com.intel.wearable.platform.timeiq.common.audit;

public interface IForwarder {
	void forward();
}
