/*
 * Wraps a travel task together with a reference time and exposes its route start and end, the
 * minutes until it starts, its origin name, mode and travel time. Time getters return
 * Long.MIN_VALUE when the travel is missing or has no valid route, and the object getters return
 * null when the travel is missing.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.timeline.ITravelTask;
import com.intel.wearable.platform.timeiq.sinc.api.TravelTimeType;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

public class TravelSxiData {

    final ITravelTask travel;

    final long time;

    public TravelSxiData(ITravelTask travel, long time) {

        this.travel = travel;
        this.time = time;
    }

    public long startTime() {

         return travel != null && travel.hasValidRoute() && travel.getTimeInterval() != null ? travel.getTimeInterval().getStart() : Long.MIN_VALUE;
    }

    public long endTime() {

        return travel != null && travel.hasValidRoute() && travel.getTimeInterval() != null ? travel.getTimeInterval().getEnd() : Long.MIN_VALUE;
    }

    /**
     * toMinutes truncates toward zero before one is added: 5 min 30 s ahead gives 5 + 1 = 6, and a
     * start 30 s in the past gives 0 + 1 = 1.
     */
    public long timeToStartMinutes() {

        long startTime = startTime();

        return startTime != Long.MIN_VALUE ? TimeUnit.MILLISECONDS.toMinutes(startTime - time) + 1L : Long.MIN_VALUE;
    }

    public String originName() {

        // Each link of travel, origin stay and place is null-checked, so any missing link yields
        // null rather than an exception.
        return travel != null && travel.getOriginStay() != null && travel.getOriginStay().getPlace() != null ? travel.getOriginStay().getPlace().getName() : null;
    }

    public MotType mot() {

        return travel == null ? null : travel.getMot();
    }


    /**
     * The travel's own getTravelTime value is returned unconverted.
     */
    public long timeMinutes() {
        return travel != null && travel.hasValidRoute() ? travel.getTravelTime() : Long.MIN_VALUE;
    }

    public boolean isValid() {
        return travel != null && travel.hasValidRoute();
    }

    public TravelTimeType timeType() {
        return travel != null ?  travel.getTimeType() : null;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();

        if (travel != null) {
            if (travel.isShortTravel()) {
                builder.append("short ");
            }

            // Uses the default time zone. Without a valid route, startTime() is Long.MIN_VALUE and
            // that instant is formatted.
            String startTime = new SimpleDateFormat("HH:mm").format(startTime()).toString();

            builder.append("travel ").append(startTime).append(' ').append(timeMinutes()).append(" min\n");

        }

        return builder.toString();
    }



}
