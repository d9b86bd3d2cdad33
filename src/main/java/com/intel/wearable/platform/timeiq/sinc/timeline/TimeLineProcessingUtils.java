/*
 * Keeps task lists sorted by start time, breaking start-time ties first by a precedence between
 * task types and then by task id. It also answers two place questions: whether a place lies more
 * than a fixed distance from the timeline's start or current place, and whether two tasks, or a
 * task and a place, refer to the same place. addOrderedTask does the ordering through
 * orderTasksByType, which combines two one-sided calls to orderTasksByTypeAsymmetric. The class
 * holds no instance state.
 */
package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;
import com.intel.wearable.platform.timeiq.sinc.constraints.MotConstraint;
import com.intel.wearable.platform.timeiq.sinc.constraints.PlaceConstraint;
import com.intel.wearable.platform.timeiq.sinc.constraints.TransitionType;
import com.intel.wearable.platform.timeiq.sinc.tasks.ATask;

import java.util.List;
import java.util.Set;

/**
 * timeline processing utils
 */
public class TimeLineProcessingUtils {
    /**
     * Threshold for isTooFar in meters: 400 * 1000 = 400000. A distance exactly equal to it is not
     * too far, because the test is strictly greater.
     */
    public static final long TOO_FAR_DISTANCE_METERS = 400 * 1000; /* 400 kilometers */

    /**
     * add task to ordered list
     *
     * @param ltubp - ordered list
     * @param task  - task to insert
     * @param <T>   - a task type
     * @throws RuntimeException if task time interval == null or time interval of
     *                          any task in list is null
     */
    public <T extends ATask> void addOrderedTask(List<T> ltubp, T task) {
        // The new task is checked first, so a missing interval fails before the list is scanned or
        // changed.
        TimeRange ft = task.getTimeInterval();
        if (ft == null) {
            throw new RuntimeException("adding to order list task without time interval");
        }
        long start = ft.getStart();
        // Linear scan for the insertion index. It stops at the first task that starts later, or
        // starts at the same time but ranks after the new task by type, or also ties on type but
        // has a larger id. Example: the list starts at 10, 20, 30 and the new task starts at 20
        // with equal type and a larger id; the scan passes 10 and 20 and stops at 30, so pos is 2.
        int pos = 0;
        for (; pos < ltubp.size(); pos++) {
            ATask cmpTask = ltubp.get(pos);
            // Entries are checked only as the scan reaches them, so entries past the insertion
            // point are never tested for a null interval.
            ft = cmpTask.getTimeInterval();
            if (ft == null) {
                throw new RuntimeException("order list contains task without time interval");
            }
            long start1 = ft.getStart();
            if (start1 > start) {
                break;
            } else if (start1 == start && orderTasksByType(task, cmpTask) < 0) {
                break;
            } else if (start1 == start && orderTasksByType(task, cmpTask) == 0 && task.getId().compareTo(cmpTask.getId()) < 0) {
                break;
            }
        }
        // If nothing stops the scan, pos equals the list size and the task is appended; a full tie
        // also lands after the existing equal tasks.
        ltubp.add(pos, task);
    }


    /**
     * order tasks by type(in case start equals)
     */
    protected int orderTasksByType(ATask task1, ATask task2) {
        // Negative puts task1 first, positive puts task2 first, and zero means no preference.
        // Subtracting the swapped call makes the result flip sign when the arguments are swapped,
        // with values from -2 to 2. Example: START against REMINDER gives -1 - 0 = -1, so START
        // goes first.
        return orderTasksByTypeAsymmetric(task1, task2) - orderTasksByTypeAsymmetric(task2, task1);
    }

