package com.intel.wearable.platform.timeiq.sinc.tasks;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.timeline.IReminderTask;
import com.intel.wearable.platform.timeiq.api.timeline.IStay;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.sinc.constraints.TaskConstraints;
import com.intel.wearable.platform.timeiq.sinc.constraints.TransitionType;
import com.intel.wearable.platform.timeiq.sinc.sxi.TaskStatus;

/**
 * The id and constraints are fixed at construction. Interval, place, stay and flags are scheduling
 * state cleared by reset.
 */
public abstract class ATask implements ITask{
	/**
	 * Flags are single bits combined with OR; for example FLAG_ACTIVE | FLAG_TOO_FAR is 9.
	 */
	public static final long FLAG_ACTIVE = 1;
	public static final long FLAG_UNREACHABLE = 2;
	public static final double INVALID_TASK_ID = -1;
	public static final long FLAG_WAS_ACTIVE = 4;
	public static final long FLAG_TOO_FAR = 8;
	
	private TSOPlace assignedPlace;

	protected TaskStatus status = TaskStatus.UNKNOWN;
	
	private final TaskConstraints constraints;
	private long flags;
	private long leaveEarlyMin; 
	private long arriveLateMin;
	private TimeRange timeInterval;
	private IStay stay;
	private final String id;
	
	/**
	 * Constraints are required and the id may be null.
	 */
	public ATask(TaskConstraints constraints, String id){
		if(constraints == null){
			throw new IllegalArgumentException("null constraints");
		}
		
		this.constraints = constraints;
		this.id = id;
	}
	
	/**
	 * The copy gets its own TimeRange built from the original interval. Constraints, place and
	 * stay are the same references as in the source task.
	 */
	ATask(ATask task) {
		this.id = task.id;
		this.constraints = task.constraints;
		if(task.timeInterval != null) {
			this.timeInterval = new TimeRange(task.timeInterval);
		}
		this.flags = task.flags;
		this.assignedPlace = task.assignedPlace;
		this.leaveEarlyMin = task.leaveEarlyMin;
		this.arriveLateMin = task.arriveLateMin;
		this.stay = task.stay;
		this.status = task.status;
	}

	public String getId() {
		return id;
	}
	
	/**
	 * Keeps the id, constraints, leave-early and arrive-late minutes, and status.
	 */
	public void reset(){
		this.timeInterval = null;
		this.flags = 0;
		this.assignedPlace = null;
		this.stay = null;
	}
	
	/**
	 * Returns the constraints of this task.
	 */
	public TaskConstraints getConstraints() {
		return constraints;
	}

	
	/**
	 * Returns the time frame during which this task has to happen.
	 */
	public TimeRange getTimeInterval() {
		return timeInterval;
	}
	
	public void setTimeInterval(TimeRange timeInterval) {
		this.timeInterval = timeInterval;
	}

	public long getLeaveEarlyMin() {
		return leaveEarlyMin;
	}

	public void setLeaveEarlyMin(long leaveEarlyMin) {
		this.leaveEarlyMin = leaveEarlyMin;
	}

	public long getArriveLateMin() {
		return arriveLateMin;
	}

	public void setArriveLateMin(long _arriveLateMin) {
		this.arriveLateMin = _arriveLateMin;
	}


	/**
	 * Returns the place assigned to this task, or the stay place of its constraints if none is assigned.
	 */
	public TSOPlace getPlace() {
		if(assignedPlace == null && constraints != null) {
			return constraints.getPlace(TransitionType.STAY);
		}
		return assignedPlace;
	}

	
	/**
	 * Sets the place assigned to this task.
	 * It may be different than the possible places set in the task constraints.
	 */
	public void setPlace(TSOPlace assignedPlace) {
		this.assignedPlace = assignedPlace;
	}

	public IStay getStay() {
		return stay;
	}

	public void setStay(IStay stay) {
		this.stay = stay;
	}
	
	/**
	 * Returns whether this task is currently active.
	 */
	public boolean isActive() {
		return areFlagsOn(FLAG_ACTIVE);
	}
	
	
	/**
	 * Returns whether this task was active before.
	 */
	public boolean wasActive() {
		return areFlagsOn(FLAG_WAS_ACTIVE);
	}
	
	
	/**
	 * Returns whether this task is reachable in time.
	 */
	public boolean isReachable() {
		return !isUnReachable();
	}
	
	
	public boolean isUnReachable() {		
		return areFlagsOn(FLAG_UNREACHABLE);
	}
	
	
	/**
	 * Returns whether this task is flagged as too far.
	 */
	public boolean isTooFar() {
		return areFlagsOn(FLAG_TOO_FAR);
	}

	
	/**
	 * True when any queried bit is set, not all of them. Querying 9 with only bit 8 set returns
	 * true.
	 */
	private boolean areFlagsOn(long queriedFlags){
		return ((flags & queriedFlags) != 0);
	}
	
