/*
 * Stub implementation of the audit manager whose start and stop calls have no effect and register
 * nothing.
 */
package com.intel.wearable.platform.timeiq.triggers;

public class TriggerLifeCycleAuditManagerStub implements ITriggerLifeCycleAuditManager
{
	@Override
	public void startAudit(ITriggersManagerInner triggersManager)
	{
	}

	@Override
	public void stopAudit()
	{
	}
}
