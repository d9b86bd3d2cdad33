/*
 * Supplies timelines for today, tomorrow, a chosen future date and a multi-day view, resets the
 * future-day one, starts a recalculation, and switches work mode, returning a WorkMode.
 */
package com.intel.wearable.platform.timeiq.api.timeline;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.WorkMode;
import com.intel.wearable.platform.timeiq.sinc.timeline.IMultiDayTimeLine;

import java.util.Calendar;

public interface ITimeLineManager {

    ITimeLine getTodaysTimeLine();

    ITimeLine getTomorrowsTimeLine();

    ITimeLine getFutureDayTimeLine(Calendar selectedDate);

    IMultiDayTimeLine getMultiDayTimeLine();

   void resetFutureDayTimeLine();

    Result calculateTimeLine();

    WorkMode switchWorkMode(WorkMode workMode);
}
