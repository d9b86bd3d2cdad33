/*
 * Turns SxiData about the user's day into text lines added to an ISxiDesc, for the one output
 * target set by init. The data covers the current and next events, destination and travel,
 * routines, conflicts, reminders and tomorrow. init must run first, because every builder reads
 * the shared target, format and text fields. Apart from error output, each line goes through
 * addDescLine or addWearDescLine, which drop lines meant for any other target, so most branches
 * list a call per target and at most one of them writes. The describe* methods chain shared blocks
 * such as onTheway, freeTime, eventDetails, conflictAlert, needToLeave, nextIntents and noEvent,
 * and subclasses can override any protected step. The public getMeaningOfTime and getState catch
 * any exception and replace the description with error text.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi.text;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.callReminder.CallReminder;
import com.intel.wearable.platform.timeiq.api.timeline.IReminderTask;
import com.intel.wearable.platform.timeiq.api.timeline.RoutineTaskType;
import com.intel.wearable.platform.timeiq.api.timeline.StayNameSource;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.sinc.api.TravelTimeType;
import com.intel.wearable.platform.timeiq.sinc.sxi.DaySummaryData;
import com.intel.wearable.platform.timeiq.sinc.sxi.EventSxiData;
import com.intel.wearable.platform.timeiq.sinc.sxi.RoutineTaskSxiData;
import com.intel.wearable.platform.timeiq.sinc.sxi.StaySxiData;
import com.intel.wearable.platform.timeiq.sinc.sxi.SxiData;
import com.intel.wearable.platform.timeiq.sinc.sxi.TaskStatus;
import com.intel.wearable.platform.timeiq.sinc.sxi.TaskSxiData;
import com.intel.wearable.platform.timeiq.sinc.sxi.TravelSxiData;
import com.intel.wearable.platform.timeiq.sinc.sxi.WorkRoutineSxiData;
import com.intel.wearable.platform.timeiq.sinc.sxi.text.wear.IWearSxiDesc;
import com.intel.wearable.platform.timeiq.sinc.sxi.text.wear.LineType;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Produces textual descriptions of sxi data. Every line is produced for a specific {@link SxiTarget}; only the lines
 * of the configured target are added to the description.
 *
 * Subclasses can use the overall logic and formatting to define their own day state descriptions.
 */
public class SxiTextProducer {

	/**
	 * Set by init and compared by addDescLine and addWearDescLine, so it decides which of the
	 * per-target calls actually add a line. Several branches also test it directly to pick a
	 * layout.
	 */
	protected SxiTarget target;
	/**
	 * Helper for clock times, spans, rounding, names, travel strings and the ETA comparison. Every
	 * builder dereferences it, so it must be set through init before any description is produced.
	 */
	protected SxiFormat format;
	/**
	 * Template strings filled with String.format. In the calls below, constants ending in _F are
	 * passed with FULL, _TL with TIME_LINE, _W with the wear adder and _G with GLASSES.
	 */
	protected SxiTextConstants text;

	/**
	 * Validates and stores all three collaborators. A null argument fails here with
	 * IllegalArgumentException instead of a NullPointerException deep inside a builder. Calling it
	 * again replaces all three, so the same producer can later write for another target.
	 */
	public void init(SxiTarget target, SxiFormat format, SxiTextConstants text) {

		if (target == null) {
			throw new IllegalArgumentException("target cannot be null");
		}

		if (format == null) {
			throw new IllegalArgumentException("format cannot be null");
		}

		if (text == null) {
			throw new IllegalArgumentException("text constants cannot be null");
		}

		this.target = target;
		this.format = format;
		this.text = text;
	}

	/**
	 * Returns the target stored by init, or null if init has not run yet.
	 */
	public SxiTarget getTarget() {
		return target;
	}

	/**
	 * produce and provide a textual description of the 'meaning of time' for a summary state/sxi.
	 *
	 * @param data
	 * @param desc
	 */
	public void getMeaningOfTime(SxiData data, ISxiDesc desc) {
		// Any exception raised while building is caught here and turned into a description by
		// handleException, so callers get error text in the desc instead of a thrown exception.
		// This includes a ClassCastException from a mismatched desc or event subtype.
		try {
			getMeaningOfTimeInternal(data, desc);
		} catch (Exception exp) {

			handleException(exp, desc);
		}
	}

	/**
	 * Standard descriptions that are used regardless of the state of the day
	 *
	 * @param data
	 * @param desc
	 */
	public void getState(SxiData data, ISxiDesc desc) {
		try {
			// userState takes its arguments in the order desc, data, which is the reverse of this
			// method's parameters.
			userState(desc, data);
		} catch (Exception exp) {
			handleException(exp, desc);
		}
	}

	/**
	 * Prints the stack trace to standard error. It then writes the exception class and message,
	 * followed by one "method : line" entry for each stack frame whose declaring class name equals
	 * this object's runtime class name, compared case-insensitively. For a subclass instance,
	 * frames in methods inherited from this base class carry the base class name, so they are not
	 * listed.
	 */
	protected void handleException(Exception exp, ISxiDesc desc) {

		// print stack trace
		exp.printStackTrace();

		// Clearing first means the error lines replace any half-built description instead of being
		// appended to it.
		desc.clear();
		desc.addLine(exp.getClass().getName() + " " + exp.getMessage());
		final String className = this.getClass().getName();
		// Frames run innermost first. For example, if freeTime throws while a producer of exactly
		// this class runs describeWaitingForEvent, the lines read "freeTime : n", then the
		// describe method, then getMeaningOfTimeInternal and getMeaningOfTime.
		for (StackTraceElement se : exp.getStackTrace()) {
			if (se.getClassName().equalsIgnoreCase(className)) {
				desc.addLine(se.getMethodName() + " : " + se.getLineNumber());
			}

		}
	}

	/**
	 * The format string is filled only after the target check, so templates for other targets are
	 * never formatted and a bad placeholder fails only on the active target. The caller still
	 * evaluates the arguments for every call, including calls for inactive targets.
	 */
	protected void addDescLine(ISxiDesc desc, SxiTarget target, String format, Object... args) {
		if (this.target == target) {
			desc.addLine(String.format(format, args));
		}
	}

	/**
	 * Writes only when the configured target is WEAR. With GLASSES, lines sent through this method
	 * are dropped, which is why GLASSES branches add their own lines with addDescLine. With WEAR,
	 * desc must implement IWearSxiDesc or the cast throws ClassCastException, which the public
	 * entry points catch.
	 */
	protected void addWearDescLine(ISxiDesc desc, LineType type, String format, Object... args) {
		if (target == SxiTarget.WEAR) {
			((IWearSxiDesc)desc).addLine(String.format(format, args), type);
		}
	}


	////////////////////////////////////////////USER STATES/////////////////////////////////////////////

	// the shut-down description is given on the time line only
	private void describeShutDown(ISxiDesc desc, SxiData data){
        // All three lines are time-line-only, so for FULL, WEAR or GLASSES this description adds
        // nothing.
        addDescLine(desc, SxiTarget.TIME_LINE, text.SHUT_DOWN_MAIN);
        addDescLine(desc, SxiTarget.TIME_LINE, text.SHUT_DOWN_SECONDARY_1);
        addDescLine(desc, SxiTarget.TIME_LINE, text.SHUT_DOWN_SECONDARY_2);
	}

	/**
	 * Base behaviour for getMeaningOfTime: non-null data gets the shut-down text, and null data
	 * leaves the description empty. Subclasses override this to pick one of the describe*
	 * sequences from the day state.
	 */
	protected void getMeaningOfTimeInternal(SxiData data, ISxiDesc desc) {
		if (data != null) {
			describeShutDown(desc, data);
		}
	}

	/**
	 * Sequence: route, free time before the first meeting, that meeting's details, then any
	 * conflict alert. freeTime says nothing once a destination is known, so with an active route
	 * only the route, details and conflicts appear.
	 */
	private void describeShouldBeThere(ISxiDesc desc, SxiData data){

         onTheway(desc, data);

		// Free time
		freeTime(desc, data.meetingSxi1, data.destinationIsKnown());

		// event details
		eventDetails(desc, data.meetingSxi1);

		// conflict alert
		conflictAlert(desc, data);
	}

	/**
	 * Same as describeShouldBeThere minus the conflict alert.
	 */
	private void describePositionUnknown(ISxiDesc desc, SxiData data){
		// new route
		onTheway(desc, data);

		// Free time
		freeTime(desc, data.meetingSxi1, data.destinationIsKnown());

		// event details
		eventDetails(desc, data.meetingSxi1);
	}

	/**
	 * Acts only for WEAR and GLASSES and only when at least one reminder has triggered. It
	 * announces the first reminder by contact name for CALL and by action for DO, then, when more
	 * are pending, how many others there are. Returns true exactly when the triggered count was
	 * positive, whether or not lines were written for the target.
	 */
	private boolean describeTriggeredReminders(ISxiDesc desc, SxiData data) {

		boolean hasReminder = false;

		if (target == SxiTarget.WEAR || target == SxiTarget.GLASSES) {
			if (data.triggeredReminders() > 0) {
				hasReminder = true;
				addWearDescLine(desc, LineType.H, text.DESCRIED_TRIGGERED_REMINDERS_1_W);
				IReminderTask reminderTask = data.firstTriggeredReminder();
				// The casts assume a CALL reminder task holds a CallReminder and a DO task a
				// DoReminder. Any other reminder type gets only the header, the GLASSES follow-up
				// line and the count.
				if (reminderTask.getReminderType() == ReminderType.CALL) {
					CallReminder callReminder = (CallReminder)reminderTask.getReminder();
					addWearDescLine(desc, LineType.H, text.DESCRIBE_TRIGGERED_REMINDERS_2_W, callReminder.getContactInfo().getName());
					addDescLine(desc, SxiTarget.GLASSES, text.DESCRIBE_TRIGGERED_REMINDERS_2_G, callReminder.getContactInfo().getName());
				} else if (reminderTask.getReminderType() == ReminderType.DO) {
					DoReminder doReminder = (DoReminder)reminderTask.getReminder();
					addWearDescLine(desc, LineType.H, text.DESCRIBE_TRIGGERED_REMINDERS_3_W, doReminder.getDoAction());
					addDescLine(desc, SxiTarget.GLASSES, text.DESCRIBE_TRIGGERED_REMINDERS_3_G, doReminder.getDoAction());
				}
				addDescLine(desc, SxiTarget.GLASSES, text.DESCRIED_TRIGGERED_REMINDERS_3_1_G);
				// The count excludes the one already named: with 3 triggered reminders the
				// template receives 3 - 1 = 2, and with exactly 1 the count line is skipped.
				int triggeredReminders = data.triggeredReminders();
				if (triggeredReminders > 1) {
					addWearDescLine(desc, LineType.L, text.DESCRIBE_TRIGGERED_REMINDERS_4_W, triggeredReminders - 1);
					addDescLine(desc, SxiTarget.GLASSES, text.DESCRIBE_TRIGGERED_REMINDERS_4_G, triggeredReminders - 1);
				}
			}
		}

		return hasReminder;
	}

	/**
	 * Only FULL gets the first meeting's details in this state, while every target gets the
	 * conflict alert and planned intents. plannedIntents adds nothing unless a subclass overrides
	 * it.
	 */
	protected void describeOnTheWay(ISxiDesc desc, SxiData data) {

		// route
		onTheway(desc, data);

		// event details
		if (target == SxiTarget.FULL) {
			eventDetails(desc, data.meetingSxi1);
		}

		// conflict alert
		conflictAlert(desc, data);

		// planning intents
		plannedIntents(desc, data);
	}

	/**
	 * noEvent speaks only when there is no first meeting, so with an upcoming meeting this state
	 * gives only the route and planned intents.
	 */
	protected void describeNoMoreEvents(ISxiDesc desc, SxiData data) {
		// new route
		onTheway(desc, data);

		// Planning intents
		plannedIntents(desc, data);

		// no events
		noEvent(desc, data);
	}

	/**
	 * Free time is computed from the next task, which may be a routine. freeTime ignores anything
	 * that is not a CALENDAR or BE task, so a routine gives no free-time text. needToLeave
	 * dereferences data.getNextTask(), so this state needs a next task.
	 */
	protected void describeNeedToLeave(ISxiDesc desc, SxiData data) {
		// new route
		onTheway(desc, data);

		// Free time
		freeTime(desc, data.getNextTask(), data.destinationIsKnown());

		// need to leave
		needToLeave(desc, data);

		// conflict alert
		conflictAlert(desc, data);

		// planning intents
		plannedIntents(desc, data);
	}

	/**
	 * inEvent reads data.meetingSxi1 without a null check, so this state needs a first meeting.
	 * nextIntents then adds advice about what follows the meeting.
	 */
	protected void describeInEvent(ISxiDesc desc, SxiData data) {
		// new route
		onTheway(desc, data);

		// in event desc message
		inEvent(desc, data);

		// next intents
		nextIntents(desc, data);
	}

	/**
	 * Same sequence as describeShouldBeThere: route, free time, details of the first meeting, then
	 * conflicts.
	 */
	protected void describeWaitingForEvent(ISxiDesc desc, SxiData data) {

		// route
		onTheway(desc, data);

		// Free time
		freeTime(desc, data.meetingSxi1, data.destinationIsKnown());

		// event details
		eventDetails(desc, data.meetingSxi1);

		// conflict alert
		conflictAlert(desc, data);
	}

	/**
	 * When meetingSxi1 is null, freeTime and eventDetails add nothing and the closing noEvent call
	 * supplies the text. When a meeting exists, noEvent adds nothing.
	 */
	protected void describeAroundThePlace(ISxiDesc desc, SxiData data) {

		// route
		onTheway(desc, data);

		// Free time
		freeTime(desc, data.meetingSxi1, data.destinationIsKnown());

		// event details
		eventDetails(desc, data.meetingSxi1);

		// conflict alert
		conflictAlert(desc, data);

		// no more events
		noEvent(desc, data);
	}

	/**
	 * Like describeNeedToLeave, but with leave-from-elsewhere advice and, for FULL only, the
	 * meeting details after it. There is no conflict alert and no planned intents.
	 */
	protected void describeNeedToLeaveNotFromHere(ISxiDesc desc, SxiData data) {

		// route
		onTheway(desc, data);

		// Free time
		freeTime(desc, data.getNextTask(), data.destinationIsKnown());

		// need to leave
		needToLeaveNotFromHere(desc, data);

		// event details
		if (target == SxiTarget.FULL) {
			eventDetails(desc, data.meetingSxi1);
		}

	}

	/**
	 * The route-error message comes last, after whatever route, free-time and event text applied.
	 */
	protected void describeRouteError(ISxiDesc desc, SxiData data) {

		// route
		onTheway(desc, data);

		// Free time
		freeTime(desc, data.meetingSxi1, data.destinationIsKnown());

		// event details
		eventDetails(desc, data.meetingSxi1);

		// route error
		routeError(desc);
	}

	/**
	 * Same frame as describeRouteError, but closes with the waiting-for-route message.
	 */
	protected void describeWaitingForRoute(ISxiDesc desc, SxiData data) {

		// route
		onTheway(desc, data);

		// Free time
		freeTime(desc, data.meetingSxi1, data.destinationIsKnown());

		// event details
		eventDetails(desc, data.meetingSxi1);

		// waiting for route
		waitingForRoute(desc);
	}

	/**
	 * No free time or conflicts here. wontMakeIt itself falls back to in-meeting and next-intent
	 * text once the meeting has started.
	 */
	protected void describeWontMakeIt(ISxiDesc desc, SxiData data) {

		// route
		onTheway(desc, data);

		// event details
		eventDetails(desc, data.meetingSxi1);

		// wont make it
		wontMakeIt(desc, data);

	}

	/////////////////////////////////DAY STATES//////////////////////////////////////////////////