	/**
	 * Only adds bits, and nothing here clears a single flag. reset clears all of them.
	 */
	public void setFlagsOn(long flagsToSet){
		flags |= flagsToSet;
	}
	
	
	/**
	 * Returns true if this task conflicts with the other task. They don't conflict when:
	 * 1. A notify reminder is involved
	 * 2. A travel is combined with a call reminder
	 * 3. A call reminder is combined with a do reminder
	 * 4. Both are do reminders
	 * 5. A non-travel task has constraints without a time constraint
	 * 6. A BE task has the same place as the other BE or calendar task, or that place is unknown
	 * 7. A reminder is triggered by its due date
	 * 8. A BE task is combined with a call or do reminder
	 */
	public boolean conflictsWith(ATask other) {
		// A null task never conflicts.
		if (other == null) {
			return false;
		}
		boolean shouldNotify = false;
		boolean shouldCall = false;
	
		
		// True if either non-travel task lacks a time constraint; that alone rules out a conflict.
		boolean noTimeConstraint = (this.getType() != TaskType.TRAVEL && this.getConstraints() != null && this.getConstraints().getTimeConstraint() == null) ||
								   (other.getType() != TaskType.TRAVEL && other.getConstraints() != null && other.getConstraints().getTimeConstraint() == null); 

		boolean otherTriggerDueTime = false;
		boolean otherDo = false;
		if (other.getType() == TaskType.REMINDER) {
			ReminderType remindType = ((IReminderTask)other).getReminderType();
			shouldCall = ReminderType.CALL.equals(remindType);			
			shouldNotify = ReminderType.NOTIFY.equals(remindType);
			otherDo = ReminderType.DO.equals(remindType);
			IReminder reminder = ((IReminderTask)other).getReminder();
			otherTriggerDueTime = reminder != null && reminder.getTrigger() != null && reminder.getTrigger().isTriggerDueDate();
		}
		
		boolean thisTriggerDueTime = false;
		boolean thisDo = false;

		if (this.getType() == TaskType.REMINDER) {
			
			ReminderType remindType = ((IReminderTask)this).getReminderType();
			// OR-ed with the other task's values, so a call or notify reminder on either side
			// counts.
			shouldCall |= ReminderType.CALL.equals(remindType);
			shouldNotify |= ReminderType.NOTIFY.equals(remindType);
			thisDo = ReminderType.DO.equals(remindType);
			IReminder reminder = ((IReminderTask)this).getReminder();
			thisTriggerDueTime = reminder != null && reminder.getTrigger() != null && reminder.getTrigger().isTriggerDueDate();
		}
		
		boolean travelConflict = TaskType.TRAVEL.equals(other.getType()) || TaskType.TRAVEL.equals(this.getType());
		
		boolean anyDo = (thisDo || otherDo);
		
		boolean anyTriggerDueTime = (thisTriggerDueTime || otherTriggerDueTime);
		
		boolean thisBe = this.getType() == TaskType.BE;
		boolean otherBe = other.getType() == TaskType.BE;
		
		boolean placeConflict = false;
		boolean shouldTestBeConflict = thisBe || otherBe;
		
		//if other is BE, it should test against this place and vice versa.
		if (thisBe && (otherBe || other.getType() == TaskType.CALENDAR)) {
			TSOPlace otherPlace = other.getPlace();
			// An unknown place counts as the same place, which rules out a conflict.
			placeConflict = otherPlace == null || otherPlace.isSamePlace(this.getPlace());
		}
		if (otherBe && (thisBe || this.getType() == TaskType.CALENDAR)) {
			TSOPlace thisPlace = this.getPlace();
			placeConflict = thisPlace == null || thisPlace.isSamePlace(other.getPlace());
		}		

		// Conflict only if none of the exemptions listed above applies.
		return !(shouldNotify || (travelConflict && shouldCall) || (shouldCall && anyDo) || (thisDo && otherDo) || ((noTimeConstraint)) || placeConflict || anyTriggerDueTime || (shouldTestBeConflict && (anyDo || shouldCall)));
	}


	/**
	 * Duration comes from the time constraint, or 0 without one. Start 1000 with duration 600
	 * gives [1000, 1600].
	 */
	public void setStartTime(long startTime){
		long duration = constraints !=null && constraints.getTimeConstraint() != null ? constraints.getTimeConstraint().getDuration() : 0;
		setTimeInterval(new TimeRange(startTime, startTime + duration));
	}

	/**
	 * End 1600 with duration 600 gives [1000, 1600].
	 */
	public void setEndTime(long endTime){
		long duration = constraints !=null && constraints.getTimeConstraint() != null ? constraints.getTimeConstraint().getDuration() : 0;
		setTimeInterval(new TimeRange(endTime - duration, endTime));
	}


	public boolean hasTimeInterval() {
		return timeInterval != null;
	}

	protected void assertHaveTimeInterval() {
		if(timeInterval == null){
			throw new IllegalStateException("time interval not set");	
		}
	}

	/**
	 * Throws IllegalStateException without an interval. With the base attendance, interval [1000,
	 * 5000] gives 5000 here and 1000 from getLatestStartTime.
	 */
	public long getEarliestEndTime() {
		assertHaveTimeInterval();

		TimeRange task = getTimeInterval();
		long minimumAttendance = calcMinimumAttendance();

		return task.getStart() + minimumAttendance;
	}

	public long getLatestStartTime() {
		assertHaveTimeInterval();
		TimeRange task = getTimeInterval();
		long minimumAttendance = calcMinimumAttendance();

		return task.getEnd() - minimumAttendance;
	}
	
	public TaskStatus getStatus() {
		return status;
	}
	
	public void setStatus(TaskStatus status) {
		this.status = status;
	}

	/**
	 * By default the whole interval length is required, so there is no slack inside the interval.
	 */
	protected long calcMinimumAttendance() {
		assertHaveTimeInterval();

		return getTimeInterval().getRange();
	}
	

	/**
	 * Override this method in classes where the time interval used for conflicts differs, for example - just be
	 */
	public TimeRange getTimeIntervalForConflict() {
		return getTimeInterval();
	}
}
