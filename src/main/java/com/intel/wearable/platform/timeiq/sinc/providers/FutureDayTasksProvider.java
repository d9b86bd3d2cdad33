/*
 * Groups the future-day event and reminder providers under TasksProvider and skips resets that
 * repeat the last range. A null range always resets the sub-providers and forgets the stored
 * range. A non-null range resets them only when it differs from the stored one, so resetting twice
 * with the same day does the work once.
 */
package com.intel.wearable.platform.timeiq.sinc.providers;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.sinc.utils.TimeLineRange;

public class FutureDayTasksProvider extends TasksProvider{

    // the time range the providers were last reset with; a reset with the same range is skipped
    private TimeRange timeRange;

    public FutureDayTasksProvider() {
        this(ClassFactory.getInstance());
    }

    public FutureDayTasksProvider(ClassFactory classFactory) {
        this(classFactory.resolve(FutureDayEventTaskProvider.class),
                classFactory.resolve(FutureDayReminderTaskProvider.class));
    }

    public FutureDayTasksProvider(ITaskProvider... providers) {
        super(providers);
    }

    @Override
    public synchronized void resetProvider(TimeLineRange timeRange) {
        if (timeRange == null) {
            super.resetProvider(null);
            this.timeRange = null;
        }
        else {
            TimeRange currentTimeRange = timeRange.toTimeRange();
            // Calling equals on the new range lets the first reset through, since no range equals
            // the null that is stored before it.
            if (!currentTimeRange.equals(this.timeRange)) {
                super.resetProvider(timeRange);
                this.timeRange = currentTimeRange;
            }
        }
    }
}