	protected void freeTime(ISxiDesc desc, TaskSxiData nextTask, boolean destinationIsKnown) {

		// Free time
		if (nextTask != null && (nextTask.getTaskType() == TaskType.CALENDAR || nextTask.getTaskType() == TaskType.BE)) {

			// Free time is reported only before a CALENDAR or BE task and only while no
			// destination is set; the cast relies on such tasks being EventSxiData. A null task,
			// another task type or a known destination adds nothing, and so does an event less
			// than 60 minutes away.
			EventSxiData nextEventSxi = (EventSxiData)nextTask;

			if (!destinationIsKnown) {
				// Minutes from now to the event start. With nextEventSxi.calendar at hour 10 or
				// later, the buckets are 60-119, 120-299 and 300 or more minutes. Before hour 10,
				// the meeting's own start hour decides instead.
				long timeUntilMeeting = nextEventSxi.timeToEventStartMinutes();
				if (timeUntilMeeting >= 60) {
					// check if the hour of the event data's calendar is 10:00 or later
					int hoursOfDay = nextEventSxi.calendar.get(Calendar.HOUR_OF_DAY);
					// Hour taken from the event data's calendar field. Values 10 to 23 pick a
					// duration phrase, and 0 to 9 go to the start-hour test below.
					if (hoursOfDay >= 10) {
						// time between 1-2h
						if (timeUntilMeeting < 120) {
							// The 60-119 minute bucket shows a minutes span rounded with step 5.
							// WEAR marks this line H, while the longer buckets use L.
							String minutesSpan = format.formatMinutesSpan(format.roundToNearest(timeUntilMeeting, 5));
							addDescLine(desc, SxiTarget.FULL, text.FREE_TIME_1_F, minutesSpan);
							addDescLine(desc, SxiTarget.TIME_LINE, text.FREE_TIME_1_TL, minutesSpan);
							addWearDescLine(desc, LineType.H, text.FREE_TIME_1_W, minutesSpan);

							// GLASSES gets nothing from the wear call above, so it picks one of
							// two lines depending on whether the event's travel is valid.
							if (target == SxiTarget.GLASSES) {
								if (nextEventSxi.getTravel().isValid()) {
									addDescLine(desc, SxiTarget.GLASSES, text.FREE_TIME_1_1_G, minutesSpan);
								} else {
									addDescLine(desc, SxiTarget.GLASSES, text.FREE_TIME_1_2_G, minutesSpan);
								}
							}
						}
						// time between 2-5h
						else if (timeUntilMeeting < 300) {
							// The rounded minutes are divided by 60f so the hours formatter gets a
							// fraction, for example a rounded 150 minutes becomes 2.5 hours.
							String hoursSpan = format.formatHoursSpan(format.roundToNearest(timeUntilMeeting, 30) / 60f);
							addDescLine(desc, SxiTarget.FULL, text.FREE_TIME_2_F, hoursSpan);
							addDescLine(desc, SxiTarget.TIME_LINE, text.FREE_TIME_2_TL, hoursSpan);
							addWearDescLine(desc, LineType.L, text.FREE_TIME_2_W, hoursSpan);

							if (target == SxiTarget.GLASSES) {
								if (nextEventSxi.getTravel().isValid()) {
									addDescLine(desc, SxiTarget.GLASSES, text.FREE_TIME_2_1_G, hoursSpan);
								} else {
									addDescLine(desc, SxiTarget.GLASSES, text.FREE_TIME_2_2_G, hoursSpan);
								}
							}
						}
						// time above 5h
						else {
							// At 300 minutes or more, hours come from integer division and are
							// truncated: 359 minutes gives 5 hours and 360 gives 6.
							long hours = timeUntilMeeting / 60;
							String hoursSpan = format.formatHoursSpan(hours);
							addDescLine(desc, SxiTarget.FULL, text.FREE_TIME_3_F, hoursSpan);
							addDescLine(desc, SxiTarget.TIME_LINE, text.FREE_TIME_3_TL, hoursSpan);
							addWearDescLine(desc, LineType.L, text.FREE_TIME_3_W, hoursSpan);
							addDescLine(desc, SxiTarget.GLASSES, text.FREE_TIME_3_G, hoursSpan);
						}
					} else {
						// The meeting start is read in the device's default time zone through
						// Calendar.getInstance, so the hour test below depends on that zone.
						Calendar meetingTime = Calendar.getInstance();
						meetingTime.setTimeInMillis(nextEventSxi.meetingStartTime());
						int meetingHourOfDay = meetingTime.get(Calendar.HOUR_OF_DAY);
						// if meeting starts no later than the 12 o'clock hour
						if (meetingHourOfDay <= 12) {
							// The start hour is 12 or earlier, so 12:45 still qualifies. The span
							// uses the same 30-minute rounding and division by 60f as the 2-5 hour
							// bucket.
							String hoursSpan = format.formatHoursSpan(format.roundToNearest(timeUntilMeeting, 30) / 60f);
							addDescLine(desc, SxiTarget.FULL, text.FREE_TIME_4_F, hoursSpan);
							addDescLine(desc, SxiTarget.TIME_LINE, text.FREE_TIME_4_TL, hoursSpan);
							addWearDescLine(desc, LineType.L, text.FREE_TIME_4_W, hoursSpan);

							if (target == SxiTarget.GLASSES) {
								if (nextEventSxi.getTravel().isValid()) {
									addDescLine(desc, SxiTarget.GLASSES, text.FREE_TIME_4_1_G, hoursSpan);
								} else {
									addDescLine(desc, SxiTarget.GLASSES, text.FREE_TIME_4_2_G, hoursSpan);
								}
							}
						} else {
							// Starts after the 12 o'clock hour: FULL, TIME_LINE and WEAR get fixed
							// lines, and only GLASSES shows the formatted start time.
							String eventTime = format.formatTime(nextEventSxi.meetingStartTime());
							addDescLine(desc, SxiTarget.FULL, text.FREE_TIME_5_F);
							addDescLine(desc, SxiTarget.TIME_LINE, text.FREE_TIME_5_TL);
							addWearDescLine(desc, LineType.L, text.FREE_TIME_5_W);
							addDescLine(desc, SxiTarget.GLASSES, text.FREE_TIME_5_G, eventTime);
						}
					}
				}
			}
		}
	}

	/**
	 * Leave advice for the next task, which must be non-null. A ROUTINE goes to the work commute
	 * text. Otherwise the method works from the first meeting: it splits on whether travel ends
	 * before the meeting starts, then on minutes until travel must start. Without valid travel it
	 * gives just the event details, and with no first meeting it adds nothing.
	 */
	protected void needToLeave(ISxiDesc desc, SxiData data) {

		// need to leave
		if (data.getNextTask().getTaskType() == TaskType.ROUTINE) {
			routineCommuteToWork(desc, data);
		} else {
			// Note that the branch reads data.meetingSxi1, not the next task checked above.
			if (data.meetingSxi1 != null) {
				EventSxiData event = data.meetingSxi1;
				if (event.isValidTravel()) {

					// event start time
					long eventTime = event.meetingStartTime();

					// travel end time
					long travelEnd = event.travelEndTime();

					// travel
					String travel = format.formatTravel(event);

					// event place name
					String locationName = format.formatEventPlaceName(event);

					// arriving before the event starts
					if (eventTime >= travelEnd) {

						// On-time path, split on minutes until the travel start: 60 or more gives
						// a clock leave time, 15-59 a rounded minutes span, 5-14 the exact
						// minutes, and -5 to 4 a "leave now" text. Below -5 this branch adds
						// nothing.
						long travelStartTime = event.timeToTravelStartMinutes();
						// a. need to leave in 1 hour or more
						if (travelStartTime >= 60) {

							// Here travelStartTime() is a millisecond timestamp. It is rounded
							// with a 300000 ms step and then formatted as a clock time.
							long startTime = format.roundDownToNearest(event.travelStartTime(), TimeUnit.MINUTES.toMillis(5));
							String time = format.formatTime(startTime);
							// FULL and TIME_LINE get one combined line, and FULL also gets event
							// details. WEAR gets three lines. GLASSES gets nothing from the wear
							// calls, so it adds its own three.
							if (target == SxiTarget.FULL || target == SxiTarget.TIME_LINE) {
								addDescLine(desc, SxiTarget.FULL, text.NEED_TO_LEAVE_1_F, time, locationName, travel);
								addDescLine(desc, SxiTarget.TIME_LINE, text.NEED_TO_LEAVE_1_TL, time, locationName, travel);
								if (target == SxiTarget.FULL) {
									eventDetails(desc, event);
								}
							} else if (target == SxiTarget.WEAR || target == SxiTarget.GLASSES) {
								addWearDescLine(desc, LineType.L, text.NEED_TO_LEAVE_2_W_A, time);
								addWearDescLine(desc, LineType.SL, text.NEED_TO_LEAVE_2_W_B, format.formatTime(event.meetingStartTime()), locationName);
								addWearDescLine(desc, LineType.SL, text.NEED_TO_LEAVE_2_W_C, travel);
								if (target == SxiTarget.GLASSES) {
									addDescLine(desc, SxiTarget.GLASSES, text.NEED_TO_LEAVE_2_G_A, format.formatTime(event.meetingStartTime()), format.formatEventName(event));
									addDescLine(desc, SxiTarget.GLASSES, text.NEED_TO_LEAVE_2_G_B, locationName);
									addDescLine(desc, SxiTarget.GLASSES, text.NEED_TO_LEAVE_2_G_C, time);
								}
							}
						}
						// b. need to leave less than 1 hour but more than 15 minutes
						else if (travelStartTime >= 15) {

							// Unlike the branch above, this rounds the minute count itself with
							// step 5, so the result is a span rather than a timestamp.
							long leaveTimeInMinutes = format.roundDownToNearest(travelStartTime, 5);
							String minutesSpan = format.formatMinutesSpan(leaveTimeInMinutes);
							if (target == SxiTarget.FULL || target == SxiTarget.TIME_LINE) {
								addDescLine(desc, SxiTarget.FULL, text.NEED_TO_LEAVE_3_F, minutesSpan, locationName, travel);
								addDescLine(desc, SxiTarget.TIME_LINE, text.NEED_TO_LEAVE_3_TL, minutesSpan, locationName, travel);
								if (target == SxiTarget.FULL) {
									eventDetails(desc, event);
								}
							} else if (target == SxiTarget.WEAR || target == SxiTarget.GLASSES) {
								addWearDescLine(desc, LineType.H, text.NEED_TO_LEAVE_6_W_A, minutesSpan);
								addWearDescLine(desc, LineType.L, text.NEED_TO_LEAVE_6_W_B, format.formatTime(event.meetingStartTime()), locationName);
								addWearDescLine(desc, LineType.L, text.NEED_TO_LEAVE_6_W_C, travel);
								if (target == SxiTarget.GLASSES) {
									addDescLine(desc, SxiTarget.GLASSES, text.NEED_TO_LEAVE_6_G_A, minutesSpan);
									addDescLine(desc, SxiTarget.GLASSES, text.NEED_TO_LEAVE_6_G_B, format.formatTime(event.meetingStartTime()),
										format.formatEventName(event));
									addDescLine(desc, SxiTarget.GLASSES, text.NEED_TO_LEAVE_6_G_C, locationName);
									addDescLine(desc, SxiTarget.GLASSES, text.NEED_TO_LEAVE_6_G_D, travel);

								}
							}
						}
						// c. need to leave less than 15 minutes, but more then 5
						else if (travelStartTime >= 5) {

							// Under 15 minutes the exact count is shown without rounding.
							String leaveTimeInMinutes = format.formatMinutesSpan(travelStartTime);
							if (target == SxiTarget.FULL || target == SxiTarget.TIME_LINE) {
								addDescLine(desc, SxiTarget.FULL, text.NEED_TO_LEAVE_7_F, leaveTimeInMinutes, locationName, travel);
								addDescLine(desc, SxiTarget.TIME_LINE, text.NEED_TO_LEAVE_7_TL, leaveTimeInMinutes, locationName, travel);
								if (target == SxiTarget.FULL) {
									eventDetails(desc, event);
								}
							} else if (target == SxiTarget.WEAR || target == SxiTarget.GLASSES) {
								addWearDescLine(desc, LineType.H, text.NEED_TO_LEAVE_8_W_A, leaveTimeInMinutes);
								addWearDescLine(desc, LineType.L, text.NEED_TO_LEAVE_8_W_B, format.formatTime(event.meetingStartTime()), locationName);
								addWearDescLine(desc, LineType.L, text.NEED_TO_LEAVE_8_W_C, travel);
								if (target == SxiTarget.GLASSES) {
									addDescLine(desc, SxiTarget.GLASSES, text.NEED_TO_LEAVE_8_G_A, leaveTimeInMinutes);
									addDescLine(desc, SxiTarget.GLASSES, text.NEED_TO_LEAVE_8_G_B, format.formatTime(event.meetingStartTime()),
										format.formatEventName(event));
									addDescLine(desc, SxiTarget.GLASSES, text.NEED_TO_LEAVE_8_G_C, locationName);
									addDescLine(desc, SxiTarget.GLASSES, text.NEED_TO_LEAVE_8_G_D, travel);

								}
							}
						}
						// d. need to leave now
						else if (travelStartTime >= -5) {
							// The range from -5 to 4 minutes covers departures just overdue as
							// well as those a few minutes away, and the text carries no time
							// value.
							if (target == SxiTarget.FULL || target == SxiTarget.TIME_LINE) {
								addDescLine(desc, SxiTarget.FULL, text.NEED_TO_LEAVE_9_F, locationName, travel);
								addDescLine(desc, SxiTarget.TIME_LINE, text.NEED_TO_LEAVE_9_TL, locationName, travel);
								if (target == SxiTarget.FULL) {
									eventDetails(desc, event);
								}
							} else if (target == SxiTarget.WEAR || target == SxiTarget.GLASSES) {
								addWearDescLine(desc, LineType.H, text.NEED_TO_LEAVE_10_W_A);
								addWearDescLine(desc, LineType.L, text.NEED_TO_LEAVE_10_W_B, format.formatTime(event.meetingStartTime()), locationName);
								addWearDescLine(desc, LineType.L, text.NEED_TO_LEAVE_10_W_C, travel);
								if (target == SxiTarget.GLASSES) {
									addDescLine(desc, SxiTarget.GLASSES, text.NEED_TO_LEAVE_10_G_A);
									addDescLine(desc, SxiTarget.GLASSES, text.NEED_TO_LEAVE_10_G_B, format.formatTime(event.meetingStartTime()),
										format.formatEventName(event));
									addDescLine(desc, SxiTarget.GLASSES, text.NEED_TO_LEAVE_10_G_C, locationName);
									addDescLine(desc, SxiTarget.GLASSES, text.NEED_TO_LEAVE_10_G_D, travel);

								}
							}

						}

					}
					// e. arriving late
					else {
						// in event?
						if (!event.meetingStarted()) {

							// The delay in whole minutes is truncated by TimeUnit: travel ending
							// 10 minutes 59 seconds after the meeting start gives 10, which still
							// counts as a small delay.
							long estimatedDelay = TimeUnit.MILLISECONDS.toMinutes((travelEnd - eventTime));

							// just a little late
							if (estimatedDelay <= 10) {
								// Up to 10 minutes late, the text carries no delay figure. Beyond
								// that, the formatted delay is passed to every target.
								if (target == SxiTarget.FULL || target == SxiTarget.TIME_LINE) {
									addDescLine(desc, SxiTarget.FULL, text.NEED_TO_LEAVE_11_F, locationName, travel);
									addDescLine(desc, SxiTarget.TIME_LINE, text.NEED_TO_LEAVE_11_TL, locationName, travel);
									if (target == SxiTarget.FULL) {
										eventDetails(desc, event);
									}
								} else if (target == SxiTarget.WEAR || target == SxiTarget.GLASSES) {
									addWearDescLine(desc, LineType.H, text.NEED_TO_LEAVE_12_W_A);
									addWearDescLine(desc, LineType.L, text.NEED_TO_LEAVE_12_W_B, format.formatTime(event.meetingStartTime()), locationName);
									addWearDescLine(desc, LineType.L, text.NEED_TO_LEAVE_12_W_C, travel);
									if (target == SxiTarget.GLASSES) {
										addDescLine(desc, SxiTarget.GLASSES, text.NEED_TO_LEAVE_12_G_A);
										addDescLine(desc, SxiTarget.GLASSES, text.NEED_TO_LEAVE_12_G_B, format.formatTime(event.meetingStartTime()),
											format.formatEventName(event));
										addDescLine(desc, SxiTarget.GLASSES, text.NEED_TO_LEAVE_12_G_C, locationName);
										addDescLine(desc, SxiTarget.GLASSES, text.NEED_TO_LEAVE_12_G_D, travel);

									}
								}
							}
							// arriving more than 10 minutes late
							else {
								// Estimated to arrive more than 10 minutes after the beginning of the meeting give
								// explicit delay
								String delay = format.formatMinutesSpan(estimatedDelay);
								if (target == SxiTarget.FULL || target == SxiTarget.TIME_LINE) {
									addDescLine(desc, SxiTarget.FULL, text.NEED_TO_LEAVE_13_F, delay, locationName, travel);
									addDescLine(desc, SxiTarget.TIME_LINE, text.NEED_TO_LEAVE_13_TL, delay, locationName, travel);
									if (target == SxiTarget.FULL) {
										eventDetails(desc, event);
									}
								} else if (target == SxiTarget.WEAR || target == SxiTarget.GLASSES) {
									addWearDescLine(desc, LineType.H, text.NEED_TO_LEAVE_14_W_A, delay);
									addWearDescLine(desc, LineType.L, text.NEED_TO_LEAVE_14_W_B, format.formatTime(event.meetingStartTime()), locationName);
									addWearDescLine(desc, LineType.L, text.NEED_TO_LEAVE_14_W_C, travel);
									if (target == SxiTarget.GLASSES) {
										addDescLine(desc, SxiTarget.GLASSES, text.NEED_TO_LEAVE_14_G_A, delay);
										addDescLine(desc, SxiTarget.GLASSES, text.NEED_TO_LEAVE_14_G_B, format.formatTime(event.meetingStartTime()),
											format.formatEventName(event));
										addDescLine(desc, SxiTarget.GLASSES, text.NEED_TO_LEAVE_14_G_C, locationName);
										addDescLine(desc, SxiTarget.GLASSES, text.NEED_TO_LEAVE_14_G_D, travel);

									}
								}
							}
						} else {
							// arriving after meeting start -> tell event details
							eventDetails(desc, event);
						}
					}
				} else {
					// Without valid travel no leave time can be computed, so only the event
					// details are given.
					eventDetails(desc, event);
				}
			}
		}

	}

