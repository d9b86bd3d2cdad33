/*
 * Abstract base for dummy tasks. Its label is "DUMMY{id}", followed by "@" and the place name when
 * a place resolves, for example "DUMMY{7}@Home".
 */
package com.intel.wearable.platform.timeiq.sinc.tasks;

import com.intel.wearable.platform.timeiq.sinc.constraints.TaskConstraints;

public abstract class DummyTask extends ATask {
	public DummyTask(TaskConstraints constraints, String id) {
		super(constraints, id);
	}
	
	@Override
	public String toString()
	{
		String name = "DUMMY" +  "{" + this.getId();
		name += "}";
		if (this.getPlace() != null)
			name += "@" + this.getPlace().getName();
		return name;
	}
}
