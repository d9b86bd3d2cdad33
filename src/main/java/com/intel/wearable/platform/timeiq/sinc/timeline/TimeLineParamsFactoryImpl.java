package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.destinationhandler.IDestinationData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.WorkMode;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.destinationhandler.IDestinationHandlerModule;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.places.locationprovider.LocationQualityInfo;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.sinc.homebase.IHomeBaseManagerModule;
import com.intel.wearable.platform.timeiq.sinc.utils.TimeLineRange;

import java.util.concurrent.TimeUnit;

/**
 * Implementation of ITimeLineParamsFactory.
 * Create and populates TimeLineParams.
 * Depends on several external modules.
 */
public class TimeLineParamsFactoryImpl implements ITimeLineParamsFactory {

    private final ILocationProvider locationProvider;
    private final IPlaceRepoModule placeRepoModule;
    private final IDestinationHandlerModule destinationHandlerModule;
    private final IHomeBaseManagerModule homeBaseManagerModule;
    private final ITSOLogger logger;
    private final ITSOTimeUtil tsoTimeUtil;


    private static final String TAG = "TimeLineParamsFactoryImpl";

    /**
     * default constructor
     */
    public TimeLineParamsFactoryImpl() {
        // Resolves every collaborator from the global ClassFactory instance, so each interface
        // must already be registered there.
        this(ClassFactory.getInstance());
    }

    /**
     * injected constructor
     *
     * @param cf - IOC
     */
    public TimeLineParamsFactoryImpl(ClassFactory cf) {
        // The resolve order must follow the six-argument constructor, where the time util comes
        // before the logger.
        this(cf.resolve(ILocationProvider.class),
                cf.resolve(IPlaceRepoModule.class),
                cf.resolve(IDestinationHandlerModule.class),
                cf.resolve(ITSOTimeUtil.class),
                cf.resolve(ITSOLogger.class),
                cf.resolve(IHomeBaseManagerModule.class)
        );
    }

    /**
     * injected constructor
     *
     * @param locationProvider        - TPS location provider
     * @param placeRepoModule         - places repo
     * @param destinationHandlerModule- for destination task
     * @param tsoTimeUtil             - time util
     * @param logger                  - logger
     * @param homeBaseManagerModule   - home base API ref
     */

    public TimeLineParamsFactoryImpl(ILocationProvider locationProvider,
                                     IPlaceRepoModule placeRepoModule,
                                     IDestinationHandlerModule destinationHandlerModule,
                                     ITSOTimeUtil tsoTimeUtil,
                                     ITSOLogger logger,
                                     IHomeBaseManagerModule homeBaseManagerModule) {

        // References are stored as given, without null checks; a null collaborator only shows up
        // when createTimeLineParams first calls it.
        this.locationProvider = locationProvider;
        this.placeRepoModule = placeRepoModule;
        this.destinationHandlerModule = destinationHandlerModule;
        this.tsoTimeUtil = tsoTimeUtil;
        this.logger = logger;
        this.homeBaseManagerModule = homeBaseManagerModule;
    }


    /**
     * Builds fresh params on every call. Every failed lookup becomes a null place or destination
     * rather than an exception; only a null timeRange fails at once.
     */
    @SuppressWarnings({"PMD.NPathComplexity"})
    @Override
    public TimeLineParams createTimeLineParams(TSOPlace currentPlace,
                                               MotType motType,
                                               WorkMode mode,
                                               TimeLineRange timeRange) {
        TimeLineParams params = new TimeLineParams();
        //process requested time range
        boolean isToday = timeRange.isToday();
        TimeRange ft = timeRange.toTimeRange();

        long startTime = ft.getStart();
        long endTime = ft.getEnd();

        TSOPlace homePlace = getHomePlace();
        TSOPlace homeBaseForDayStart = getHomeBaseForDayStart(startTime);
        TSOPlace homeBaseForDayEnd = getHomeBaseForDayEnd(startTime);
        TSOPlace workPlace = getWorkPlace();

        // A null argument is replaced by the device position when the location provider succeeds;
        // otherwise it stays null, which for today leaves no start place.
        currentPlace = getCurrentPlace(currentPlace);
        IDestinationData destination = getCurrentDestination();

        params.setToday(isToday);//context - today

        // Destination and mode of transport are filled in only for today; for other days
        // TimeLineParams keeps whatever it was created with.
        if (isToday) {
            params.setDestinationData(destination);
            params.setCurrentMot(motType);
        }
        params.setHomePlace(homePlace);
        params.setWorkPlace(workPlace);
        params.setCurrentPlace(currentPlace);

        // The clock is read once here and stored below as the calculation time.
        long currentTimeSinceEpoc = tsoTimeUtil.getCurrentTimeMillis();
        params.setEndPlace(calcEndPlace(homeBaseForDayEnd));
        // Start place depends on the current place resolved above, so getCurrentPlace must run
        // before this line.
        params.setStartPlace(calcStartPlace(currentPlace, homeBaseForDayStart, workPlace, isToday));
        params.setStartTime(startTime);
        params.setEndTime(endTime);

        params.setCalculationTime(currentTimeSinceEpoc);
        // Home counts as relevant only when a home place exists and matches both the day-start and
        // the day-end home base.
        params.setHomeRelevant(isHomePlaceRelevant(homePlace, homeBaseForDayStart, homeBaseForDayEnd));
        params.setWorkMode(mode);
        return params;
    }