	/**
	 * Advice for leaving from somewhere other than where the user is now. getNextTask() must be
	 * non-null.
	 */
	protected void needToLeaveNotFromHere(ISxiDesc desc, SxiData data) {

		// Need to leave not from here
		TaskSxiData nextTaskSxi = data.getNextTask();
		TaskType taskType = nextTaskSxi.getTaskType();
		// CALENDAR and BE tasks get a clock leave time, the travel origin, the destination and the
		// travel. An ARRIVE routine reuses the work commute text. Any other task or routine type
		// adds nothing.
		if (taskType == TaskType.CALENDAR || taskType == TaskType.BE) {

			EventSxiData eventSxi = (EventSxiData)nextTaskSxi;
			// Despite the variable name, this holds a millisecond timestamp: the travel start
			// rounded with a 300000 ms step, then formatted as a clock time.
			long leaveTimeInMinutes = format.roundDownToNearest(eventSxi.travelStartTime(), TimeUnit.MINUTES.toMillis(5));
			String time = format.formatTime(leaveTimeInMinutes);
			String origin = eventSxi.travelOriginName();
			String destination = format.formatEventPlaceName(eventSxi);
			String travel = format.formatTravel(eventSxi);
			addDescLine(desc, SxiTarget.FULL, text.NEED_TO_LEAVE_NOT_FROM_HERE_1_F, time, origin, destination, travel);
			addDescLine(desc, SxiTarget.TIME_LINE, text.NEED_TO_LEAVE_NOT_FROM_HERE_1_TL, time, origin, destination, travel);
			addWearDescLine(desc, LineType.L, text.NEED_TO_LEAVE_NOT_FROM_HERE_1_W_A, time, origin);
			addWearDescLine(desc, LineType.L, text.NEED_TO_LEAVE_NOT_FROM_HERE_1_W_B, destination);
			addDescLine(desc, SxiTarget.GLASSES, text.NEED_TO_LEAVE_NOT_FROM_HERE_1_G_A, format.formatTime(eventSxi.meetingStartTime()), format.formatEventName(eventSxi));
			addDescLine(desc, SxiTarget.GLASSES, text.NEED_TO_LEAVE_NOT_FROM_HERE_1_G_B, time, origin);
		} else if (taskType == TaskType.ROUTINE) {
			// The cast relies on ROUTINE tasks being RoutineTaskSxiData. routineCommuteToWork
			// reads data.workRoutine, not this task.
			RoutineTaskSxiData routineTaskSxi = (RoutineTaskSxiData)nextTaskSxi;
			if (routineTaskSxi.getRoutineType() == RoutineTaskType.ARRIVE) {
				// need to leave to commute to work
				routineCommuteToWork(desc, data);
			}
		}
	}

	/**
	 * Describes where the user is now. The first matching case wins: a known destination, a named
	 * location, being around the place of an event that has started or starts within the hour,
	 * moving by car, and finally no location versus an unnamed one. With a destination, no
	 * location text appears.
	 */
	protected void userState(ISxiDesc desc, SxiData data) {
		// destination already set
		if (data.destinationIsKnown()) {
			// With a destination, only TIME_LINE gets a line (heading out or not), so every other
			// target gets nothing from userState.
			if (data.destinationHeadingOut()) {
				addDescLine(desc, SxiTarget.TIME_LINE, text.USER_STATE_1_TL);
			} else {
				addDescLine(desc, SxiTarget.TIME_LINE, text.USER_STATE_2_TL);
			}
		}
		// send user location name
		else if (data.userLocationName != null) {
			// SEMANTIC names use the USER_STATE_3 templates and every other source uses
			// USER_STATE_4. No branch in this method gives GLASSES a line, because GLASSES is sent
			// through addWearDescLine, which writes only for WEAR.
			if (data.userLocationSource == StayNameSource.SEMANTIC) {
				addDescLine(desc, SxiTarget.FULL, text.USER_STATE_3_F, data.userLocationName);
				addDescLine(desc, SxiTarget.TIME_LINE, text.USER_STATE_3_TL, data.userLocationName);
				addWearDescLine(desc, LineType.L, text.USER_STATE_3_W, data.userLocationName);
			} else {
				addDescLine(desc, SxiTarget.FULL, text.USER_STATE_4_F, data.userLocationName);
				addDescLine(desc, SxiTarget.TIME_LINE, text.USER_STATE_4_TL, data.userLocationName);
				addWearDescLine(desc, LineType.L, text.USER_STATE_4_W, data.userLocationName);
			}
		}
		// around the place of an event that started or starts within an hour
		else if (data.meetingSxi1 != null && data.meetingSxi1.status == TaskStatus.AROUND_THE_PLACE && (data.meetingSxi1.meetingStarted() || data.meetingSxi1.timeToMeetingStartMinutes() < 60)) {
			// Reached when the first meeting is AROUND_THE_PLACE and has started or starts in
			// under 60 minutes: 45 minutes before the start qualifies, 60 does not.
			String eventLocation= format.formatEventPlaceName(data.meetingSxi1);
			// Car users get the USER_STATE_5 templates and everyone else gets USER_STATE_6, both
			// naming the event's place.
			if (data.userMot() == MotType.CAR) {
				// Category a
				if (target == SxiTarget.FULL) {
					addDescLine(desc, SxiTarget.FULL, text.USER_STATE_5_F, eventLocation);
				} else if (target == SxiTarget.TIME_LINE) {
					addDescLine(desc, SxiTarget.TIME_LINE, text.USER_STATE_5_TL, eventLocation);
				} else if (target == SxiTarget.WEAR || target == SxiTarget.GLASSES) {
					addWearDescLine(desc, LineType.L, text.USER_STATE_5_W, eventLocation);
				}

			} else {
				// Category b
				if (target == SxiTarget.FULL) {
					addDescLine(desc, SxiTarget.FULL, text.USER_STATE_6_F, eventLocation);
				} else if (target == SxiTarget.TIME_LINE) {
					addDescLine(desc, SxiTarget.TIME_LINE, text.USER_STATE_6_TL, eventLocation);
				} else if (target == SxiTarget.WEAR || target == SxiTarget.GLASSES) {
					addWearDescLine(desc, LineType.L, text.USER_STATE_6_W, eventLocation);
				}
			}
		}
		// moving by car
		else if (data.userMot() == MotType.CAR) {
			// Moving by car without a destination, named location or nearby event gives a fixed
			// line with no argument.
			if (target == SxiTarget.FULL) {
				addDescLine(desc, SxiTarget.FULL, text.USER_STATE_7_F);
			} else if (target == SxiTarget.TIME_LINE) {
				addDescLine(desc, SxiTarget.TIME_LINE, text.USER_STATE_7_TL);
			} else if (target == SxiTarget.WEAR || target == SxiTarget.GLASSES) {
				addWearDescLine(desc, LineType.L, text.USER_STATE_7_W);
			}
		} else {
			// Car travel is already excluded, so this picks between having no location at all and
			// having a location with no name.
			if (data.userLocation == null) {
				if (target == SxiTarget.FULL) {
					addDescLine(desc, SxiTarget.FULL, text.USER_STATE_8_F);
				} else if (target == SxiTarget.TIME_LINE) {
					addDescLine(desc, SxiTarget.TIME_LINE, text.USER_STATE_8_TL);
				} else if (target == SxiTarget.WEAR || target == SxiTarget.GLASSES) {
					addWearDescLine(desc, LineType.L, text.USER_STATE_8_W);
				}
			} else {
				if (target == SxiTarget.FULL) {
					addDescLine(desc, SxiTarget.FULL, text.USER_STATE_9_F);
				} else if (target == SxiTarget.TIME_LINE) {
					addDescLine(desc, SxiTarget.TIME_LINE, text.USER_STATE_9_TL);
				} else if (target == SxiTarget.WEAR || target == SxiTarget.GLASSES) {
					addWearDescLine(desc, LineType.L, text.USER_STATE_9_W);
				}
			}
		}
	}

	//////////////////////////////////GENERIC DESCRIPTIONS/////////////////////////////////////////////

	protected void routineCommuteToWork(ISxiDesc desc, SxiData data) {

		// Commute advice comes from data.workRoutine, whatever task the caller checked, and
		// workRoutine must be non-null. The method speaks only for a valid ARRIVE routine. With
		// valid travel it adds time-based lines by travel time type, then the first meeting or a
		// no-events line; with invalid travel it falls back to event text.
		RoutineTaskSxiData routineTaskSxi = data.workRoutine;
		// An invalid routine or a non-ARRIVE routine adds nothing at all. These texts are literal
		// strings rather than entries of text, so they are not localised through SxiTextConstants.
		if (routineTaskSxi.isValid()) {

			if (routineTaskSxi.getRoutineType() == RoutineTaskType.ARRIVE) {

				TravelSxiData travelTask = routineTaskSxi.getTravel();
				if (travelTask.isValid()) {

					// The travel start is rounded with a 300000 ms step and formatted as a clock
					// time for the "Leave ~" lines. The travel string is formatted once for the
					// WEAR lines.
					long startTimeFromNow = travelTask.startTime();
					long roundedStartTime = format.roundDownToNearest(startTimeFromNow, TimeUnit.MINUTES.toMillis(5));
					String startTimeString = format.formatTime(roundedStartTime);
					String travelTime = format.formatTravel(travelTask);
					if (travelTask.timeType() == TravelTimeType.TTL) {

						// Buckets on minutes until travel start: 120 or more speaks in rounded
						// hours; 60-119 and 15-59 use the minutes span; 5-14 says leave soon; -5
						// to 4 says leave now. Below -5 no TTL line is added.
						long timeToStart = travelTask.timeToStartMinutes();

						long rounded5 = format.roundToNearest(timeToStart, 5);
						String minutesSpan = format.formatMinutesSpan(rounded5);

						// Both spans are computed before the bucket is known. For example, a value
						// rounded to 150 gives 150 / 60f = 2.5 for the hours span.
						long rounded30 = format.roundToNearest(timeToStart, 30);
						String hoursSpan = format.formatHoursSpan(rounded30 / 60f);

						if (timeToStart >= 120) {
							if (target == SxiTarget.FULL) {
								addDescLine(desc, SxiTarget.FULL, "%1$s until your routine commute to work", hoursSpan);
								addDescLine(desc, SxiTarget.FULL, "Leave ~%1$s, to arrive at your usual time", startTimeString);
							} else if (target == SxiTarget.TIME_LINE) {
								addDescLine(desc, SxiTarget.TIME_LINE, "%1$s until your routine commute to work", hoursSpan);
								addDescLine(desc, SxiTarget.TIME_LINE, "Leave ~%1$s, to arrive at your usual time", startTimeString);
							} else if (target == SxiTarget.WEAR || target == SxiTarget.GLASSES) {
								addWearDescLine(desc, LineType.H, "Around %1$s for", hoursSpan);
								addWearDescLine(desc, LineType.L, "Routine commute ");
								addWearDescLine(desc, LineType.L, "to work");
							}
						} else if (timeToStart >= 60) {
							if (target == SxiTarget.FULL) {
								addDescLine(desc, SxiTarget.FULL, "%1$s until your routine commute to work", minutesSpan);
								addDescLine(desc, SxiTarget.FULL, "Leave ~%1$s, to arrive at your usual time", startTimeString);
							} else if (target == SxiTarget.TIME_LINE) {
								addDescLine(desc, SxiTarget.TIME_LINE, "%1$s until your routine commute to work", minutesSpan);
								addDescLine(desc, SxiTarget.TIME_LINE, "Leave ~%1$s, to arrive at your usual time", startTimeString);
							} else if (target == SxiTarget.WEAR || target == SxiTarget.GLASSES) {
								addWearDescLine(desc, LineType.H, "Around %1$s for", minutesSpan);
								addWearDescLine(desc, LineType.L, "Routine commute ");
								addWearDescLine(desc, LineType.L, "to work");
							}
						} else if (timeToStart >= 15) {
							if (target == SxiTarget.FULL) {
								addDescLine(desc, SxiTarget.FULL, "Leave in ~%1$s, to arrive at work at your usual time", minutesSpan);
							} else if (target == SxiTarget.TIME_LINE) {
								addDescLine(desc, SxiTarget.TIME_LINE, "Leave in ~%1$s, to arrive at work at your usual time", minutesSpan);
							} else if (target == SxiTarget.WEAR || target == SxiTarget.GLASSES) {
								addWearDescLine(desc, LineType.H, "~%1$s for", minutesSpan);
								addWearDescLine(desc, LineType.L, "Routine commute");
								addWearDescLine(desc, LineType.L, "to work");
							}

						} else if (timeToStart >= 5) {
							if (target == SxiTarget.FULL) {
								addDescLine(desc, SxiTarget.FULL, "Leave soon, to arrive at work at usual time");
							} else if (target == SxiTarget.TIME_LINE) {
								addDescLine(desc, SxiTarget.TIME_LINE, "Leave soon, to arrive at work at usual time");
							} else if (target == SxiTarget.WEAR || target == SxiTarget.GLASSES) {
								// In the last two buckets WEAR shows the travel duration instead
								// of a countdown.
								addWearDescLine(desc, LineType.H, "%1$s", travelTime);
								addWearDescLine(desc, LineType.L, "to work");
								addWearDescLine(desc, LineType.L, "to arrive as usual");
							}
						} else if (timeToStart >= -5) {
							if (target == SxiTarget.FULL) {
								addDescLine(desc, SxiTarget.FULL, "Leave now, to arrive at work at usual time");
							} else if (target == SxiTarget.TIME_LINE) {
								addDescLine(desc, SxiTarget.TIME_LINE, "Leave now, to arrive at work at usual time");
							} else if (target == SxiTarget.WEAR || target == SxiTarget.GLASSES) {
								addWearDescLine(desc, LineType.H, "%1$s", travelTime);
								addWearDescLine(desc, LineType.L, "to work");
								addWearDescLine(desc, LineType.L, "to arrive as usual");
							}
						}
					}

					// This is a separate if, not an else: an ETA travel gets the distance-to-work
					// line, and a time type that is neither TTL nor ETA gets no travel line.
					if (travelTask.timeType() == TravelTimeType.ETA) {

						if (target == SxiTarget.FULL) {
							addDescLine(desc, SxiTarget.FULL, "From here it’s %1$s to work", travelTime);
						} else if (target == SxiTarget.TIME_LINE) {
							addDescLine(desc, SxiTarget.TIME_LINE, "From here it’s %1$s to work", travelTime);
						} else if (target == SxiTarget.WEAR || target == SxiTarget.GLASSES) {
							addWearDescLine(desc, LineType.H, "%1$s", travelTime);
							addWearDescLine(desc, LineType.L, "to Work");
						}
					}

					// After the commute, the first meeting's details follow. Without a meeting,
					// FULL and TIME_LINE say no events remain, while WEAR and GLASSES add nothing.
					if (data.meetingSxi1 != null) {
						eventDetails(desc, data.meetingSxi1);
					} else {
						if (target == SxiTarget.FULL) {
							addDescLine(desc, SxiTarget.FULL, "No upcoming events today");
						} else if (target == SxiTarget.TIME_LINE) {
							addDescLine(desc, SxiTarget.TIME_LINE, "No upcoming events today");
						}
					}

				} else {
					// invalid travel
					if (data.meetingSxi1 != null) {
						// With invalid travel, the text falls back to the event. noEvent is
						// reached only when meetingSxi1 is null, so its no-event text applies.
						eventDetails(desc, data.meetingSxi1);
					} else {
						noEvent(desc, data);
					}
				}
			}
		}
	}

