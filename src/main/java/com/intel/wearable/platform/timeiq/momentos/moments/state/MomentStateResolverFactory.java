/*
 * Maps a moment's type to a newly built resolver for it, casting the moment to the class that type
 * implies; StateResolver calls this on each lookup and turns a null result into UNKNOWN.
 */
package com.intel.wearable.platform.timeiq.momentos.moments.state;

import com.intel.wearable.platform.timeiq.momentos.moments.EventMoment;
import com.intel.wearable.platform.timeiq.momentos.moments.LogicalAndMoment;
import com.intel.wearable.platform.timeiq.momentos.moments.Moment;
import com.intel.wearable.platform.timeiq.momentos.moments.MotMoment;
import com.intel.wearable.platform.timeiq.momentos.moments.NowMoment;
import com.intel.wearable.platform.timeiq.momentos.moments.PhoneMoment;
import com.intel.wearable.platform.timeiq.momentos.moments.PlaceMoment;
import com.intel.wearable.platform.timeiq.momentos.moments.TimeMoment;
import com.intel.wearable.platform.timeiq.momentos.moments.WakeUpMoment;

/**
 * Factory class for {@link MomentStateResolver} based on the moment type.
 */
public class MomentStateResolverFactory{

    /**
     * Builds a new resolver on every call, with no caching. The moment's getType must agree with
     * its class, otherwise the cast throws ClassCastException; a type with no case here leaves the
     * result null.
     */
    public MomentStateResolver getStateResolver(Moment moment) {

        MomentStateResolver resolver = null;

        switch (moment.getType()) {
            case TIME: {
                resolver = new TimeMomentStateResolver((TimeMoment) moment);
                break;
            }

            case EVENT: {
                resolver = new EventMomentStateResolver((EventMoment) moment);
                break;
            }

            case PLACE: {
                resolver = new PlaceMomentStateResolver((PlaceMoment) moment);
                break;
            }

            case MOT: {
                resolver = new MotMomentStateResolver((MotMoment) moment);
                break;
            }

            case NOW: {
                resolver = new NowMomentStateResolver((NowMoment) moment);
                break;
            }

            // The logical-and resolver is built through its one-argument constructor, so it
            // resolves its child moments with a StateResolver taken from ClassFactory.
            case LOGICAL_AND: {
                resolver = new LogicalAndMomentStateResolver((LogicalAndMoment) moment);
                break;
            }

            case PHONE: {
                resolver = new PhoneMomentStateResolver((PhoneMoment) moment);
                break;
            }

            case WAKE_UP: {
                resolver = new WakeUpMomentStateResolver((WakeUpMoment) moment);
                break;
            }

            // ALWAYS moments carry no data this resolver needs, so the moment itself is not
            // passed.
            case ALWAYS: {
                resolver = new AlwaysMomentStateResolver();
                break;
            }
        }

        return resolver;
    }
}
