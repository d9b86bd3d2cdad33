package com.intel.wearable.platform.timeiq.recurrence;

import com.intel.wearable.platform.timeiq.api.common.recurrence.RecurrenceType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RecurrenceRulesTest {

    private static long at(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, 0, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void weeklyRuleStepsWholeIntervalsFromTheFirstWeek() {
        // From Tuesday 2026-12-01 09:00, Monday and Thursday every second week, four times:
        // Monday of the first week is past, so it starts two weeks on.
        RecurrenceDetailsInner rule = new RecurrenceDetailsInner.RecurrenceDetailsInnerBuilder(RecurrenceType.WEEKLY)
                .daysOfWeek(Calendar.MONDAY, Calendar.THURSDAY).recurInterval(2).numberOfOccurrences(4).build();

        List<Long> starts = RecurrenceUtils.calculateStartTimesForRecurrence(at(2026, Calendar.DECEMBER, 1, 9), rule);

        assertEquals(Arrays.asList(at(2026, Calendar.DECEMBER, 3, 9), at(2026, Calendar.DECEMBER, 14, 9),
                at(2026, Calendar.DECEMBER, 17, 9), at(2026, Calendar.DECEMBER, 28, 9)), starts);
    }

    @Test
    public void instancesFollowTheRuleAndItsChanges() {
        long first = at(2026, Calendar.DECEMBER, 1, 9);
        long day = TimeUnit.DAYS.toMillis(1);
        Map<Long, Long> changes = new HashMap<>();
        changes.put(first + day, RecurrenceDetailsInner.REMOVED_INSTANCE);
        changes.put(first + 3 * day, first + 3 * day + TimeUnit.HOURS.toMillis(1));
        RecurrenceDetailsInner rule = new RecurrenceDetailsInner.RecurrenceDetailsInnerBuilder(RecurrenceType.DAILY)
                .numberOfOccurrences(5).instanceChangesMap(changes).build();

        RecurrenceInstancesCollection instances = new RecurrenceInstancesCollection(rule, new RecurrenceInstance(first, 0, null));

        List<Long> times = new ArrayList<>();
        for (RecurrenceInstance instance = instances.getNextInstance(first - 1); instance != null;
             instance = instances.getNextInstance(instance.getTime())) {
            times.add(instance.getTime());
        }
        assertEquals(Arrays.asList(first, first + 2 * day, first + 3 * day + TimeUnit.HOURS.toMillis(1), first + 4 * day), times);
        // An instance may not move past its neighbour, and a time that is no instance is not found.
        assertEquals(ResultCode.ERROR_RECURRENCE_COULD_NOT_UPDATE_INSTANCE_TIME_BEYOND_OTHER_INSTANCE,
                instances.addTimeException(first + 2 * day, first + 5 * day).getResultCode());
        assertEquals(ResultCode.ERROR_RECURRENCE_COULD_NOT_FIND_INSTANCE,
                instances.addTimeException(first + day, first).getResultCode());
        assertNull(instances.getNextInstance(first + 4 * day));
    }

    @Test
    public void aMovedInstanceKeepsItsIndexAfterAnEarlierRemoval() {
        long first = at(2026, Calendar.DECEMBER, 1, 9);
        long day = TimeUnit.DAYS.toMillis(1);
        RecurrenceDetailsInner rule = new RecurrenceDetailsInner.RecurrenceDetailsInnerBuilder(RecurrenceType.DAILY)
                .numberOfOccurrences(3).build();
        RecurrenceInstancesCollection instances = new RecurrenceInstancesCollection(rule, new RecurrenceInstance(first, 0, null));

        instances.addTimeException(first, RecurrenceDetailsInner.REMOVED_INSTANCE);
        instances.addTimeException(first + 2 * day, first + 2 * day + TimeUnit.HOURS.toMillis(1));

        assertEquals(2, instances.getNextInstance(first + day).getIndex());
    }
}