	/**
	 * Route description, active only when a destination is known; otherwise nothing is added. A
	 * definite destination with the first meeting ON_THE_WAY gets place, punctuality and meeting
	 * lines. A definite destination without such a meeting gets place and ETA. An indefinite
	 * destination uses other templates and separate WEAR and GLASSES layouts.
	 */
	protected void onTheway(ISxiDesc desc, SxiData data) {

		if (data.destinationIsKnown()) {

			// The ETA timestamp is formatted for display and compared below against the meeting
			// start.
			long eta = data.destinationEta();
			String etaString = format.formatTime(eta);
			// destinationPlace() must be non-null once a destination is known. The raw name is
			// kept for ensureName in the indefinite WEAR branch, and every other line uses the
			// formatted name.
			String place = data.destinationPlace().getName();
			String placeName = format.formatToPlaceName(place);

			if (data.destinationDefinite()) {

				EventSxiData meetingSxi1 = data.meetingSxi1;
				if (meetingSxi1 != null && meetingSxi1.status == TaskStatus.ON_THE_WAY) {

					addDescLine(desc, SxiTarget.FULL, text.ON_THE_WAY_1_F, placeName);
					addDescLine(desc, SxiTarget.TIME_LINE, text.ON_THE_WAY_1_TL, placeName);

					// calcEtaDiff classifies the ETA against the meeting start into one of four
					// cases, and each case adds its own templates for every target. Any other
					// value falls to default and adds no punctuality line.
					EtaDiff diff = format.calcEtaDiff(meetingSxi1.meetingStartTime(), eta);
					switch (diff) {
						case AHEAD_OF_TIME:
							addDescLine(desc, SxiTarget.FULL, text.ON_THE_WAY_2_F, etaString);
							addDescLine(desc, SxiTarget.TIME_LINE, text.ON_THE_WAY_2_TL, etaString);
							addWearDescLine(desc, LineType.H, text.ON_THE_WAY_2_W);
							addDescLine(desc, SxiTarget.GLASSES, text.ON_THE_WAY_2_G, etaString);
							break;
						case ON_TIME:
							addDescLine(desc, SxiTarget.FULL, text.ON_THE_WAY_3_F, etaString);
							addDescLine(desc, SxiTarget.TIME_LINE, text.ON_THE_WAY_3_TL, etaString);
							addWearDescLine(desc, LineType.H, text.ON_THE_WAY_3_W);
							addDescLine(desc, SxiTarget.GLASSES, text.ON_THE_WAY_3_G, etaString);
							break;
						case A_BIT_LATE:
							addDescLine(desc, SxiTarget.FULL, text.ON_THE_WAY_4_F, etaString);
							addDescLine(desc, SxiTarget.TIME_LINE, text.ON_THE_WAY_4_TL, etaString);
							addWearDescLine(desc, LineType.H, text.ON_THE_WAY_4_W);
							addDescLine(desc, SxiTarget.GLASSES, text.ON_THE_WAY_4_G, etaString);
							break;
						case LATE:
							addDescLine(desc, SxiTarget.FULL, text.ON_THE_WAY_5_F, etaString);
							addDescLine(desc, SxiTarget.TIME_LINE, text.ON_THE_WAY_5_TL, etaString);
							addWearDescLine(desc, LineType.H, text.ON_THE_WAY_5_W);
							addDescLine(desc, SxiTarget.GLASSES, text.ON_THE_WAY_5_G, etaString);
							break;
						default:
							break;
					}

					// Only the time line names the meeting here, using different templates for
					// calendar and BE events.
					if (target == SxiTarget.TIME_LINE) {
						String time = format.formatTime(meetingSxi1.meetingStartTime());
						if (meetingSxi1.isCalendarTypeEvent()) {
							addDescLine(desc, SxiTarget.TIME_LINE, text.ON_THE_WAY_6_TL, format.formatEventName(meetingSxi1), time);
						} else if (meetingSxi1.isBeTypeEvent()) {
							addDescLine(desc, SxiTarget.TIME_LINE, text.ON_THE_WAY_7_TL, time);
						}
					}

					// These come after the punctuality line, so WEAR shows punctuality, then
					// meeting time and place, then the ETA in a high line, then a small fixed
					// line.
					addWearDescLine(desc, LineType.L, text.ON_THE_WAY_8_W_A, format.formatTime(meetingSxi1.meetingStartTime()), format.formatEventPlaceName(meetingSxi1));
					addWearDescLine(desc, LineType.H, text.ON_THE_WAY_8_W_B, etaString);
					addWearDescLine(desc, LineType.SL, text.ON_THE_WAY_8_W_C);

					addDescLine(desc, SxiTarget.GLASSES, text.ON_THE_WAY_8_G_A, format.formatTime(meetingSxi1.meetingStartTime()), format.formatEventName(meetingSxi1));
					addDescLine(desc, SxiTarget.GLASSES, text.ON_THE_WAY_8_G_B, format.formatEventPlaceName(meetingSxi1));

				} else {
					// no first event on the way
					if (target == SxiTarget.FULL) {
						// With no ON_THE_WAY meeting, FULL and TIME_LINE get place and ETA on one
						// line. WEAR splits them over four lines, and GLASSES gets nothing because
						// its branch only calls the wear adder.
						addDescLine(desc, SxiTarget.FULL, text.ON_THE_WAY_9_F, placeName, etaString);
					} else if (target == SxiTarget.TIME_LINE) {
						addDescLine(desc, SxiTarget.TIME_LINE, text.ON_THE_WAY_9_TL, placeName, etaString);
					} else if (target == SxiTarget.WEAR || target == SxiTarget.GLASSES) {
						addWearDescLine(desc, LineType.L, text.ON_THE_WAY_9_W_A);
						addWearDescLine(desc, LineType.L, placeName);
						addWearDescLine(desc, LineType.H, text.ON_THE_WAY_9_W_B, etaString);
						addWearDescLine(desc, LineType.SL, text.ON_THE_WAY_9_W_C);
					}
				}

			} else {
				// destination not definite
				if (target == SxiTarget.FULL) {
					addDescLine(desc, SxiTarget.FULL, text.ON_THE_WAY_10_F, placeName, etaString);
				} else if (target == SxiTarget.TIME_LINE) {
					addDescLine(desc, SxiTarget.TIME_LINE, text.ON_THE_WAY_10_TL, placeName, etaString);
				} else if (target == SxiTarget.WEAR) {
					// Here WEAR and GLASSES are handled separately. WEAR passes the raw place name
					// through ensureName, and GLASSES gets two lines of its own.
					addWearDescLine(desc, LineType.H, text.ON_THE_WAY_10_W_A, etaString);
					addWearDescLine(desc, LineType.L, text.ON_THE_WAY_10_W_B, format.ensureName(place));
				} else if (target == SxiTarget.GLASSES) {
					addDescLine(desc, SxiTarget.GLASSES, text.ON_THE_WAY_10_G_A, etaString);
					addDescLine(desc, SxiTarget.GLASSES, text.ON_THE_WAY_10_G_C, placeName);
				}
			}
		}
	}

	/**
	 * Empty hook for planning text in subclasses. describeOnTheWay, describeNoMoreEvents,
	 * describeNeedToLeave and nextIntents call it, and by default it adds nothing.
	 */
	protected void plannedIntents(ISxiDesc desc, SxiData data) {

		// to be overridden by subclasses
	}

	/**
	 * Warns about events clashing with the first meeting. No conflicts add nothing; exactly one
	 * gives a specific message; two or more give a count.
	 */
	protected void conflictAlert(ISxiDesc desc, SxiData data) {

		int conflicts = data.conflictingEvents;
		if (conflicts > 0) {

			// With exactly one conflict, firstConflictingEventSxi must be set. For FULL and
			// TIME_LINE, meetingSxi1 must be set too, because the two start times are compared.
			EventSxiData mainEvent = data.meetingSxi1;

			// give a detailed message
			if (conflicts == 1) {

				EventSxiData conflictingEvent = data.firstConflictingEventSxi;
				// WEAR gets a single small fixed line. GLASSES names the conflicting event and its
				// start time.
				if (target == SxiTarget.WEAR || target == SxiTarget.GLASSES) {

					// simplified message for wear
					addWearDescLine(desc, LineType.SL, text.CONFLICT_ALERT_1_W);
					addDescLine(desc, SxiTarget.GLASSES, text.CONFLICT_ALERT_1_G, format.formatEventName(conflictingEvent), format.formatTime(conflictingEvent.meetingStartTime()));
				} else {
					// The conflicting event starts before the main one. A calendar event is
					// reported as ongoing if IN_MEETING, otherwise by kind (online, phone or
					// other) with its name and time. A BE event is reported by place and time.
					if (conflictingEvent.meetingStartTime() < mainEvent.meetingStartTime()) {
						if (conflictingEvent.isCalendarTypeEvent()) {
							if (conflictingEvent.status == TaskStatus.IN_MEETING) {
								addDescLine(desc, SxiTarget.FULL, text.CONFLICT_ALERT_2_F, format.formatEventName(conflictingEvent));
								addDescLine(desc, SxiTarget.TIME_LINE, text.CONFLICT_ALERT_2_TL, format.formatEventName(conflictingEvent));
							} else {
								String time = format.formatTime(conflictingEvent.meetingStartTime());
								String eventName = format.formatEventName(conflictingEvent);
								if (conflictingEvent.isOnlineMeeting()) {
									addDescLine(desc, SxiTarget.FULL, text.CONFLICT_ALERT_3_F, eventName, time);
									addDescLine(desc, SxiTarget.TIME_LINE, text.CONFLICT_ALERT_3_TL, eventName, time);
								} else if (conflictingEvent.isPhoneMeeting()) {
									addDescLine(desc, SxiTarget.FULL, text.CONFLICT_ALERT_4_F, eventName, time);
									addDescLine(desc, SxiTarget.TIME_LINE, text.CONFLICT_ALERT_4_TL, eventName, time);
								} else {
									addDescLine(desc, SxiTarget.FULL, text.CONFLICT_ALERT_5_F, eventName, time);
									addDescLine(desc, SxiTarget.TIME_LINE, text.CONFLICT_ALERT_5_TL, eventName, time);
								}
							}
						} else if (conflictingEvent.isBeTypeEvent()) {
							addDescLine(desc, SxiTarget.FULL, text.CONFLICT_ALERT_6_F, format.formatEventPlaceName(conflictingEvent), format.formatTime(conflictingEvent.meetingStartTime()));
							addDescLine(desc, SxiTarget.TIME_LINE, text.CONFLICT_ALERT_6_TL, format.formatEventPlaceName(conflictingEvent), format.formatTime(conflictingEvent.meetingStartTime()));
						}
					} else {
						// The conflicting event starts at or after the main one. Text depends on
						// whether the main meeting needs leaving early (leaveEarlyMinutes above 0)
						// and on the conflicting event's arriveLateyMinutes value.
						if (mainEvent.leaveEarlyMinutes() > 0) {
							// A late-arrival value of exactly 0 selects the 7 and 8 templates, and
							// any other value selects 9 and 10. Calendar events use the event name
							// and BE events the place name.
							if (conflictingEvent.arriveLateyMinutes() == 0) {
								if (conflictingEvent.isCalendarTypeEvent()) {
									addDescLine(desc, SxiTarget.FULL, text.CONFLICT_ALERT_7_F, format.formatEventName(conflictingEvent), format.formatTime(conflictingEvent.meetingStartTime()));
									addDescLine(desc, SxiTarget.TIME_LINE, text.CONFLICT_ALERT_7_TL, format.formatEventName(conflictingEvent), format.formatTime(conflictingEvent.meetingStartTime()));
								} else if (conflictingEvent.isBeTypeEvent()) {
									addDescLine(desc, SxiTarget.FULL, text.CONFLICT_ALERT_8_F, format.formatEventPlaceName(conflictingEvent), format.formatTime(conflictingEvent.meetingStartTime()));
									addDescLine(desc, SxiTarget.TIME_LINE, text.CONFLICT_ALERT_8_TL, format.formatEventPlaceName(conflictingEvent), format.formatTime(conflictingEvent.meetingStartTime()));
								}
							} else {
								if (conflictingEvent.isCalendarTypeEvent()) {
									addDescLine(desc, SxiTarget.FULL, text.CONFLICT_ALERT_9_F, format.formatEventName(conflictingEvent), format.formatTime(conflictingEvent.meetingStartTime()));
									addDescLine(desc, SxiTarget.TIME_LINE, text.CONFLICT_ALERT_9_TL, format.formatEventName(conflictingEvent), format.formatTime(conflictingEvent.meetingStartTime()));
								} else if (conflictingEvent.isBeTypeEvent()) {
									addDescLine(desc, SxiTarget.FULL, text.CONFLICT_ALERT_10_F, format.formatEventPlaceName(conflictingEvent), format.formatTime(conflictingEvent.meetingStartTime()));
									addDescLine(desc, SxiTarget.TIME_LINE, text.CONFLICT_ALERT_10_TL, format.formatEventPlaceName(conflictingEvent), format.formatTime(conflictingEvent.meetingStartTime()));
								}
							}
						} else {
							// leave early = 0
							if (conflictingEvent.isCalendarTypeEvent()) {
								addDescLine(desc, SxiTarget.FULL, text.CONFLICT_ALERT_11_F, format.formatEventName(conflictingEvent), format.formatTime(conflictingEvent.meetingStartTime()));
								addDescLine(desc, SxiTarget.TIME_LINE, text.CONFLICT_ALERT_11_TL, format.formatEventName(conflictingEvent), format.formatTime(conflictingEvent.meetingStartTime()));
							} else if (conflictingEvent.isBeTypeEvent()) {
								addDescLine(desc, SxiTarget.FULL, text.CONFLICT_ALERT_12_F, format.formatEventPlaceName(conflictingEvent), format.formatTime(conflictingEvent.meetingStartTime()));
								addDescLine(desc, SxiTarget.TIME_LINE, text.CONFLICT_ALERT_12_TL, format.formatEventPlaceName(conflictingEvent), format.formatTime(conflictingEvent.meetingStartTime()));
							}
						}
					}
				}
			} else {
				// With two or more conflicts every target gets the count, for example 3 fills each
				// template with 3.
				addDescLine(desc, SxiTarget.FULL, text.CONFLICT_ALERT_13_F, conflicts);
				addDescLine(desc, SxiTarget.TIME_LINE, text.CONFLICT_ALERT_13_TL, conflicts);
				addWearDescLine(desc, LineType.SL, text.CONFLICT_ALERT_13_W, conflicts);
				addDescLine(desc, SxiTarget.GLASSES, text.CONFLICT_ALERT_13_G, conflicts);
			}
		}
	}

	/**
	 * Advice for what follows the current meeting. If the task after next is a ROUTINE, it gives
	 * the work commute or nothing. Otherwise it builds text from the second meeting's timing and
	 * status. meetingSxi1 must be set for WEAR and GLASSES and wherever the back-to-back check
	 * runs.
	 */
	protected void nextIntents(ISxiDesc desc, SxiData data) {
		EventSxiData meetingSxi1 = data.meetingSxi1;
		if (target == SxiTarget.WEAR || target == SxiTarget.GLASSES) {
			// For WEAR and GLASSES, nothing is added until more than half of the meeting has
			// passed: a value of 50 returns early and 51 continues.
			long percentageFromMeetingStart = meetingSxi1.timeFromMeetingStartPercentage();
			// if at most 50% of the meeting passed
			if (percentageFromMeetingStart <= 50) {
				// do nothing
				return;
			}
		}

		// check if the next task that we are going to is a routine. if it is the work arrive routine, announce the work commute now.
		TaskSxiData nextNextTask = data.getNextNextTask();
		// Any ROUTINE after next ends the method here, even one that is not a valid ARRIVE
		// routine, so event-based advice is skipped in that case.
		if (nextNextTask != null && nextNextTask.getTaskType() == TaskType.ROUTINE) {
			RoutineTaskSxiData routineTaskSxiData = (RoutineTaskSxiData)nextNextTask;
			if (routineTaskSxiData.getRoutineType() == RoutineTaskType.ARRIVE && routineTaskSxiData.isValid()) {
				// need to leave to commute to work
				routineCommuteToWork(desc, data);
			}
			return;
		}

		// advise "leave" for next event
		EventSxiData meetingSxi2 = data.meetingSxi2;
		// With no second meeting, only planned intents (empty by default) and a FULL-only line are
		// added.
		if (meetingSxi2 == null) {
			// no next event. check if we can say something about the planned intents
			plannedIntents(desc, data);
			addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_28_F);
			return;
		}

		// Name, start time and place are formatted once and reused by every branch below.
		String nextEventStartTime = format.formatTime(meetingSxi2.meetingStartTime());
		String nextEventName = format.formatEventName(meetingSxi2);
		String nextEventLocationName = format.formatEventPlaceName(meetingSxi2);