    /**
     * Creates home place is relevant bit. True if:
     * home place, home base start and home base end validated and all equals
     *
     * @param homePlace         - home place for TL,
     * @param homeBaseForDayS   - must exist for day start
     * @param homeBaseForDayEnd - must exist for day end
     */

    private boolean isHomePlaceRelevant(TSOPlace homePlace,
                                        TSOPlace homeBaseForDayS,
                                        TSOPlace homeBaseForDayEnd) {

        return homePlace != null &&
                homePlace.isSamePlace(homeBaseForDayS) &&
                homePlace.isSamePlace(homeBaseForDayEnd);
    }

    /**
     * a) current place is a valid argumetn, return it
     * b) if null, try to get from location provider
     * c) if null, return null
     */
    private TSOPlace getCurrentPlace(TSOPlace currentPlace) {
        if (currentPlace == null) {
            // The second argument is five minutes in milliseconds: 5 * 60 * 1000 = 300,000.
            LocationQualityInfo lqi = new LocationQualityInfo(250L, TimeUnit.MINUTES.toMillis(5L));
            ResultData<TSOPosition> crt = locationProvider.getCurrentLocation(lqi);
            // A null result and a failed result are both only logged at info level and leave
            // currentPlace null.
            if (crt != null && crt.isSuccess()) {
                TSOCoordinate coord = crt.getData().getCoordinate();
                // The new place carries only the latitude and longitude of the fix.
                currentPlace = new TSOPlace(coord.getLatitude(), coord.getLongitude());
            } else {
                String msg = crt == null ? "ResultData is null" : crt.getMessage();
                logger.i(TAG, "failed to get current location from location provider " + msg);
            }
        }
        return currentPlace;
    }


    /**
     * get destination, check if success
     * if not return null
     */
    private IDestinationData getCurrentDestination() {
        ResultData<IDestinationData> rd = destinationHandlerModule.getDestination();
        if (rd == null || !rd.isSuccess()) {
            return null;
        }
        return rd.getData();
    }

    /**
     * get home base for day start. null if failed
     *
     * @param startTime - timeline start
     */
    private TSOPlace getHomeBaseForDayStart(long startTime) {
        ResultData<TSOPlace> rd = homeBaseManagerModule.getHomeBaseForDayStart(startTime);
        if (rd == null || !rd.isSuccess()) {
            return null;
        }
        return rd.getData();
    }

    /**
     * get home base for day end. null if failed
     *
     * @param endTime - timeline start
     */

    private TSOPlace getHomeBaseForDayEnd(long endTime) {
        ResultData<TSOPlace> rd = homeBaseManagerModule.getHomeBaseForDayEnd(endTime);
        if (rd == null || !rd.isSuccess()) {
            return null;
        }
        return rd.getData();
    }

    /**
     * try to fetch home place. nul if failed
     */
    private TSOPlace getHomePlace() {
        ResultData<TSOPlace> rd = placeRepoModule.getPlaceBySemanticTag(SemanticTag.PLACE_SEMATIC_HOME);
        if (rd == null || !rd.isSuccess()) {
            return null;
        }
        return rd.getData();
    }

    /**
     * try to fetch work place. nul if failed
     */
    private TSOPlace getWorkPlace() {
        ResultData<TSOPlace> rd = placeRepoModule.getPlaceBySemanticTag(SemanticTag.PLACE_SEMATIC_WORK);
        if (rd == null || !rd.isSuccess()) {
            return null;
        }
        return rd.getData();
    }

    /**
     * @param currentPlace        - current place
     * @param homeBaseForTimeline - home base start
     * @param workPlace           - work place
     * @param isToday             - is timeline "today"
     * @return place from which timeline "recorded" starts
     * for today: home base if current place is home base, else work if current place is work,
     * else current place (null if no current place)
     * else original start place
     */
    private TSOPlace calcStartPlace(TSOPlace currentPlace,
                                    TSOPlace homeBaseForTimeline,
                                    TSOPlace workPlace,
                                    boolean isToday) {
        // Defaults to the day-start home base, which is the result for any day other than today,
        // null included.
        TSOPlace startPlace = homeBaseForTimeline;
        if (isToday) {
            if (currentPlace != null) {
                // Only the local copy changes. From here on, workPlace means the stored work place
                // when the current place matches it, and the current place otherwise.
                if (!currentPlace.isSamePlace(workPlace)) {
                    workPlace = currentPlace;
                }
                //if current place is different from home, start from work or from current place
                if (!currentPlace.isSamePlace(homeBaseForTimeline)) {
                    // For today: at the home base, start stays the home base; at work, it is the
                    // stored work place; anywhere else, it is the current place.
                    startPlace = workPlace;
                }
            } else {
                //no current place for today - no start place
                startPlace = currentPlace;
            }
        }
        return startPlace;
    }

    /**
     * end place is the home base for day end
     *
     * @param homeBaseForTimeline - home base end
     */
    private TSOPlace calcEndPlace(TSOPlace homeBaseForTimeline) {
        // Passed through unchanged, so a failed day-end home base lookup gives a null end place.
        return homeBaseForTimeline;
    }

}
