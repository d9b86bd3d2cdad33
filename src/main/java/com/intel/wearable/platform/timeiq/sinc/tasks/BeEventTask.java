/*
 * A task of type BE wrapping a BeEvent. When the event has no user-defined duration, the task is
 * "just be": it uses a fixed five-minute minimum attendance, a five-minute conflict window at its
 * start, and ignores leave-early minutes. Otherwise it keeps the base behaviour.
 */
package com.intel.wearable.platform.timeiq.sinc.tasks;

import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.timeline.IBeEventTask;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.sinc.constraints.TaskConstraints;

import java.util.concurrent.TimeUnit;

public class BeEventTask extends EventTask implements IBeEventTask {

	BeEventTask(BeEvent event, TaskConstraints constraints, String id) {
		super(event, constraints, id);
	}

	BeEventTask(BeEventTask task)
	{
		super(task);
	}

	@Override
	public TaskType getType() {
		return TaskType.BE;
	}

	public BeEvent getEvent(){
		return (BeEvent)event;
	}

	@Override
	public String toString() {
		return "BE" +  "@" + (getPlace() != null ? getPlace().getName() : null);
	}
	
	/*
	 * Returns true if the BE has no user-defined duration.
	 */

	public boolean isJustBe() {
		return !getEvent().isUserDefinedDuration();
	}
	
	/*
	 * Returns a calculated minimum attendance of 5 minutes if this is a JustBe , otherwise defaults to super implementation.
	 */

	@Override
	protected long calcMinimumAttendance() {
		// For an interval from 10:00 to 11:00, a just-be task gives an earliest end of 10:05 and a
		// latest start of 10:55. Otherwise the attendance is the full 60 minutes.
		return isJustBe() ? TimeUnit.MINUTES.toMillis(5) : super.calcMinimumAttendance();
	}


	@Override
	 public TimeRange getTimeIntervalForConflict() {
		 TimeRange timeInterval = null;

		 if (isJustBe()) {
			// A just-be task with no interval returns null here instead of throwing.
			if (hasTimeInterval()) {
				long beSimulateStart = this.getTimeInterval().getStart();
				// The conflict window covers only the first five minutes; a start of 10:00 gives
				// 10:00 to 10:05.
				timeInterval = new TimeRange(beSimulateStart, beSimulateStart + calcMinimumAttendance());
			}			 
		 } else {
			timeInterval = super.getTimeIntervalForConflict();
		 }
		 return timeInterval;
	 }


	@Override
	public void setLeaveEarlyMin(long leaveEarlyMin) {		
		// For a just-be task the call does nothing, so leaveEarlyMin keeps its earlier value.
		if (!isJustBe()) {
			super.setLeaveEarlyMin(leaveEarlyMin);
		}
	}


}