		long timeUntilSecondMeetingMinutes = meetingSxi2.timeToEventStartMinutes();
		// Strictly more than 180 minutes: at 181 the far-off message with the start time applies,
		// while exactly 180 falls through to the status-based branches. GLASSES also gets the wait
		// as a span rounded with step 5.
		if (timeUntilSecondMeetingMinutes > 3 * 60) {
			// first A - More than 3 hours
			addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_1_F, nextEventStartTime);
			addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_1_TL, nextEventStartTime);
			addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_1_W, nextEventStartTime);
			addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_1_G_A, format.formatMinutesSpan(format.roundToNearest(meetingSxi2.timeToEventStartMinutes(), 5)));
			addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_1_G_B, nextEventStartTime, nextEventName);
		} else {
			// Calendar events with WAITING_FOR_EVENT or IN_MEETING are handled here. The status
			// checks below are not chained to this one, but since they read the same status, at
			// most one of them matches.
			if (meetingSxi2.isCalendarTypeEvent()) {
				if (meetingSxi2.status == TaskStatus.WAITING_FOR_EVENT) {
					// With no conflicts, the text depends on back-to-back timing and meeting kind.
					// With conflicts, the D case shows the second meeting's start and end times.
					if (data.conflictingEvents == 0) {
						// Back-to-back means the first meeting's end equals the second's start to
						// the millisecond. A one-minute gap counts as not back-to-back and gives
						// the NEXT_INTENTS_10 lines.
						boolean noTravelBack = meetingSxi1.meetingEndTime() == meetingSxi2.meetingStartTime();
						// C.
						if (noTravelBack) {
							if (meetingSxi2.isPhoneMeeting()) {
								addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_2_F, nextEventName);
								addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_2_TL, nextEventName);
								addWearDescLine(desc, LineType.H, text.NEXT_INTENTS_2_W_A, nextEventName);
								addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_2_W_B);
								addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_2_G_A, nextEventName);
								addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_2_G_B);
							} else if (meetingSxi2.isOnlineMeeting()) {
								addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_3_F, nextEventName);
								addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_3_TL, nextEventName);
								addWearDescLine(desc, LineType.H, text.NEXT_INTENTS_3_W_A, nextEventName);
								addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_3_W_B);
								addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_3_G_A, nextEventName);
								addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_3_G_B);
							} else {
								// Phone and online meetings are checked first. Others without a
								// calendar location split on whether a resolved place exists.
								if (meetingSxi2.meetingCalendarLocation() == null) {
									if (meetingSxi2.hasPlace()) {
										// E.
										addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_4_F, nextEventName);
										addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_4_TL, nextEventName);
										addWearDescLine(desc, LineType.H, text.NEXT_INTENTS_4_W_A, nextEventName);
										addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_4_W_B);
										addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_4_G_A, nextEventName);
										addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_4_G_B);
									} else {
										// F.
										addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_5_F, nextEventName);
										addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_5_TL, nextEventName);
										addWearDescLine(desc, LineType.H, text.NEXT_INTENTS_5_W, nextEventName);
										addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_5_G, nextEventName);
									}
								} else {
									// With a calendar location, the text depends on whether the
									// user is at the meeting place and whether this location
									// matches the first meeting's.
									String locationName = meetingSxi2.meetingCalendarLocation();
									if (meetingSxi2.atMeetingPlace()) {
										// The comparison ignores case, and a null location on the
										// first meeting compares as different, which selects the
										// lines that name the new location.
										if (locationName.equalsIgnoreCase(meetingSxi1.meetingCalendarLocation())) {
											// A.
											addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_6_F, nextEventName);
											addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_6_TL, nextEventName);
											addWearDescLine(desc, LineType.H, text.NEXT_INTENTS_6_W_A, nextEventName);
											addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_6_W_B);
											addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_6_G_A, nextEventName);
											addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_6_G_B);
										} else {
											// B.
											addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_7_F, nextEventName, locationName);
											addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_7_TL, nextEventName, locationName);
											addWearDescLine(desc, LineType.H, text.NEXT_INTENTS_7_W_A, nextEventName);
											addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_7_W_B, locationName);
											addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_7_G_A, nextEventName);
											addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_7_G_B, locationName);
										}
									} else {
										// not at meeting place
										if (locationName.equalsIgnoreCase(meetingSxi1.meetingCalendarLocation())) {
											// A.
											addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_8_F, nextEventName);
											addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_8_TL, nextEventName);
											addWearDescLine(desc, LineType.H, text.NEXT_INTENTS_8_W_A, nextEventName);
											addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_8_W_B);
											addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_8_G_A, nextEventName);
											addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_8_G_B);
										} else {
											// B.
											addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_9_F, nextEventName, locationName);
											addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_9_TL, nextEventName, locationName);
											addWearDescLine(desc, LineType.H, text.NEXT_INTENTS_9_W_A, nextEventName);
											addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_9_W_B, locationName);
											addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_9_G_A, nextEventName);
											addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_9_G_B, locationName);
										}
									}
								}
							}
						} else {
							addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_10_F, nextEventName, nextEventStartTime);
							addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_10_TL, nextEventName, nextEventStartTime);
							addWearDescLine(desc, LineType.H, text.NEXT_INTENTS_10_W_A, nextEventName);
							addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_10_W_B, nextEventStartTime);
							addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_10_G_A, nextEventStartTime, nextEventName);
							addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_10_G_B, nextEventLocationName);
						}
					} else {
						// D.
						String meetingEndTime = format.formatTime(meetingSxi2.meetingEndTime());
						// The WEAR lines here show the second meeting's start and end times, and
						// the other targets show its start time.
						addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_11_F, nextEventName, nextEventStartTime);
						addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_11_TL, nextEventName, nextEventStartTime);
						addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_11_W_A, nextEventName);
						addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_11_W_B, nextEventStartTime, meetingEndTime);
						addWearDescLine(desc, LineType.SL, text.NEXT_INTENTS_11_W_C);
						addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_11_G_A, nextEventStartTime, nextEventName);
						addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_11_G_B, nextEventLocationName);
						addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_11_G_C);
					}
				} else if (meetingSxi2.status == TaskStatus.IN_MEETING) {

					// IN_MEETING uses the same layout as the waiting case with conflicts, with its
					// own templates.
					String meetingEndtime = format.formatTime(meetingSxi2.meetingEndTime());
					// D.
					addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_12_F, nextEventName);
					addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_12_TL, nextEventName);
					addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_12_W_A, nextEventName);
					addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_12_W_B, nextEventStartTime, meetingEndtime);
					addWearDescLine(desc, LineType.SL, text.NEXT_INTENTS_12_W_C);
					addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_12_G_A, nextEventStartTime, nextEventName);
					addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_12_G_B, nextEventLocationName);
					addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_12_G_C);
				}
			}

			// Leave advice for a second meeting in NEED_TO_LEAVE. Valid travel is needed for a
			// leave time; otherwise the P and Q texts describe the event without one.
			if (meetingSxi2.status == TaskStatus.NEED_TO_LEAVE) {
				if (meetingSxi2.isValidTravel()) {
					String travel = format.formatTravel(meetingSxi2);
					// The leave time is the travel start rounded with a 300000 ms step and then
					// formatted as a clock time.
					long leaveTimeMs = format.roundDownToNearest(meetingSxi2.travelStartTime(), TimeUnit.MINUTES.toMillis(5));
					String leaveTime = format.formatTime(leaveTimeMs);

					// without conflicts
					if (data.conflictingEvents == 0) {

						// Without conflicts, BE events are described by place and calendar events
						// by place and name. Other kinds add nothing.
						if (meetingSxi2.isBeTypeEvent()) {
							// O.
							addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_13_F, leaveTime, nextEventLocationName, travel, nextEventStartTime);
							addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_13_TL, leaveTime, nextEventLocationName, travel);
							addWearDescLine(desc, LineType.H, text.NEXT_INTENTS_13_W_A, leaveTime);
							addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_13_W_B, nextEventStartTime, nextEventLocationName);
							addWearDescLine(desc, LineType.SL, text.NEXT_INTENTS_13_W_C, travel);
							addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_13_G_A, nextEventStartTime, nextEventLocationName);
							addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_13_G_B, leaveTime);
						} else if (meetingSxi2.isCalendarTypeEvent()) {
							// H.
							addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_14_F, leaveTime, nextEventLocationName, travel, nextEventName, nextEventStartTime);
							addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_14_TL, leaveTime, nextEventLocationName, travel);
							addWearDescLine(desc, LineType.H, text.NEXT_INTENTS_14_W_A, leaveTime);
							addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_14_W_B, nextEventStartTime, nextEventName);
							addWearDescLine(desc, LineType.SL, text.NEXT_INTENTS_14_W_C, travel);
							addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_14_G_A, nextEventStartTime, nextEventName);
							addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_14_G_B, nextEventLocationName);
							addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_14_G_C, leaveTime);
						}

					} else {

						// with conflicts

						if (leaveTimeMs > meetingSxi2.time) {

							// With conflicts, the rounded leave time is compared against
							// meetingSxi2.time. If it is later, the L and M texts include the
							// leave time; otherwise the N texts give place and travel without it.
							if (meetingSxi2.isBeTypeEvent()) {

								// L.
								addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_15_F, leaveTime, nextEventLocationName, nextEventStartTime);
								addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_15_TL, leaveTime, nextEventLocationName, nextEventStartTime);
								addWearDescLine(desc, LineType.H, text.NEXT_INTENTS_15_W_A, leaveTime);
								addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_15_W_B, nextEventStartTime, nextEventLocationName);
								addWearDescLine(desc, LineType.SL, text.NEXT_INTENTS_15_W_C, travel);
								addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_15_G_A, nextEventStartTime, nextEventName);
								addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_15_G_B, nextEventLocationName);
								addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_15_G_C, leaveTime);

							} else if (meetingSxi2.isCalendarTypeEvent()) {

								String shortEventName = format.formatEventName(meetingSxi2);

								// M.
								addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_16_F_A, leaveTime, shortEventName, nextEventStartTime);
								addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_16_F_B, nextEventLocationName, travel);
								addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_16_TL_A, leaveTime, shortEventName, nextEventStartTime);
								addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_16_TL_B, nextEventLocationName, travel);
								addWearDescLine(desc, LineType.H, text.NEXT_INTENTS_16_W_A, leaveTime);
								addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_16_W_B, nextEventStartTime, shortEventName);
								addWearDescLine(desc, LineType.SL, text.NEXT_INTENTS_16_W_C, travel);
								addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_16_G_A, nextEventStartTime, nextEventName);
								addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_16_G_B, nextEventLocationName);
								addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_16_G_C, leaveTime);

							}
						} else {

							if (meetingSxi2.isBeTypeEvent()) {
								// N.
								addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_17_F, nextEventLocationName, nextEventStartTime);
								addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_17_TL, nextEventLocationName, nextEventStartTime);
								addWearDescLine(desc, LineType.H, text.NEXT_INTENTS_17_W_A);
								addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_17_W_B, nextEventStartTime, nextEventLocationName);
								addWearDescLine(desc, LineType.SL, text.NEXT_INTENTS_17_W_C, travel);
								addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_17_G_A);
								addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_17_G_B, nextEventStartTime, nextEventLocationName);
								addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_17_G_C, travel);
							} else if (meetingSxi2.isCalendarTypeEvent()) {

								String shortEventName = format.formatEventName(meetingSxi2);

								// N.
								addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_18_F_A, shortEventName, nextEventStartTime);
								addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_18_F_B, nextEventLocationName, travel);
								addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_18_TL_A, shortEventName, nextEventStartTime);
								addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_18_TL_B, nextEventLocationName, travel);
								addWearDescLine(desc, LineType.H, text.NEXT_INTENTS_18_W_A);
								addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_18_W_B, nextEventStartTime, nextEventLocationName);
								addWearDescLine(desc, LineType.SL, text.NEXT_INTENTS_18_W_C, travel);
								addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_18_G_A);
								addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_18_G_B, nextEventStartTime, nextEventLocationName);
								addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_18_G_C, travel);
							}
						}
					}
				} else {
					// not valid travel

					// P
					if (meetingSxi2.isCalendarTypeEvent()) {
						// Without valid travel, calendar events differ only by whether the meeting
						// has started.
						if (!meetingSxi2.meetingStarted()) {
							addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_19_F, nextEventName, nextEventLocationName, nextEventStartTime);
							addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_19_TL, nextEventName, nextEventLocationName, nextEventStartTime);
							addWearDescLine(desc, LineType.H, text.NEXT_INTENTS_19_W_A, nextEventName);
							addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_19_W_B, nextEventStartTime);
							addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_19_G_A, nextEventName);
							addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_19_G_B, nextEventStartTime);
						} else {
							addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_20_F, nextEventName, nextEventLocationName, nextEventStartTime);
							addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_20_TL, nextEventName, nextEventLocationName, nextEventStartTime);
							addWearDescLine(desc, LineType.H, text.NEXT_INTENTS_20_W_A, nextEventName);
							addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_20_W_B, nextEventStartTime);
							addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_20_G_A, nextEventName);
							addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_20_G_B, nextEventStartTime);
						}
					}
					// Q
					else if (meetingSxi2.isBeTypeEvent()) {
						// BE events use the place name on FULL and TIME_LINE but the event name on
						// WEAR and GLASSES.
						addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_21_F, nextEventLocationName, nextEventStartTime);
						addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_21_TL, nextEventLocationName, nextEventStartTime);
						addWearDescLine(desc, LineType.H, text.NEXT_INTENTS_21_W_A, nextEventName);
						addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_21_W_B, nextEventStartTime);
						addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_21_G_A, nextEventName);
						addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_21_G_B, nextEventStartTime);
					}
				}
			} else if (meetingSxi2.status == TaskStatus.AROUND_THE_PLACE) {
				// Second meeting AROUND_THE_PLACE. With conflicts, back-to-back meetings get R or
				// S and others get T or U. Without conflicts they get V or W, chosen by calendar
				// or BE kind.
				if (data.conflictingEvents > 0) {
					// Same exact-millisecond test as above, and it needs meetingSxi1 to be
					// non-null.
					boolean noTravelBack = meetingSxi1.meetingEndTime() == meetingSxi2.meetingStartTime();
					if (noTravelBack) {

						if (meetingSxi2.isCalendarTypeEvent()) {
							// R.
							addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_22_F, nextEventName, nextEventLocationName);
							addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_22_TL, nextEventName, nextEventLocationName);
							addWearDescLine(desc, LineType.H, text.NEXT_INTENTS_22_W_A, nextEventName);
							addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_22_W_B, nextEventLocationName);
							addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_22_W_C);
							addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_22_G_A, nextEventName);
							addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_22_G_B, nextEventLocationName);
							addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_22_G_C);
						} else if (meetingSxi2.isBeTypeEvent()) {
							// S.
							addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_23_F, nextEventName);
							addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_23_TL, nextEventName);
							addWearDescLine(desc, LineType.H, text.NEXT_INTENTS_23_W_A, nextEventName);
							addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_23_W_B);
							addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_23_G_A, nextEventName);
							addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_23_G_B);
						}
					} else {
						// T.
						if (meetingSxi2.isCalendarTypeEvent()) {
							// The T case adds the second meeting's end time to the WEAR and
							// GLASSES lines.
							String meetingEndTime = format.formatTime(meetingSxi2.meetingEndTime());
							addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_24_F, nextEventName, nextEventStartTime);
							addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_24_TL, nextEventName, nextEventStartTime);
							addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_24_W_A, nextEventName);
							addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_24_W_B, nextEventStartTime, meetingEndTime);
							addWearDescLine(desc, LineType.SL, text.NEXT_INTENTS_24_W_C);
							addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_24_G_A, nextEventName);
							addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_24_G_B, nextEventStartTime, meetingEndTime);
							addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_24_G_C);
						} else if (meetingSxi2.isBeTypeEvent()) {
							// U.
							addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_25_F, nextEventName, nextEventStartTime);
							addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_25_TL, nextEventName, nextEventStartTime);
							addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_25_W_A, nextEventName);
							addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_25_W_B, nextEventStartTime);
							addWearDescLine(desc, LineType.SL, text.NEXT_INTENTS_25_W_C);
							addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_25_G_A, nextEventName);
							addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_25_G_B, nextEventStartTime);
							addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_25_G_C);
						}
					}
				} else {
					// no conflicts
					if (meetingSxi2.isCalendarTypeEvent()) {
						// V.
						addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_26_F, nextEventName, nextEventStartTime);
						addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_26_TL, nextEventName, nextEventStartTime);
						addWearDescLine(desc, LineType.H, text.NEXT_INTENTS_26_W_A, nextEventName);
						addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_26_W_B, nextEventStartTime);
						addWearDescLine(desc, LineType.SL, text.NEXT_INTENTS_26_W_C);
						addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_26_G_A, nextEventName);
						addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_26_G_B, nextEventStartTime);
						addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_26_G_C);
					} else if (meetingSxi2.isBeTypeEvent()) {
						// W.
						addDescLine(desc, SxiTarget.FULL, text.NEXT_INTENTS_27_F, nextEventName, nextEventStartTime);
						addDescLine(desc, SxiTarget.TIME_LINE, text.NEXT_INTENTS_27_TL, nextEventName, nextEventStartTime);
						addWearDescLine(desc, LineType.H, text.NEXT_INTENTS_27_W_A, nextEventName);
						addWearDescLine(desc, LineType.L, text.NEXT_INTENTS_27_W_B, nextEventStartTime);
						addWearDescLine(desc, LineType.SL, text.NEXT_INTENTS_27_W_C);
						addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_27_G_A, nextEventName);
						addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_27_G_B, nextEventStartTime);
						addDescLine(desc, SxiTarget.GLASSES, text.NEXT_INTENTS_27_G_C);
					}
				}

			}
		}
	}

	/**
	 * Details of one event, built from up to four independent sections in order. First timing for
	 * calendar events or place for BE events, then location advice while waiting for a calendar
	 * event, then travel when the status is NEED_TO_LEAVE, then a closing AROUND_THE_PLACE line.
	 * Callers pass meetingSxi1 directly, and a null event adds nothing.
	 */
	protected void eventDetails(ISxiDesc desc, EventSxiData eventSxi) {

		if (eventSxi != null) {

			// calendar event
			if (eventSxi.isCalendarTypeEvent()) {
				String eventName = format.formatEventName(eventSxi);

				// Before the start, minutes to the start decide the text. After the start, only
				// events that are neither IN_MEETING nor WONT_MAKE_IT get a line.
				if (!eventSxi.meetingStarted()) {

					// 60 minutes or more gives the clock start time, 5-59 the remaining minutes,
					// and under 5 the EVENT_DETAILS_3 lines with no time.
					long time = eventSxi.timeToMeetingStartMinutes();
					if (time >= 60) {
						// 1 hour or more
						String startTime = format.formatTime(eventSxi.meetingStartTime());
						addDescLine(desc, SxiTarget.FULL, text.EVENT_DETAILS_1_F, eventName, startTime);
						addDescLine(desc, SxiTarget.TIME_LINE, text.EVENT_DETAILS_1_TL, eventName, startTime);
						addWearDescLine(desc, LineType.L, text.EVENT_DETAILS_1_W_A, eventName);
						addWearDescLine(desc, LineType.L, text.EVENT_DETAILS_1_W_B, startTime);
						addDescLine(desc, SxiTarget.GLASSES, text.EVENT_DETAILS_1_G, startTime, eventName);
					} else if (time >= 5) {
						// between 5 minutes to 1 hour
						String startTime = format.formatTime(eventSxi.meetingStartTime());
						String minutes = format.formatMinutesSpan(time);
						addDescLine(desc, SxiTarget.FULL, text.EVENT_DETAILS_2_F, eventName, minutes);
						addDescLine(desc, SxiTarget.TIME_LINE, text.EVENT_DETAILS_2_TL, eventName, minutes);
						addWearDescLine(desc, LineType.H, text.EVENT_DETAILS_2_W_A, minutes);
						addWearDescLine(desc, LineType.L, text.EVENT_DETAILS_2_W_B, eventName);
						addDescLine(desc, SxiTarget.GLASSES, text.EVENT_DETAILS_2_G_A, minutes);
						addDescLine(desc, SxiTarget.GLASSES, text.EVENT_DETAILS_2_G_B, startTime, eventName);
					} else {
						// less than 5 minutes to event
						addDescLine(desc, SxiTarget.FULL, text.EVENT_DETAILS_3_F, eventName);
						addDescLine(desc, SxiTarget.TIME_LINE, text.EVENT_DETAILS_3_TL, eventName);
						addWearDescLine(desc, LineType.H, text.EVENT_DETAILS_3_W_A);
						addWearDescLine(desc, LineType.L, text.EVENT_DETAILS_3_W_B, eventName);
						addDescLine(desc, SxiTarget.GLASSES, text.EVENT_DETAILS_3_G_A, eventName);
						addDescLine(desc, SxiTarget.GLASSES, text.EVENT_DETAILS_3_G_B);
					}
				} else {

					// meeting started, once it is in-meeting or won't make it there is no need
					// to supply these segments

					if (!(eventSxi.status == TaskStatus.IN_MEETING || eventSxi.status == TaskStatus.WONT_MAKE_IT)) {

						// Minutes since the start: up to 5 gives a fixed phrase, up to 30 the
						// elapsed span, and beyond that the clock start time. So 30 still shows a
						// span and 31 shows the start time.
						long inEvent = eventSxi.timeFromMeetingStartMinutes();
						if (inEvent <= 5) {
							// right at the start of an event
							addDescLine(desc, SxiTarget.FULL, text.EVENT_DETAILS_4_F, eventName);
							addDescLine(desc, SxiTarget.TIME_LINE, text.EVENT_DETAILS_4_TL, eventName);
							addWearDescLine(desc, LineType.L, text.EVENT_DETAILS_4_W_A, eventName);
							addWearDescLine(desc, LineType.L, text.EVENT_DETAILS_4_W_B);
							addDescLine(desc, SxiTarget.GLASSES, text.EVENT_DETAILS_4_G_A, eventName);
							addDescLine(desc, SxiTarget.GLASSES, text.EVENT_DETAILS_4_G_B);
						} else if (inEvent <= 30) {
							// up to 30 minutes from the beginning of the meeting
							String minutes = format.formatMinutesSpan(inEvent);
							addDescLine(desc, SxiTarget.FULL, text.EVENT_DETAILS_5_F, eventName, minutes);
							addDescLine(desc, SxiTarget.TIME_LINE, text.EVENT_DETAILS_5_TL, eventName, minutes);
							addWearDescLine(desc, LineType.L, text.EVENT_DETAILS_5_W_A, eventName);
							addWearDescLine(desc, LineType.L, text.EVENT_DETAILS_5_W_B, minutes);
							addDescLine(desc, SxiTarget.GLASSES, text.EVENT_DETAILS_5_G_A, eventName);
							addDescLine(desc, SxiTarget.GLASSES, text.EVENT_DETAILS_5_G_B, minutes);
						} else {
							// More than 30 minutes from the beginning of the meeting, give the start time
							// instead of the time spent in the meeting
							String time = format.formatTime(eventSxi.meetingStartTime());
							addDescLine(desc, SxiTarget.FULL, text.EVENT_DETAILS_6_F, eventName, time);
							addDescLine(desc, SxiTarget.TIME_LINE, text.EVENT_DETAILS_6_TL, eventName, time);
							addWearDescLine(desc, LineType.L, text.EVENT_DETAILS_6_W_A, eventName);
							addWearDescLine(desc, LineType.L, text.EVENT_DETAILS_6_W_B, time);
							addDescLine(desc, SxiTarget.GLASSES, text.EVENT_DETAILS_6_G_A, eventName);
							addDescLine(desc, SxiTarget.GLASSES, text.EVENT_DETAILS_6_G_B, time);
						}
					}
				}
			} else if (eventSxi.isBeTypeEvent()) {
				// BE events are described by place and start time, and the text depends on status,
				// travel mode and distance.
				String time = format.formatTime(eventSxi.meetingStartTime());
				String locationName = format.formatEventPlaceName(eventSxi);
				// && binds tighter than ||, so this reads as (NEED_TO_LEAVE and not by car and not
				// started) or ON_THE_WAY. In that case only FULL gets a line.
				if (eventSxi.status == TaskStatus.NEED_TO_LEAVE && eventSxi.userMot() != MotType.CAR && !eventSxi.meetingStarted() || eventSxi.status == TaskStatus.ON_THE_WAY) {
					addDescLine(desc, SxiTarget.FULL, text.EVENT_DETAILS_7_F, time);
				} else if (eventSxi.status == TaskStatus.WAITING_FOR_EVENT && !eventSxi.isTooFar()) {
					// Waiting for a BE event without being too far. A waiting user who is too far
					// falls to the generic place-and-time lines below.
					addDescLine(desc, SxiTarget.FULL, text.EVENT_DETAILS_8_F, time);
					addDescLine(desc, SxiTarget.TIME_LINE, text.EVENT_DETAILS_8_TL, time);
					addWearDescLine(desc, LineType.L, text.EVENT_DETAILS_8_W_A);
					addWearDescLine(desc, LineType.L, text.EVENT_DETAILS_8_W_B, locationName);
					addDescLine(desc, SxiTarget.GLASSES, text.EVENT_DETAILS_8_G_A);
					addDescLine(desc, SxiTarget.GLASSES, text.EVENT_DETAILS_8_G_B, time, locationName);
				} else {
					addDescLine(desc, SxiTarget.FULL, text.EVENT_DETAILS_9_F, locationName, time);
					addDescLine(desc, SxiTarget.TIME_LINE, text.EVENT_DETAILS_9_TL, locationName, time);
					addWearDescLine(desc, LineType.L, text.EVENT_DETAILS_9_W_A, locationName);
					addWearDescLine(desc, LineType.L, text.EVENT_DETAILS_9_W_B, time);
					addDescLine(desc, SxiTarget.GLASSES, text.EVENT_DETAILS_9_G_A, locationName);
					addDescLine(desc, SxiTarget.GLASSES, text.EVENT_DETAILS_9_G_B, time);
				}
			}

			// waiting for event message
			if (eventSxi.status == TaskStatus.WAITING_FOR_EVENT && eventSxi.isCalendarTypeEvent()) {

				// give location advice
				if (eventSxi.atMeetingPlace()) {
					// at the meeting place - give the calendar event location
					if (eventSxi.meetingCalendarLocation() != null) {
						// At the meeting place, the calendar location is shown when present;
						// otherwise a generic line is used.
						String calendarLocation = eventSxi.meetingCalendarLocation();
						addDescLine(desc, SxiTarget.FULL, text.EVENT_DETAILS_10_F, calendarLocation);
						addDescLine(desc, SxiTarget.TIME_LINE, text.EVENT_DETAILS_10_TL, calendarLocation);
						addWearDescLine(desc, LineType.L, text.EVENT_DETAILS_10_W, calendarLocation);
						addDescLine(desc, SxiTarget.GLASSES, text.EVENT_DETAILS_10_G, calendarLocation);
					} else {
						// B - phrase C
						addDescLine(desc, SxiTarget.FULL, text.EVENT_DETAILS_11_F);
						addDescLine(desc, SxiTarget.TIME_LINE, text.EVENT_DETAILS_11_TL);
						addWearDescLine(desc, LineType.L, text.EVENT_DETAILS__11_W);
						addDescLine(desc, SxiTarget.GLASSES, text.EVENT_DETAILS_11_G);
					}
				} else {
					// Waiting but too far away: GLASSES gets no line in this case.
					if (eventSxi.isTooFar()) {
						// you are too far to be waiting
						addDescLine(desc, SxiTarget.FULL, text.EVENT_DETAILS_12_F);
						addDescLine(desc, SxiTarget.TIME_LINE, text.EVENT_DETAILS_12_TL);
						addWearDescLine(desc, LineType.L, text.EVENT_DETAILS_12_W);
					} else {
						// C
						// not too far but not at the right place
						if (eventSxi.isPhoneMeeting()) {
							addDescLine(desc, SxiTarget.FULL, text.EVENT_DETAILS_13_F);
							addDescLine(desc, SxiTarget.TIME_LINE, text.EVENT_DETAILS_13_TL);
							addWearDescLine(desc, LineType.L, text.EVENT_DETAILS_13_W);
							addDescLine(desc, SxiTarget.GLASSES, text.EVENT_DETAILS_13_G);
						} else if (eventSxi.isOnlineMeeting()) {
							addDescLine(desc, SxiTarget.FULL, text.EVENT_DETAILS_14_F);
							addDescLine(desc, SxiTarget.TIME_LINE, text.EVENT_DETAILS_14_TL);
							addWearDescLine(desc, LineType.L, text.EVENT_DETAILS_14_W);
							addDescLine(desc, SxiTarget.GLASSES, text.EVENT_DETAILS_14_G);
						} else {
							// B
							// give location
							if (eventSxi.meetingCalendarLocation() != null) {
								addDescLine(desc, SxiTarget.FULL, text.EVENT_DETAILS_15_F, eventSxi.meetingCalendarLocation());
								addDescLine(desc, SxiTarget.TIME_LINE, text.EVENT_DETAILS_15_TL, eventSxi.meetingCalendarLocation());
								addWearDescLine(desc, LineType.L, text.EVENT_DETAILS_15_W, eventSxi.meetingCalendarLocation());
								addDescLine(desc, SxiTarget.GLASSES, text.EVENT_DETAILS_15_G, eventSxi.meetingCalendarLocation());
							} else {
								// Without a calendar location, only FULL gets a generic line.
								if (target == SxiTarget.FULL) {
									addDescLine(desc, SxiTarget.FULL, text.EVENT_DETAILS_16_F);
								}
							}
						}
					}
				}
			}

			// Travel section, only for NEED_TO_LEAVE when by car or after the start. Car users get
			// a destination line for calendar events only; otherwise the travel is shown for
			// calendar and BE events.
			if (eventSxi.status == TaskStatus.NEED_TO_LEAVE && (eventSxi.userMot() == MotType.CAR || eventSxi.meetingStarted())) {
				if (eventSxi.userMot() == MotType.CAR) {
					if (eventSxi.isCalendarTypeEvent()) {
						String destination = format.formatEventPlaceName(eventSxi);
						addDescLine(desc, SxiTarget.FULL, text.EVENT_DETAILS_17_F, destination);
						addDescLine(desc, SxiTarget.TIME_LINE, text.EVENT_DETAILS_17_TL, destination);
						addWearDescLine(desc, LineType.L, text.EVENT_DETAILS_17_W, destination);
						addDescLine(desc, SxiTarget.GLASSES, text.EVENT_DETAILS_17_G, destination);
					}
				} else {
					String travel = format.formatTravel(eventSxi);
					if (eventSxi.isCalendarTypeEvent()) {
						String locationName = format.formatEventPlaceName(eventSxi);
						addDescLine(desc, SxiTarget.FULL, text.EVENT_DETAILS_18_F, locationName, travel);
						addDescLine(desc, SxiTarget.TIME_LINE, text.EVENT_DETAILS_18_TL, locationName, travel);
						addWearDescLine(desc, LineType.L, text.EVENT_DETAILS_18_W_A, locationName);
						addWearDescLine(desc, LineType.SL, text.EVENT_DETAILS_18_W_B, travel);
						addDescLine(desc, SxiTarget.GLASSES, text.EVENT_DETAILS_18_G_A, locationName);
						addDescLine(desc, SxiTarget.GLASSES, text.EVENT_DETAILS_18_G_B, travel);
					} else if (eventSxi.isBeTypeEvent()) {
						addDescLine(desc, SxiTarget.FULL, text.EVENT_DETAILS_19_F, travel);
						addDescLine(desc, SxiTarget.TIME_LINE, text.EVENT_DETAILS_19_TL, travel);
						addWearDescLine(desc, LineType.L, text.EVENT_DETAILS_19_W, travel);
						addDescLine(desc, SxiTarget.GLASSES, text.EVENT_DETAILS_19_G, travel);
					}
				}
			}

			// AROUND_THE_PLACE adds a fixed line after any earlier sections, for every target.
			if (eventSxi.status == TaskStatus.AROUND_THE_PLACE) {
				addDescLine(desc, SxiTarget.FULL, text.EVENT_DETAILS_20_F);
				addDescLine(desc, SxiTarget.TIME_LINE, text.EVENT_DETAILS_20_TL);
				addWearDescLine(desc, LineType.L, text.EVENT_DETAILS_20_W);
				addDescLine(desc, SxiTarget.GLASSES, text.EVENT_DETAILS_20_G);
			}
		}
	}

	/**
	 * In-meeting text for meetingSxi1, which must be non-null. The first half (up to 50 percent
	 * inclusive) says where the meeting is, then how long until it ends. The second half gives
	 * only the time to the end. For WEAR, the first half also flags any conflicts.
	 */
	protected void inEvent(ISxiDesc desc, SxiData data) {

		// in event messages
		EventSxiData eventSxi = data.meetingSxi1;
		String eventName = format.formatEventName(eventSxi);
		// Progress as a whole-number percentage: 50 still counts as the first half and 51 as the
		// second.
		long inEventProgress = eventSxi.timeFromMeetingStartPercentage();

		// first half of the meeting
		if (inEventProgress <= 50) {

			// Car travel is checked before meeting kind, so a car user gets the IN_EVENT_1 lines
			// whatever the meeting type.
			if (eventSxi.userMot() == MotType.CAR) {
				// A
				addDescLine(desc, SxiTarget.FULL, text.IN_EVENT_1_F, eventName);
				addDescLine(desc, SxiTarget.TIME_LINE, text.IN_EVENT_1_TL, eventName);
				addWearDescLine(desc, LineType.H, text.IN_EVENT_1_W, eventName);
				addDescLine(desc, SxiTarget.GLASSES, text.IN_EVENT_1_G, eventName);
			} else {
				// Online and phone meetings come first. A null location, a place too far away or
				// an unreachable place gives a text without location. Otherwise the text depends
				// on whether the user is at the meeting place.
				String locationName = eventSxi.locationName();
				if (eventSxi.isOnlineMeeting()) {
					addDescLine(desc, SxiTarget.FULL, text.IN_EVENT_2_F, eventName);
					addDescLine(desc, SxiTarget.TIME_LINE, text.IN_EVENT_2_TL, eventName);
					addWearDescLine(desc, LineType.H, text.IN_EVENT_2_W_A, eventName);
					addWearDescLine(desc, LineType.L, text.IN_EVENT_2_W_B);
				} else if (eventSxi.isPhoneMeeting()) {
					addDescLine(desc, SxiTarget.FULL, text.IN_EVENT_3_F, eventName);
					addDescLine(desc, SxiTarget.TIME_LINE, text.IN_EVENT_3_TL, eventName);
					addWearDescLine(desc, LineType.H, text.IN_EVENT_3_W_A, eventName);
					addWearDescLine(desc, LineType.L, text.IN_EVENT_3_W_B);
				} else if (locationName == null || eventSxi.isTooFar() || eventSxi.isUnReachable()) {
					addDescLine(desc, SxiTarget.FULL, text.IN_EVENT_4_F, eventName);
					addDescLine(desc, SxiTarget.TIME_LINE, text.IN_EVENT_4_TL, eventName);
					addWearDescLine(desc, LineType.H, text.IN_EVENT_4_W, eventName);

				} else {
					if (eventSxi.atMeetingPlace()) {
						// B
						addDescLine(desc, SxiTarget.FULL, text.IN_EVENT_5_F, eventName, locationName);
						addDescLine(desc, SxiTarget.TIME_LINE, text.IN_EVENT_5_TL, eventName, locationName);
						addWearDescLine(desc, LineType.H, text.IN_EVENT_5_W_A, eventName);
						addWearDescLine(desc, LineType.L, text.IN_EVENT_5_W_B, locationName);
					} else {
						// C
						addDescLine(desc, SxiTarget.FULL, text.IN_EVENT_6_F, eventName, locationName);
						addDescLine(desc, SxiTarget.TIME_LINE, text.IN_EVENT_6_TL, eventName, locationName);
						addWearDescLine(desc, LineType.H, text.IN_EVENT_6_W_A, eventName);
						addWearDescLine(desc, LineType.L, text.IN_EVENT_6_W_B, locationName);
					}
				}
			}

			// leaving Intent
			long timeFromMeetingEnd = eventSxi.timeToMeetingEndMinutes();
			// The raw location name passes through ensureName before it fills the GLASSES location
			// lines.
			String meetingLocationName = format.ensureName(eventSxi.locationName());
			// More than 30 minutes left gives the end clock time, 5-30 the remaining span, and
			// under 5 a fixed message. Exactly 30 therefore shows the span.
			if (timeFromMeetingEnd > 30) {
				// D
				String meetingEndTime = format.formatTime(eventSxi.meetingEndTime());
				addDescLine(desc, SxiTarget.FULL, text.IN_EVENT_7_F, meetingEndTime);
				addDescLine(desc, SxiTarget.TIME_LINE, text.IN_EVENT_7_TL, meetingEndTime);
				addWearDescLine(desc, LineType.L, text.IN_EVENT_7_W, meetingEndTime);
				addDescLine(desc, SxiTarget.GLASSES, text.IN_EVENT_7_G_A, meetingEndTime);
				addDescLine(desc, SxiTarget.GLASSES, text.IN_EVENT_7_G_B, eventName);
				addDescLine(desc, SxiTarget.GLASSES, text.IN_EVENT_7_G_C, meetingLocationName);
			} else if (timeFromMeetingEnd >= 5) {
				// E
				String remainingTimeSpan = format.formatMinutesSpan(timeFromMeetingEnd);
				addDescLine(desc, SxiTarget.FULL, text.IN_EVENT_8_F, remainingTimeSpan);
				addDescLine(desc, SxiTarget.TIME_LINE, text.IN_EVENT_8_TL, remainingTimeSpan);
				addWearDescLine(desc, LineType.L, text.IN_EVENT_8_W, remainingTimeSpan);
				addDescLine(desc, SxiTarget.GLASSES, text.IN_EVENT_8_G_A, remainingTimeSpan);
				addDescLine(desc, SxiTarget.GLASSES, text.IN_EVENT_8_G_B, eventName);
				addDescLine(desc, SxiTarget.GLASSES, text.IN_EVENT_8_G_C, meetingLocationName);
			} else {
				// F
				addDescLine(desc, SxiTarget.FULL, text.IN_EVENT_9_F);
				addDescLine(desc, SxiTarget.TIME_LINE, text.IN_EVENT_9_TL);
				addWearDescLine(desc, LineType.L, text.IN_EVENT_9_W);
				addDescLine(desc, SxiTarget.GLASSES, text.IN_EVENT_9_G_A);
				addDescLine(desc, SxiTarget.GLASSES, text.IN_EVENT_9_G_B, eventName);
				addDescLine(desc, SxiTarget.GLASSES, text.IN_EVENT_9_G_C, meetingLocationName);
			}
			// wear alert of more meetings
			if (target == SxiTarget.WEAR) {
				// Check if there are conflicting events
				if (data.conflictingEvents > 0) {
					// Only WEAR gets the conflict hint, and only in the first half of the meeting.
					addWearDescLine(desc, LineType.SL, text.IN_EVENT_10_W);
				}
			}
		} else {
			// the second half of the meeting
			// H

			// leaving Intent
			long timeFromMeetingEnd = eventSxi.timeToMeetingEndMinutes();
			// The second half uses the calendar location, not locationName() as the first half
			// does.
			String locationName = format.ensureName(eventSxi.meetingCalendarLocation());
			if (timeFromMeetingEnd > 30) {
				// I
				String meetingEndTime = format.formatTime(eventSxi.meetingEndTime());
				addDescLine(desc, SxiTarget.FULL, text.IN_EVENT_11_F, meetingEndTime);
				addDescLine(desc, SxiTarget.TIME_LINE, text.IN_EVENT_11_TL, meetingEndTime);
				addWearDescLine(desc, LineType.L, text.IN_EVENT_11_W, meetingEndTime);
				addDescLine(desc, SxiTarget.GLASSES, text.IN_EVENT_11_G_A, meetingEndTime);
				addDescLine(desc, SxiTarget.GLASSES, text.IN_EVENT_11_G_B, eventName);
				addDescLine(desc, SxiTarget.GLASSES, text.IN_EVENT_11_G_C, locationName);
			} else if (timeFromMeetingEnd >= 5) {
				// J
				String remainingTimeSpan = format.formatMinutesSpan(timeFromMeetingEnd);
				addDescLine(desc, SxiTarget.FULL, text.IN_EVENT_12_F, remainingTimeSpan);
				addDescLine(desc, SxiTarget.TIME_LINE, text.IN_EVENT_12_TL, remainingTimeSpan);
				addWearDescLine(desc, LineType.L, text.IN_EVENT_12_W, remainingTimeSpan);
				addDescLine(desc, SxiTarget.GLASSES, text.IN_EVENT_12_G_A, remainingTimeSpan);
				addDescLine(desc, SxiTarget.GLASSES, text.IN_EVENT_12_G_B, eventName);
				addDescLine(desc, SxiTarget.GLASSES, text.IN_EVENT_12_G_C, locationName);
			} else {
				// K
				addDescLine(desc, SxiTarget.FULL, text.IN_EVENT_13_F);
				addDescLine(desc, SxiTarget.TIME_LINE, text.IN_EVENT_13_TL);
				addWearDescLine(desc, LineType.L, text.IN_EVENT_13_W);
				addDescLine(desc, SxiTarget.GLASSES, text.IN_EVENT_13_G_A);
				addDescLine(desc, SxiTarget.GLASSES, text.IN_EVENT_13_G_B, eventName);
				addDescLine(desc, SxiTarget.GLASSES, text.IN_EVENT_13_G_C, locationName);
			}

		}
	}

	protected void noEvent(ISxiDesc desc, SxiData data) {

		// Speaks only when there is no first meeting. With reminders, a header is followed by a
		// singular line or a counted line; for example, 3 reminders pass 3 to the NO_EVENT_3
		// templates. Without reminders, the result is a default end-of-day text or tomorrow's
		// summary.
		if (data.meetingSxi1 == null) {
			// no events
			if (data.reminders > 0) {
				// There are reminders to handle

				// A
				// B.a
				addDescLine(desc, SxiTarget.FULL, text.NO_EVENT_1_F);
				addDescLine(desc, SxiTarget.TIME_LINE, text.NO_EVENT_1_TL);
				addWearDescLine(desc, LineType.SL, text.NO_EVENT_1_W);
				addDescLine(desc, SxiTarget.GLASSES, text.NO_EVENT_1_G);

				if (data.reminders == 1) {
					// 1 reminder is left
					// B.b
					addDescLine(desc, SxiTarget.FULL, text.NO_EVENT_2_F);
					addDescLine(desc, SxiTarget.TIME_LINE, text.NO_EVENT_2_TL);
					addWearDescLine(desc, LineType.L, text.NO_EVENT_2_W);
					addDescLine(desc, SxiTarget.GLASSES, text.NO_EVENT_2_G);

				} else {
					// multiple reminders
					// B.c
					addDescLine(desc, SxiTarget.FULL, text.NO_EVENT_3_F, data.reminders);
					addDescLine(desc, SxiTarget.TIME_LINE, text.NO_EVENT_3_TL, data.reminders);
					addWearDescLine(desc, LineType.L, text.NO_EVENT_3_W, data.reminders);
					addDescLine(desc, SxiTarget.GLASSES, text.NO_EVENT_3_G, data.reminders);

				}
			} else {
				// There are no reminders
				// C.a, C.b
				if (data.tomorrowsSummary == null) {
					// C.b
					addDescLine(desc, SxiTarget.FULL, text.NO_EVENT_4_F);
					// TIME_LINE gets two lines here, from the _F_A and _F_B constants.
					addDescLine(desc, SxiTarget.TIME_LINE, text.NO_EVENT_4_F_A);
					addDescLine(desc, SxiTarget.TIME_LINE, text.NO_EVENT_4_F_B);
					addWearDescLine(desc, LineType.SL, text.NO_EVENT_4_W);
					addDescLine(desc, SxiTarget.GLASSES, text.NO_EVENT_4_G);
				} else {
					// When tomorrowsSummary is present, the preview replaces the default
					// no-reminder text.
					tomorrowsSummary(desc, data.tomorrowsSummary);
				}
			}
		}
	}

	/**
	 * Previews tomorrow. With no events, reminder text comes first, then, for FULL and TIME_LINE,
	 * the commute leave time if an arrive-work routine with travel exists. With events, WEAR and
	 * GLASSES get the first event's time and name only. FULL and TIME_LINE get work-routine-aware
	 * text when the routine is usable, otherwise text built around the first long event or the
	 * first event's start hour.
	 */
	protected void tomorrowsSummary(ISxiDesc desc, DaySummaryData tomorrowsSummary) {
		// getWorkRoutine() must be non-null wherever the routine is consulted below, including the
		// no-events path.
		WorkRoutineSxiData workRoutine = tomorrowsSummary.getWorkRoutine();

		if (tomorrowsSummary.getNumOfEvents() == 0) {
			// One reminder uses the singular templates, more than one passes the count, and zero
			// gives the default text.
			int reminders = tomorrowsSummary.getNumOfReminders();

			if (reminders > 0) {
				if (reminders == 1) {
					addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_1_F_A);
					addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_1_F_B);
					addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_1_TL_A);
					addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_1_TL_B);
					addWearDescLine(desc, LineType.L, text.TOMORROWS_SUMMARY_1_W_A);
					addWearDescLine(desc, LineType.L, text.TOMORROWS_SUMMARY_1_W_B);
					addDescLine(desc, SxiTarget.GLASSES, text.TOMORROWS_SUMMARY_1_G_A);
					addDescLine(desc, SxiTarget.GLASSES, text.TOMORROWS_SUMMARY_1_G_B);
				} else {
					addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_2_F_A);
					addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_2_F_B, reminders);
					addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_2_TL_A);
					addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_2_TL_B, reminders);
					addWearDescLine(desc, LineType.L, text.TOMORROWS_SUMMARY_2_W_A);
					addWearDescLine(desc, LineType.L, text.TOMORROWS_SUMMARY_2_W_B, reminders);
					addDescLine(desc, SxiTarget.GLASSES, text.TOMORROWS_SUMMARY_2_G_A);
					addDescLine(desc, SxiTarget.GLASSES, text.TOMORROWS_SUMMARY_2_G_B, reminders);
				}
			} else {
				// no reminders - default message for this state
				addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_3_F_A);
				addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_3_F_B);
				addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_3_TL_A);
				addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_3_TL_B);
				addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_3_TL_C);
				addWearDescLine(desc, LineType.L, text.TOMORROWS_SUMMARY_3_W_A);
				addWearDescLine(desc, LineType.L, text.TOMORROWS_SUMMARY_3_W_B);
				addDescLine(desc, SxiTarget.GLASSES, text.TOMORROWS_SUMMARY_3_G_A);
				addDescLine(desc, SxiTarget.GLASSES, text.TOMORROWS_SUMMARY_3_G_B);

			}

			//Handle work
			if (workRoutine.hasArriveWorkRoutineAndTravel()) {
				// The leave time is the first arrive routine's travel start, rounded with a 300000
				// ms step. Only FULL and TIME_LINE receive this line.
				RoutineTaskSxiData firstArriveRoutineTask = workRoutine.getFirstArriveRoutineTask();
				String origin = firstArriveRoutineTask.getTravel().originName();
				long leaveTimeFromNowMs = format.roundDownToNearest(firstArriveRoutineTask.getTravel().startTime(), TimeUnit.MINUTES.toMillis(5));
				String leaveTime = format.formatTime(leaveTimeFromNowMs);
				addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_3_1_F, origin, leaveTime);
				addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_3_1_TL, origin, leaveTime);
			}
		} else {

			EventSxiData firstEvent = tomorrowsSummary.getFirstEvent();

			// getFirstEvent() must be non-null when the event count is positive. WEAR and GLASSES
			// stop after its time and name.
			if (target == SxiTarget.WEAR || target == SxiTarget.GLASSES) {
				// first event information only
				addWearDescLine(desc, LineType.L, text.TOMORROWS_SUMMARY_4_W_A);
				addWearDescLine(desc, LineType.L, text.TOMORROWS_SUMMARY_4_W_B, format.formatTime(firstEvent.meetingStartTime()));
				addWearDescLine(desc, LineType.L, text.TOMORROWS_SUMMARY_4_W_C, format.formatEventName(firstEvent));
				addDescLine(desc, SxiTarget.GLASSES, text.TOMORROWS_SUMMARY_4_G_A);
				addDescLine(desc, SxiTarget.GLASSES, text.TOMORROWS_SUMMARY_4_G_B, format.formatTime(firstEvent.meetingStartTime()), format.formatEventName(firstEvent));
			} else {

				String eventName = format.formatEventName(firstEvent);
				String locationName = format.ensureName(firstEvent.locationName());
				String startTime = format.formatTime(firstEvent.meetingStartTime());
				// The first stay and the first work stay drive the work-aware text below.
				// firstStay is dereferenced there without a null check.
				StaySxiData firstStay = tomorrowsSummary.getFirstStay();
				StaySxiData firstWorkStay = tomorrowsSummary.getFirstWorkStay();

				// Describe the first work routine if it exists
				Long workArrivalTime = workRoutine.getRoutineArriveTime();

				// The work-aware path requires a routine arrival time, a first work stay with
				// valid incoming travel, at most one stay before work, and a home base. If any of
				// these is missing, the else branch describes events without the routine.
				if (workArrivalTime != null && firstWorkStay != null && firstWorkStay.getIncomingTravel().isValid()
						&& tomorrowsSummary.getNumOfStaysBeforeWork() <= 1 && tomorrowsSummary.hasHomeBase()) {

					boolean arriveEarly = workRoutine.arriveEarly();

					// arriveEarly and arriveLate come from the routine. willLeaveHome holds when
					// the routine arrival time equals the first work stay's start; Long.equals
					// compares values.
					boolean arriveLate = workRoutine.arriveLate();

					// the routine arrival time is the start of the first work stay
					boolean willLeaveHome = workArrivalTime.equals(firstWorkStay.getStartTime());
					// This holds the origin name of the travel into the first work stay, and its
					// start time, rounded with a 300000 ms step, becomes the leave time.
					String workLocationName = firstWorkStay.getIncomingTravel().originName();
					long leaveTimeFromNowMs = format.roundDownToNearest(firstWorkStay.getIncomingTravel().startTime(), TimeUnit.MINUTES.toMillis(5));
					String leaveTime = format.formatTime(leaveTimeFromNowMs);
					// The arrival time uses roundUpToNearest with the same 300000 ms step, while
					// leave times use roundDownToNearest.
					Long arrivalTime = format.roundUpToNearest(firstWorkStay.getStartTime(), TimeUnit.MINUTES.toMillis(5));
					String arrivalTimeString = format.formatTime(arrivalTime);

					// now handle interaction with events
					if (firstStay.atWork() && (!firstEvent.atHomePlace() || firstEvent.meetingEndTime() >= firstStay.getStartTime())) {

						// Reached when the first stay is at work and the first event is not at
						// home or ends at or after that stay starts. An event starting after the
						// first work stay ends is given by time only, followed by the commute.
						if (firstEvent.meetingStartTime() > firstStay.getEndTime()) {
							// meeting time after first work stay
							addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_1_F, startTime);
							addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_1_TL, startTime);

							addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_6_F, workLocationName, leaveTime);
							addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_6_TL, workLocationName, leaveTime);
						} else if (firstEvent.isResolved() && !firstEvent.isOnlineMeeting() && !firstEvent.isPhoneMeeting()) {
							// Event is resolved
							if (willLeaveHome) {
								// For a resolved physical event the order of checks is
								// willLeaveHome, then arriveEarly, then arriveLate. A late arrival
								// produces lines only for BE events.
								if (firstEvent.isCalendarTypeEvent()) {
									addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_14_F_A, startTime);
									addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_14_F_B, eventName);
									addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_14_F_C, workLocationName, leaveTime);
									addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_14_TL_A, startTime);
									addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_14_TL_B, eventName);
									addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_14_TL_C, workLocationName, leaveTime);
								}

								if (firstEvent.isBeTypeEvent()) {
									addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_15_F_A, startTime);
									// The travel string here comes from the work stay through
									// another formatTravel overload, not from the event.
									addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_15_F_B, workLocationName, leaveTime, format.formatTravel(firstWorkStay));
									addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_15_TL_A, startTime);
									addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_15_TL_B, workLocationName, leaveTime, format.formatTravel(firstWorkStay));
								}

							} else if (arriveEarly) {
								if (firstEvent.isCalendarTypeEvent()) {
									addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_16_F_A);
									addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_16_F_B, eventName, startTime);
									addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_16_F_C, workLocationName, leaveTime, format.formatTravel(firstWorkStay));
									addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_16_TL_A);
									addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_16_TL_B, eventName, startTime);
									addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_16_TL_C, workLocationName, leaveTime, format.formatTravel(firstWorkStay));
								}

								if (firstEvent.isBeTypeEvent()) {
									addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_17_F_A);
									addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_17_F_B, startTime);
									addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_17_F_C, workLocationName, leaveTime, format.formatTravel(firstWorkStay));
									addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_17_TL_A);
									addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_17_TL_B, startTime);
									addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_17_TL_C, workLocationName, leaveTime, format.formatTravel(firstWorkStay));
								}

							} else if (arriveLate && firstEvent.isBeTypeEvent()) {
								addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_18_F_A);
								addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_18_F_B, startTime);
								addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_18_F_C, workLocationName, leaveTime, format.formatTravel(firstWorkStay));
								addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_18_TL_A);
								addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_18_TL_B, startTime);
								addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_18_TL_C, workLocationName, leaveTime, format.formatTravel(firstWorkStay));
							}

						} else {
							//event details needed
							addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_7_F, startTime);
							addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_7_TL, startTime);

							if (firstEvent.isOnlineMeeting()) {
								// online meeting
								addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_8_F, eventName);
								addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_8_TL, eventName);
							} else if (firstEvent.isPhoneMeeting()) {
								// phone meeting
								addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_9_F, eventName);
								addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_9_TL, eventName);
							} else {
								// a meeting with a location
								addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_10_F, eventName, locationName);
								addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_10_TL, eventName, locationName);
							}

							if (arriveEarly) {
								addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_11_F, arrivalTimeString);
								addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_11_TL, arrivalTimeString);
							} else if (arriveLate) {
								addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_12_F, arrivalTimeString);
								addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_12_TL, arrivalTimeString);
							} else if (willLeaveHome) {
								addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_13_F, workLocationName, leaveTime);
								addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_13_TL, workLocationName, leaveTime);
							}

						}

					} else if (!firstEvent.atWorkPlace()) {
						// For a first event not at the work place, travel to the event is shown
						// when valid, then a commute note (leave-home, late or early, in that
						// order). A first event at the work place that missed the branch above
						// adds nothing.
						String travelOriginName = firstEvent.travelOriginName();
						// The event's travel start is rounded with a 300000 ms step, the same way
						// as the work leave time.
						long travelLeaveTimeFromNowMs = format.roundDownToNearest(firstEvent.travelStartTime(), TimeUnit.MINUTES.toMillis(5));

						String travelLeaveTime = format.formatTime(travelLeaveTimeFromNowMs);
						if (firstEvent.isCalendarTypeEvent()) {
							addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_19_F_A, eventName);
							addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_19_F_B, startTime, locationName);
							if (firstEvent.isValidTravel()) {
								addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_19_F_C, travelOriginName, travelLeaveTime, format.formatTravel(firstEvent));
							}
							addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_19_TL_A, eventName);
							addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_19_TL_B, startTime, locationName);
							if (firstEvent.isValidTravel()) {
								addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_19_TL_C, travelOriginName, travelLeaveTime, format.formatTravel(firstEvent));
							}
						}

						if (firstEvent.isBeTypeEvent()) {
							addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_20_F_A, eventName);
							addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_20_F_B, startTime);
							if (firstEvent.isValidTravel()) {
								addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_20_F_C, travelOriginName, travelLeaveTime, format.formatTravel(firstEvent));
							}
							addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_20_TL_A, eventName);
							addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_20_TL_B, startTime);

							if (firstEvent.isValidTravel()) {
								addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_20_TL_C, travelOriginName, travelLeaveTime, format.formatTravel(firstEvent));
							}

						}

						if (willLeaveHome) {
							addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_21_F, workLocationName, leaveTime, format.formatTravel(firstWorkStay));
							addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_21_TL, workLocationName, leaveTime, format.formatTravel(firstWorkStay));
						} else if (arriveLate) {
							addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_22_F, arrivalTimeString);
							addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_22_TL, arrivalTimeString);
						} else if (arriveEarly) {
							addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_4_23_F, arrivalTimeString);
							addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_4_23_TL, arrivalTimeString);
						}
					}
				} else {

					// no usable work routine - describe the events themselves
					EventSxiData firstLong = tomorrowsSummary.getFirstLongEvent();

					// Without a usable routine, a first long event leads the text. When it is also
					// the first event, its own time and place follow. Otherwise the first event is
					// described with the TOMORROWS_SUMMARY_10 to 14 templates.
					if (firstLong != null) {

						String longEventName = format.formatEventName(firstLong);

						addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_5_F, longEventName);
						addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_5_TL, longEventName);


						// == compares references, so only the same object returned by both getters
						// counts as starting with the long event.
						if (firstLong == firstEvent) {
							//we start with the long one
							String eventTime = format.formatTime(firstLong.meetingStartTime());

							// Resolved events give time and place, plus travel when valid.
							// Unresolved ones fall back to the calendar location or to the time
							// alone.
							if (firstLong.isResolved()) {
								String travelDestination = format.formatEventPlaceName(firstLong);

								addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_6_F, eventTime, travelDestination);
								addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_6_TL, eventTime, travelDestination);

								if (firstLong.isValidTravel()) {
									String travelOrigin = firstLong.travelOriginName();
									long leaveTimeMs = format.roundDownToNearest(firstLong.travelStartTime(), TimeUnit.MINUTES.toMillis(5));
									String leaveTime = format.formatTime(leaveTimeMs);
									String travel = format.formatTravel(firstLong);
									addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_7_F, travelOrigin, leaveTime, travel);
									addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_7_TL, travelOrigin, leaveTime, travel);
								}

							} else {
								if (firstLong.meetingCalendarLocation() != null) {
									// not resolved, has a calendar location
									String calendarLocation = firstLong.meetingCalendarLocation();
									addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_8_F, eventTime, calendarLocation);
									addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_8_TL, eventTime, calendarLocation);
								} else {
									// no location
									addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_9_F, eventTime);
									addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_9_TL, eventTime);
								}
							}
						} else {

							String nextEventName = format.formatEventName(firstEvent);
							String nextEventTime = format.formatTime(firstEvent.meetingStartTime());

							// The first event that is not the long one follows the same resolved,
							// calendar-location, time-only fallback order, with its name included.
							if (firstEvent.isResolved()) {
								String nextEventLocation = format.formatEventPlaceName(firstEvent);
								if (firstEvent.isCalendarTypeEvent()) {
									addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_10_F, nextEventName, nextEventTime, nextEventLocation);
									addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_10_TL, nextEventName, nextEventTime, nextEventLocation);
								} else if (firstEvent.isBeTypeEvent()) {
									addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_11_F, nextEventLocation, nextEventTime);
									addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_11_TL, nextEventLocation, nextEventTime);
								}
								if (firstEvent.isValidTravel()) {
									String travelOrigin = firstEvent.travelOriginName();
									long leaveTimeMs = format.roundDownToNearest(firstEvent.travelStartTime(), TimeUnit.MINUTES.toMillis(5));
									String leaveTime = format.formatTime(leaveTimeMs);
									String travel = format.formatTravel(firstEvent);
									addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_12_F, travelOrigin, leaveTime, travel);
									addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_12_TL, travelOrigin, leaveTime, travel);
								}
							} else {
								if (firstEvent.meetingCalendarLocation() != null) {
									String calendarLocation = firstEvent.meetingCalendarLocation();
									addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_13_F, nextEventName, nextEventTime, calendarLocation);
									addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_13_TL, nextEventName, nextEventTime, calendarLocation);
								} else {
									addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_14_F, nextEventName, nextEventTime);
									addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_14_TL, nextEventName, nextEventTime);
								}
							}
						}
					} else {
						String nextEventName = format.formatEventName(firstEvent);
						String nextEventTime = format.formatTime(firstEvent.meetingStartTime());

						// The start hour uses the default time zone. Before 12 the busy-day flag
						// picks between two morning texts, and from 12:00 a single text with the
						// start time is used; so 11:59 counts as morning and 12:00 does not.
						Calendar morning = Calendar.getInstance();
						morning.setTimeInMillis(firstEvent.meetingStartTime());
						int hourOfDay = morning.get(Calendar.HOUR_OF_DAY);
						// morning event
						if (hourOfDay < 12) {
							// On a busy day a header line comes first, then the event by place or
							// calendar location, plus travel when valid.
							if (tomorrowsSummary.isBusyDay()) {
								addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_15_F);
								addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_15_TL);

								if (firstEvent.isResolved()) {
									String nextEventLocation = format.formatEventPlaceName(firstEvent);
									if (firstEvent.isCalendarTypeEvent()) {
										addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_16_F, nextEventName, nextEventTime, nextEventLocation);
										addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_16_TL, nextEventName, nextEventTime, nextEventLocation);
									} else if (firstEvent.isBeTypeEvent()) {
										addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_17_F, nextEventLocation, nextEventTime);
										addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_17_TL, nextEventLocation, nextEventTime);
									}
									if (firstEvent.isValidTravel()) {
										String travelOrigin = firstEvent.travelOriginName();
										long leaveTimeMs = format.roundDownToNearest(firstEvent.travelStartTime(), TimeUnit.MINUTES.toMillis(5));
										String leaveTime = format.formatTime(leaveTimeMs);
										String travel = format.formatTravel(firstEvent);
										addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_18_F, travelOrigin, leaveTime, travel);
										addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_18_TL, travelOrigin, leaveTime, travel);
									}
								} else {
									if (firstEvent.meetingCalendarLocation() != null) {
										String calendarLocation = firstEvent.meetingCalendarLocation();
										addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_19_F, nextEventName, nextEventTime, calendarLocation);
										addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_19_TL, nextEventName, nextEventTime, calendarLocation);
									} else {
										addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_20_F, nextEventName, nextEventTime);
										addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_20_TL, nextEventName, nextEventTime);
									}
								}
							} else {
								// not a busy day
								if (firstEvent.isCalendarTypeEvent()) {
									// On a day that is not busy, the event is introduced by name,
									// then its time and place, plus travel when valid.
									addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_21_1_F, nextEventName);
									addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_21_1_TL, nextEventName);
								} else if (firstEvent.isBeTypeEvent()) {
									addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_21_2_F, nextEventName);
									addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_21_2_TL, nextEventName);
								}
								if (firstEvent.isResolved()) {
									String nextEventLocation = format.formatEventPlaceName(firstEvent);
									if (firstEvent.isCalendarTypeEvent()) {
										addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_22_F, nextEventTime, nextEventLocation);
										addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_22_TL, nextEventTime, nextEventLocation);
									} else if (firstEvent.isBeTypeEvent()) {
										addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_23_F, nextEventTime);
										addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_23_TL, nextEventTime);
									}
									if (firstEvent.isValidTravel()) {
										String travelOrigin = firstEvent.travelOriginName();
										long leaveTimeMs = format.roundDownToNearest(firstEvent.travelStartTime(), TimeUnit.MINUTES.toMillis(5));
										String leaveTime = format.formatTime(leaveTimeMs);
										String travel = format.formatTravel(firstEvent);
										addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_24_F, travelOrigin, leaveTime, travel);
										addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_24_TL, travelOrigin, leaveTime, travel);
									}

								} else {
									if (firstEvent.meetingCalendarLocation() != null) {
										String calendarLocation = firstEvent.meetingCalendarLocation();
										addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_25_F, nextEventTime, calendarLocation);
										addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_25_TL, nextEventTime, calendarLocation);
									} else {
										addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_26_F, nextEventTime);
										addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_26_TL, nextEventTime);
									}
								}
							}
						} else {
							// event from 12:00 on
							addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_27_F, nextEventTime);
							addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_27_TL, nextEventTime);
							// From 12:00, a resolved event is named by place. An unresolved one
							// gets only its name, with no calendar-location fallback.
							if (firstEvent.isResolved()) {
								String nextEventLocation = format.formatEventPlaceName(firstEvent);
								if (firstEvent.isCalendarTypeEvent()) {
									addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_28_F, nextEventName, nextEventLocation);
									addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_28_TL, nextEventName, nextEventLocation);
								} else if (firstEvent.isBeTypeEvent()) {
									addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_29_F, nextEventLocation);
									addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_29_TL, nextEventLocation);
								}
							} else {
								addDescLine(desc, SxiTarget.FULL, text.TOMORROWS_SUMMARY_30_F, nextEventName);
								addDescLine(desc, SxiTarget.TIME_LINE, text.TOMORROWS_SUMMARY_30_TL, nextEventName);
							}

						}
					}
				}
			}
		}
	}

	/**
	 * Fixed route-error text for every target, with no data needed.
	 */
	protected void routeError(ISxiDesc desc) {
		addDescLine(desc, SxiTarget.FULL, text.ROUTE_ERROR_1_F);
		addDescLine(desc, SxiTarget.TIME_LINE, text.ROUTE_ERROR_1_TL);
		addWearDescLine(desc, LineType.L, text.ROUTE_ERROR_1_W);
		addDescLine(desc, SxiTarget.GLASSES, text.ROUTE_ERROR_1_G);
	}

	/**
	 * Fixed waiting-for-route text for every target, with no data needed.
	 */
	protected void waitingForRoute(ISxiDesc desc) {
		addDescLine(desc, SxiTarget.FULL, text.WAITING_FOR_ROUTE_1_F);
		addDescLine(desc, SxiTarget.TIME_LINE, text.WAITING_FOR_ROUTE_1_TL);
		addWearDescLine(desc, LineType.L, text.WAITING_FOR_ROUTE_1_W);
		addDescLine(desc, SxiTarget.GLASSES, text.WAITING_FOR_ROUTE_1_G);
	}

	/**
	 * meetingSxi1 must be non-null here.
	 */
	protected void wontMakeIt(ISxiDesc desc, SxiData data) {

		EventSxiData event = data.meetingSxi1;
		// A calendar meeting that has not started gets its place named. Once it has started, the
		// text switches to the in-meeting and next-intent descriptions. BE events get a fixed
		// message, and other kinds add nothing.
		if (event.isCalendarTypeEvent()) {

			if (!event.meetingStarted()) {

				String place = format.formatEventPlaceName(event);
				addDescLine(desc, SxiTarget.FULL, text.WONT_MAKE_IT_1_F, place);
				addDescLine(desc, SxiTarget.TIME_LINE, text.WONT_MAKE_IT_1_TL, place);
				addWearDescLine(desc, LineType.SL, text.WONT_MAKE_IT_1_W);
				addDescLine(desc, SxiTarget.GLASSES, text.WONT_MAKE_IT_1_G);

			} else {

				// meeting already started - describe it as in event, followed by the next intents
				inEvent(desc, data);
				// nextIntents runs after inEvent so the advice about what follows comes after the
				// meeting description. For WEAR and GLASSES it adds nothing until more than half
				// of the meeting has passed.
				nextIntents(desc, data);

			}
		} else if (event.isBeTypeEvent()) {
			addDescLine(desc, SxiTarget.FULL, text.WONT_MAKE_IT_2_F);
			addDescLine(desc, SxiTarget.TIME_LINE, text.WONT_MAKE_IT_2_TL);
			addWearDescLine(desc, LineType.L, text.WONT_MAKE_IT_2_W);
			addDescLine(desc, SxiTarget.GLASSES, text.WONT_MAKE_IT_2_G);
		}
	}

}
