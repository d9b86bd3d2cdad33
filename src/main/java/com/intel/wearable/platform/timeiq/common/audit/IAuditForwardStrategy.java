/*
 * Strategy contract: init receives the forwarder, and forward triggers it.
 */
package com.intel.wearable.platform.timeiq.common.audit;

public interface IAuditForwardStrategy {

	void forward();

	void init(IForwarder iForwarder);
}