    /**
     * One-sided claim of task1 against task2: -1 asks for task1 first, 1 for task1 later, and 0
     * makes no claim. Only its difference with the swapped call is used.
     */
    private int orderTasksByTypeAsymmetric(ATask task1, ATask task2) {
        TaskType task1Type = task1.getType();
        TaskType task2Type = task2.getType();

        //start task first, end task last
        if (task1Type == TaskType.START || task2Type == TaskType.END) {
            return -1;
        } else if (task2Type == TaskType.START) {
            // Leaves START-first to the swapped call, which returns -1 above.
            return 0;
        } else if (task1Type == TaskType.REMINDER) {
            PlaceConstraint pc1 = task1.getConstraints().getPlaceConstraint();
            Set<MotConstraint> mc1 = task1.getConstraints().getMotConstraints();

            // The flag named Leave holds for an ENTER relation and the one named Arrive for a
            // LEAVE relation; the rule comments below speak of the relations.
            boolean isTriggerLeave1 = pc1 != null && pc1.getRelation() == TransitionType.ENTER;
            boolean isTriggerArrive1 = pc1 != null && pc1.getRelation() == TransitionType.LEAVE;
            boolean isTriggerMot1 = mc1 != null && !mc1.isEmpty();

            if (task2Type == TaskType.REMINDER) {
                PlaceConstraint pc2 = task2.getConstraints().getPlaceConstraint();
                Set<MotConstraint> mc2 = task2.getConstraints().getMotConstraints();

                boolean isTriggerLeave2 = pc2 != null && pc2.getRelation() == TransitionType.ENTER;
                boolean isTriggerArrive2 = pc2 != null && pc2.getRelation() == TransitionType.LEAVE;
                boolean isTriggerMot2 = mc2 != null && !mc2.isEmpty();

                // Counts as the same place only when both constraints exist and task1's constraint
                // place is set. Otherwise the place-pair rules take their different-place result.
                boolean samePlace = pc1 != null && pc2 != null && pc1.getPlace() != null && pc1.getPlace().isSamePlace(pc2.getPlace());

                //leave, enter: enter first on same place
                if (isTriggerArrive1 && isTriggerLeave2) {
                    // Task1 has LEAVE and task2 has ENTER. At the same place this returns 1 and
                    // the swapped call returns -1, giving 2, so the ENTER task goes first. At
                    // different places the signs flip and the LEAVE task goes first.
                    return samePlace ? 1 : -1;
                }
                //enter, leave: enter first on same place
                else if (isTriggerLeave1 && isTriggerArrive2) {
                    return samePlace ? -1 : 1;
                }
                //leave before mot
                else if (isTriggerArrive1 && isTriggerMot2) {
                    // A LEAVE reminder goes before a reminder with mot constraints.
                    return -1;
                } else if (isTriggerMot1 && isTriggerArrive2) {
                    return 1;
                }
                //enter before others
                else if (isTriggerLeave1 && !isTriggerLeave2) {
                    // An ENTER reminder goes before one without ENTER.
                    return -1;
                } else if (isTriggerLeave1 || !isTriggerLeave2) {
                    //leave after others
                    if (!isTriggerArrive1 && isTriggerArrive2) {
                        // Only task2 has LEAVE, so task1 goes first.
                        return -1;
                    } else if (!isTriggerArrive1 || isTriggerArrive2) {
                        //mot after others
                        if (isTriggerMot1 && !isTriggerMot2) {
                            // When the ENTER and LEAVE flags are equal, a reminder with mot
                            // constraints goes after one without; otherwise there is no
                            // preference.
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                }
                // Reached when only task2 has ENTER, or only task1 has LEAVE, so task1 goes later.
                return 1;
            }
            //reminder after be, unless triggered on leave
            else if (task2Type == TaskType.BE) {
                // Against BE, a LEAVE reminder goes first and any other reminder after. The
                // swapped call returns 0, so this rule alone decides.
                return isTriggerArrive1 ? -1 : 1;
            }
            //reminder after travel if triggered on mot, else before
            else if (task2Type == TaskType.TRAVEL) {
                // Against TRAVEL, a reminder with mot constraints goes after it and any other
                // reminder before.
                return isTriggerMot1 ? 1 : -1;
            }
            //reminder before calendar
            else if (task2Type == TaskType.CALENDAR) {
                return -1;
            }
        }
        //be before calendar
        else if (task1Type == TaskType.BE && task2Type == TaskType.CALENDAR) {
            // The swapped CALENDAR-versus-BE call returns 0, so this decides alone.
            return -1;
        }

        //otherwise no order between the types
        return 0;
    }

    /**
     * return true if task place too far from current place
     *
     * @param place   - task related place
     * @param session - current session, including current TL
     * @return true if too far
     */
    boolean isTooFar(TSOPlace place, TimeLineProcessor.Session session) {

        // A missing place, session, timeline, params or reference place returns false instead of
        // failing.
        if (place == null || session == null) {
            return false;
        }
        TimeLine tl = session.tl;
        if (tl == null) {
            return false;
        }
        TimeLineParams param = tl.params;
        if (param == null) {
            return false;
        }

        // The start place is the preferred reference, with the current place as fallback.
        TSOPlace cp = param.getStartPlace();
        if (cp == null) {
            cp = param.getCurrentPlace();
        }
        if (cp == null) {
            return false;
        }

        Double distance = TSOCoordinateUtils.getHaversineDistanceInMeters(place.getCoordinate(), cp.getCoordinate());

        // A null distance counts as not too far. Example: a place 450 km away gives 450000 >
        // 400000, so the result is true.
        return distance != null && distance > TOO_FAR_DISTANCE_METERS;
    }

    /**
     * True when the tasks' own places match, when either task's place is among the other task's
     * constraint possible places, or when both constraints carry equal non-null location strings.
     * The checks short-circuit at the first true.
     */
    boolean samePlace(ATask task1, ATask task2) {
        TSOPlace place1 = task1.getPlace();
        PlaceConstraint pc1 = task1.getConstraints().getPlaceConstraint();
        TSOPlace place2 = task2.getPlace();
        PlaceConstraint pc2 = task2.getConstraints().getPlaceConstraint();
        return (place1 != null && place1.isSamePlace(place2)) || samePlace(pc1, place2) || samePlace(pc2, place1) || pc1 != null && pc2 != null && pc1.getLocationString() != null && pc1.getLocationString().equals(pc2.getLocationString());
    }

    /**
     * One-sided form: matches the task's own place, or any possible place of its constraint,
     * against the given place.
     */
    boolean samePlace(ATask task, TSOPlace place) {
        TSOPlace place1 = task.getPlace();
        PlaceConstraint pc = task.getConstraints().getPlaceConstraint();
        return (place1 != null && place1.isSamePlace(place)) || samePlace(pc, place);
    }

    private boolean samePlace(PlaceConstraint pc, TSOPlace place) {
        // A null place or null constraint never matches.
        if (place == null || pc == null) {
            return false;
        }
        boolean result = false;
        // ORs over every possible place without stopping early; an empty list gives false.
        for (TSOPlace pcPlace : pc.getPossiblePlaces()) {
            result |= place.isSamePlace(pcPlace);
        }
        return result;
    }
}
