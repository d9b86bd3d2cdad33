/*
 * Stores and resolves a home place for each day start or day end. Explicit choices are saved
 * through the DAO as HomeBaseRecord rows and mirrored in an in-memory map keyed by day identifier.
 * init fills that map from storage, and setHomeBaseForDays updates it only after a successful
 * write, then posts a HOME_BASE_CHANGED message. Lookups try the map first and on a miss fall back
 * to the repository's home place. For today's time references, that place must also lie within 450
 * km of the current location when one is known.
 */
package com.intel.wearable.platform.timeiq.sinc.homebase;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.timeline.HomeBaseDays;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.DBObjectWithOperation;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.places.locationprovider.LocationQualityInfo;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.protocol.DBOperation;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class HomeBaseManagerModuleImpl implements IHomeBaseManagerModule {

    private final String TAG = "HomeBaseManagerModuleImpl";

    private final IGenericDaoImpl<HomeBaseRecord> dao;
    private final IPlaceRepoModule placeRepoModule;
    private final ILocationProvider locationProvider;
    private final ITSOLogger logger;
    private final ITSOTimeUtil timeUtil;
    private final IInternalMessageEngine internalMessageEngine;

    /**
     * Maps day identifiers to chosen homes and holds only loaded or explicitly set days, never
     * repository fallbacks; a stored record without a location puts null here, which lookups treat
     * as a miss.
     */
    private final Map<String, TSOPlace> dayIdToHome;

    public HomeBaseManagerModuleImpl(IGenericDaoImpl<HomeBaseRecord> dao,
                                     IPlaceRepoModule placeRepoModule,
                                     ILocationProvider locationProvider,
                                     ITSOLogger logger, ITSOTimeUtil timeUtil,
                                     IInternalMessageEngine internalMessageEngine) {
        this.dao = dao;
        this.placeRepoModule = placeRepoModule;
        this.locationProvider = locationProvider;
        this.logger = logger;
        this.timeUtil = timeUtil;
        this.internalMessageEngine = internalMessageEngine;
        this.dayIdToHome = new HashMap<>();
    }

    public HomeBaseManagerModuleImpl() {
        this(ClassFactory.getInstance());
    }

    public  HomeBaseManagerModuleImpl(ClassFactory classFactory){
        this(classFactory.resolve(IPlaceRepoModule.class),
                classFactory.resolve(ILocationProvider.class),
                classFactory.resolve(ITSOLogger.class),
                classFactory.resolve(ITSOTimeUtil.class),
                classFactory.resolve(IInternalMessageEngine.class));
    }

    public HomeBaseManagerModuleImpl(IPlaceRepoModule placeRepoModule,
                                     ILocationProvider locationProvider,
                                     ITSOLogger logger,
                                     ITSOTimeUtil timeUtil,
                                     IInternalMessageEngine internalMessageEngine) {
        this(DaoFactory.getDaoBySourceType(HomeBaseRecord.class),
                placeRepoModule,
                locationProvider,
                logger,
                timeUtil,
                internalMessageEngine);
    }

    @Override
    public void init() {
        try {
            // Loads every stored record, with the user id passed as null, into the cache; if the
            // DAO throws, the error is logged and nothing is added, so lookups fall back to the
            // repository.
            List<HomeBaseRecord> homeBaseRecords = dao.getAllObjectsByUserId(null);
            for (HomeBaseRecord homeBaseRecord : homeBaseRecords) {
                dayIdToHome.put(homeBaseRecord.getDayIdentifier(), homeBaseRecord.getLocation());
            }
        } catch (TSODBException e) {
            logger.e(TAG,"failed to load home base records from DAO ", e);
        }
    }


    private ResultData<TSOPlace> getHomeBaseForDay(long timeRef, DayPart datMarkerType){
        ResultData<TSOPlace> result;

        // Any time on the same day yields the same key, so every hour of a day finds that day's
        // stored entry.
        String dayIdentifier = buildDayIdentifierFromTimeRef(timeRef, datMarkerType);
        TSOPlace place = dayIdToHome.get(dayIdentifier);
        if(place != null){
            result = new ResultData<>(ResultCode.SUCCESS, place);
        } else {
            // On a cache miss, uses the repository place tagged as home; this fallback is not
            // cached and is re-evaluated on every call.
            ResultData<TSOPlace> placeResult = placeRepoModule.getPlaceBySemanticTag(SemanticTag.PLACE_SEMATIC_HOME);
            if(placeResult != null && placeResult.isSuccess()) {
                // Only lookups for today are checked against the current position; other days
                // return the repository result as is.
                if (timeUtil.isToday(timeRef)) {
                    // LocationQualityInfo gets 1000 and 30 minutes converted to 1,800,000 ms.
                    ResultData<TSOPosition> currentLocationResult = locationProvider.getCurrentLocation(new LocationQualityInfo(1000,
                            TimeUnit.MINUTES.toMillis(30)));
                    // A null or failed location result leaves currentCoordinate null, which
                    // isHomePlaceRelevant accepts, so a missing fix never rejects home on its own.
                    TSOCoordinate currentCoordinate = (currentLocationResult == null || !currentLocationResult.isSuccess() ? null : currentLocationResult.getData().getCoordinate());
                    TSOPlace placeFromRepo = placeResult.getData();
                    TSOCoordinate homeCoordinate = placeFromRepo != null ? placeFromRepo.getCoordinate() : null;
                    // The place is rejected when it or its coordinate is null, or when home is 450
                    // km or more away; for example, home 500 km off gives ERROR_NO_PLACE_FOUND,
                    // while 300 km returns the repository place.
                    if (placeFromRepo == null || !isHomePlaceRelevant(homeCoordinate, currentCoordinate)) {
                        result = new ResultData<>(ResultCode.ERROR_NO_PLACE_FOUND, (TSOPlace) null);
                        String errMessage = (currentLocationResult != null ? currentLocationResult.getMessage() : "ResultData is null");
                        logger.i(TAG, "failed to get current location from location provider " + errMessage);
                    } else {
                        result = placeResult;
                    }

                } else {
                    result = placeResult;
                }

            } else {
                // When the repository fails, the result keeps the repository's result code but
                // carries no place.
                String errMessage = (placeResult != null ? placeResult.getMessage() : "ResultData is null");
                logger.i(TAG, "failed to get home place from repository " + errMessage);
                result = new ResultData<>(placeResult.getResultCode(), (TSOPlace) null);
            }

        }

        return result;
    }

    /*
        check if the home place from repository is near current location.
         if current location is not available - return true
     */
    private boolean isHomePlaceRelevant(TSOCoordinate homeCoordinate, TSOCoordinate currentLocation) {
        // 450 * 1000 = 450,000 m, that is 450 km; the comparison is strict, so exactly 450 km
        // counts as not relevant.
        final double MAX_DISTANCE = 450 * 1000;//meters
        return ((homeCoordinate != null) && (currentLocation == null || TSOCoordinateUtils.getHaversineDistanceInMeters(homeCoordinate, currentLocation) < MAX_DISTANCE));
    }

    private String buildDayIdentifierFromTimeRef(long timeRef, DayPart dayPart){
        // The key is start-of-day millis, an underscore and the part name; for example, a
        // startOfDayTime of 86400000 gives 86400000_END, which is also the id that buildDbObject
        // looks records up by.
        return Long.toString(timeUtil.startOfDayTime(timeRef)) + "_" + dayPart.name();
    }


    @Override
    public ResultData<TSOPlace> getHomeBaseForDayStart(long timeRef) {
        return getHomeBaseForDay(timeRef, DayPart.START);
    }

    @Override
    public ResultData<TSOPlace> getHomeBaseForDayEnd(long timeRef) {
        return getHomeBaseForDay(timeRef, DayPart.END);
    }

    @Override
    public Result setHomeBaseForDays(HomeBaseDays homeBaseDays, TSOPlace home) {
        // Starts as GENERAL_ERROR and becomes SUCCESS only when the response's RetCode is SUCCESS;
        // a null future, query result or response keeps the error.
        Result result = new Result(ResultCode.GENERAL_ERROR);
        // homeBaseDays must be a HomeBaseDaysImpl; any other subtype makes this cast throw an
        // uncaught ClassCastException.
        HomeBaseDaysImpl homeBaseDaysImpl = (HomeBaseDaysImpl)homeBaseDays;
        List<DBObjectWithOperation<HomeBaseRecord>> dbObjectWithOperations = new ArrayList<>();
        // Cache changes are gathered apart from the write and applied only after it succeeds, so a
        // failed write leaves the cache matching storage.
        Map<String, TSOPlace> updatesMap = new HashMap<>();

        try {
            // Each time yields one record operation and one map entry pointing at the same home;
            // two times on the same day share a key, so updatesMap keeps only one entry for them.
            for (Long time : homeBaseDaysImpl.startOfDays) {
                String dayIdentifier = buildDayIdentifierFromTimeRef(time, DayPart.START);
                dbObjectWithOperations.add(buildDbObject(dayIdentifier, home, DayPart.START));
                updatesMap.put(dayIdentifier, home);
            }

            for (Long time : homeBaseDaysImpl.endOfDays) {
                String dayIdentifier = buildDayIdentifierFromTimeRef(time, DayPart.END);
                dbObjectWithOperations.add(buildDbObject(dayIdentifier, home, DayPart.END));
                updatesMap.put(dayIdentifier, home);
            }


            // All records go in one multiTransaction, and future.get() blocks until the DAO
            // finishes.
            Future<QueryResult<DBResponse>> future = dao.multiTransaction(dbObjectWithOperations);
            if (future != null) {
                QueryResult<DBResponse> queryResult = future.get();
                if (queryResult != null) {
                    DBResponse response = queryResult.getResult();
                    result = (response != null && response.getRetCode() == RetCode.SUCCESS) ? Result.SUCCESS : result;
                }
            } else {
                logger.e(TAG, "dao operation returned null");
            }
        }catch (TSODBException | InterruptedException | ExecutionException e){
            logger.e(TAG, "failed to set home base ", e);
            result = new Result(ResultCode.GENERAL_EXCEPTION_WAS_THROWN);
        }
        if(result.isSuccess()){
            // The message carries the caller's HomeBaseDaysImpl, not the day keys derived from it.
            dayIdToHome.putAll(updatesMap);
            MessageImpl msg = new MessageImpl(InnerMessageType.HOME_BASE_CHANGED, new HomeBaseChangeMessage(homeBaseDaysImpl));
            internalMessageEngine.addMessage(msg);
        }

        return result;
    }

    private DBObjectWithOperation<HomeBaseRecord> buildDbObject(String key, TSOPlace home, DayPart dayPart) throws TSODBException {
        HomeBaseRecord homeBaseRecord = new HomeBaseRecord(key, home, dayPart);
        // Uses CREATE when no record with this key exists yet and UPDATE otherwise; the lookup can
        // throw TSODBException, which aborts the whole batch.
        return (dao.getObjectById(null,key) == null) ? new DBObjectWithOperation<>(homeBaseRecord, DBOperation.CREATE)
                : new DBObjectWithOperation<>(homeBaseRecord, DBOperation.UPDATE);
    }
}
