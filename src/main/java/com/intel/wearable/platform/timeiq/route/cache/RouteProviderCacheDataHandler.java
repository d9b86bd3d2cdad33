/*
 * Keeps five in-memory caches of route results, one each for walking, car ETA, car TTL, public
 * transport ETA and public transport TTL, and mirrors every add, update and removal to a DAO. The
 * constructor reloads persisted entries, sorts each group by last usage time and installs them, so
 * the head of every list is the least recently used entry. addRouteToCache appends to the tail and
 * evicts expired entries, then the head, once a list passes its size limit. getRouteFromCache
 * scans a list from the tail, drops expired entries on the way, returns the first entry that
 * matches by time and distance, and moves it to the tail.
 */
package com.intel.wearable.platform.timeiq.route.cache;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.externallibs.ITimeUtil_ISO8601;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.routeprovider.request.ETARequest;
import com.intel.wearable.platform.timeiq.routeprovider.request.TTLRequest;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RouteProviderCacheDataHandler {

    private static final String TAG = "RouteCacheDataObjects";

    /**
     * Preference keys read once in the constructor to size the walk, car ETA and car TTL lists;
     * the public transport lists have no keys of their own and reuse the car limits.
     */
    private static final String WALK_DATA_MAX_SIZE = "RouteProviderCache.INT_WALK_DATA_MAX_SIZE";
    private static final String DRIVE_ETA_DATA_MAX_SIZE = "RouteProviderCache.INT_DRIVE_ETA_DATA_MAX_SIZE";
    private static final String DRIVE_TTL_DATA_MAX_SIZE = "RouteProviderCache.INT_DRIVE_TTL_DATA_MAX_SIZE";

    /**
     * How many head entries are evicted when a list is still over its limit after expired entries
     * are removed; one is enough because each add grows a list by exactly one.
     */
    private static final int NUMBER_OF_ITEMS_TO_REMOVE_WHEN_MAXED = 1;

    /**
     * Each list has its own lock object, so work on one mode never blocks another; every read or
     * change of a list must hold the lock paired with it.
     */
    private static final Object walkLock = new Object();
    /**
     * Ordered by recency: head is the least recently used entry, tail the newest or most recently
     * hit, which is what eviction by removeFirst and the tail-first lookup depend on.
     */
    protected LinkedList<RouteCacheData> walkData = new LinkedList<>();
    private static final Object driveEtaLock = new Object();
    protected LinkedList<RouteCacheData> driveEtaData = new LinkedList<>();
    private static final Object driveTtlLock = new Object();
    protected LinkedList<RouteCacheData> driveTtlData = new LinkedList<>();
    private static final Object ptEtaLock = new Object();
    protected LinkedList<RouteCacheData> ptEtaData = new LinkedList<>();
    private static final Object ptTtlLock = new Object();
    protected LinkedList<RouteCacheData> ptTtlData = new LinkedList<>();

    private final int INT_WALK_DATA_MAX_SIZE;
    private final int INT_DRIVE_ETA_DATA_MAX_SIZE;
    private final int INT_DRIVE_TTL_DATA_MAX_SIZE;
    private final int INT_PT_ETA_DATA_MAX_SIZE;
    private final int INT_PT_TTL_DATA_MAX_SIZE;

    protected final ITimeUtil_ISO8601 timeUtil_ISO8601;
    private final ITSOTimeUtil tsoTimeUtil;

    private final IGenericDaoImpl<RouteCacheData> routeCacheDataDao;

    RouteProviderCacheDataHandler() {
        this(ClassFactory.getInstance());
    }

    RouteProviderCacheDataHandler(ClassFactory classFactory) {
        this(classFactory.resolve(ITimeUtil_ISO8601.class), classFactory.resolve(ITSOTimeUtil.class),
                classFactory.resolve(ISdkDefaultPrefs.class));
    }

    /**
     * Limits are fixed here for the lifetime of the handler, then the persisted cache is loaded; a
     * DB failure is logged and leaves all five lists empty rather than failing construction.
     */
    RouteProviderCacheDataHandler(ITimeUtil_ISO8601 iTimeUtil_ISO8601, ITSOTimeUtil iTsoTimeUtil, ISdkDefaultPrefs iSdkDefaultPrefs) {
        this.INT_WALK_DATA_MAX_SIZE = iSdkDefaultPrefs.getInt(WALK_DATA_MAX_SIZE);
        this.INT_DRIVE_ETA_DATA_MAX_SIZE = iSdkDefaultPrefs.getInt(DRIVE_ETA_DATA_MAX_SIZE);
        this.INT_DRIVE_TTL_DATA_MAX_SIZE = iSdkDefaultPrefs.getInt(DRIVE_TTL_DATA_MAX_SIZE);
        this.INT_PT_ETA_DATA_MAX_SIZE = INT_DRIVE_ETA_DATA_MAX_SIZE;
        this.INT_PT_TTL_DATA_MAX_SIZE = INT_DRIVE_TTL_DATA_MAX_SIZE;
        this.timeUtil_ISO8601 = iTimeUtil_ISO8601;
        this.tsoTimeUtil = iTsoTimeUtil;
        this.routeCacheDataDao = DaoFactory.getDaoBySourceType(RouteCacheData.class);
        try {
            // A null user id reads every stored row regardless of user, matching the null used by
            // cleanCachePersistency.
            List<RouteCacheData> allObjects = new ArrayList<RouteCacheData>(this.routeCacheDataDao.getAllObjectsByUserId(null));
            TSOLogger.get().d(TAG, "Initializing Route Cache from persistency ");
            if (allObjects != null) {
                List<RouteCacheData> walk = new LinkedList<>();
                List<RouteCacheData> driveEta = new LinkedList<>();
                List<RouteCacheData> driveTtl = new LinkedList<>();
                List<RouteCacheData> ptEta = new LinkedList<>();
                List<RouteCacheData> ptTtl = new LinkedList<>();
                for (RouteCacheData routeCacheData : allObjects) {
                    RouteCacheType routeCacheType = routeCacheData.getRouteCacheType();
                    // Rows with a null cache type are skipped and never reach a list, though they
                    // stay in the DAO until cleanCachePersistency runs.
                    if (routeCacheType != null) {
                        switch (routeCacheType) {
                            case WALK: {
                                walk.add(routeCacheData);
                                break;
                            }
                            case CAR_ETA: {
                                driveEta.add(routeCacheData);
                                break;
                            }
                            case CAR_TTL: {
                                driveTtl.add(routeCacheData);
                                break;
                            }
                            case PT_TTL: {
                                ptTtl.add(routeCacheData);
                                break;
                            }
                            case PT_ETA: {
                                ptEta.add(routeCacheData);
                                break;
                            }
                        }
                    }
                }
                sortListsAndInitCache(walk, driveEta, driveTtl, ptEta, ptTtl);
            }
        } catch (TSODBException e) {
            TSOLogger.get().e(TAG, "Exception in initializing Route Cache from persistency: " + e.getMessage(), e);
        }
    }


    /**
     * Sorting ascending by last usage time rebuilds the head-is-oldest order that eviction
     * assumes, since the DAO does not promise any order. Each list is replaced with a new
     * LinkedList while holding its own lock, so a concurrent reader sees either the old list or
     * the full new one.
     */
    private void sortListsAndInitCache(List<RouteCacheData> walk, List<RouteCacheData> driveEta, List<RouteCacheData> driveTtl, List<RouteCacheData> ptEta, List<RouteCacheData> ptTtl) {
        Collections.sort(walk, ROUTE_DATA_CACHE_COMPARATOR);
        Collections.sort(driveEta, ROUTE_DATA_CACHE_COMPARATOR);
        Collections.sort(driveTtl, ROUTE_DATA_CACHE_COMPARATOR);
        Collections.sort(ptEta, ROUTE_DATA_CACHE_COMPARATOR);
        Collections.sort(ptTtl, ROUTE_DATA_CACHE_COMPARATOR);
        synchronized (driveTtlLock) {
            driveTtlData = new LinkedList<>(driveTtl);
        }
        synchronized (driveEtaLock) {
            driveEtaData = new LinkedList<>(driveEta);
        }
        synchronized (ptTtlLock) {
            ptTtlData = new LinkedList<>(ptTtl);
        }
        synchronized (ptEtaLock) {
            ptEtaData = new LinkedList<>(ptEta);
        }
        synchronized (walkLock) {
            walkData = new LinkedList<>(walk);
        }
    }

    /**
     * The entry is appended at the tail under the lock for its type, trimmed if needed, then
     * written to the DAO. The return value reports only the DAO write; the in-memory add has
     * already happened even when it returns false. Example: car ETA limit 3 with three live
     * entries, adding a fourth gives size 4, so the head entry is evicted.
     */
    public boolean addRouteToCache(RouteCacheData routeCacheData) {
        TSOLogger.get().d(TAG, "adding Route To Cache: " + routeCacheData);
        RouteCacheType routeCacheType = routeCacheData.getRouteCacheType();
        switch (routeCacheType) {
            case WALK: {
                synchronized (walkLock) {
                    walkData.add(routeCacheData);
                    cleanIfNeeded(walkData, INT_WALK_DATA_MAX_SIZE);
                }
                break;
            }
            case CAR_ETA: {
                synchronized (driveEtaLock) {
                    driveEtaData.add(routeCacheData);
                    cleanIfNeeded(driveEtaData, INT_DRIVE_ETA_DATA_MAX_SIZE);
                }
                break;
            }
            case CAR_TTL: {
                synchronized (driveTtlLock) {
                    driveTtlData.add(routeCacheData);
                    cleanIfNeeded(driveTtlData, INT_DRIVE_TTL_DATA_MAX_SIZE);
                }
                break;
            }
            case PT_TTL: {
                synchronized (ptTtlLock) {
                    ptTtlData.add(routeCacheData);
                    cleanIfNeeded(ptTtlData, INT_PT_TTL_DATA_MAX_SIZE);
                }
                break;
            }
            case PT_ETA: {
                synchronized (ptEtaLock) {
                    ptEtaData.add(routeCacheData);
                    cleanIfNeeded(ptEtaData, INT_PT_ETA_DATA_MAX_SIZE);
                }
                break;
            }
        }
        return addRouteToCachePersistency(routeCacheData);
    }

    /**
     * Locking on the DAO instance serialises all DB writes from this handler. Any exception is
     * logged and turned into false, so callers never see a DB error.
     */
    public boolean addRouteToCachePersistency(RouteCacheData routeCacheData) {
        boolean result = false;
        try {
            synchronized (routeCacheDataDao) {
                routeCacheDataDao.addObject(routeCacheData);
                result = true;
                TSOLogger.get().d(TAG, "addRouteToCachePersistency(): "+routeCacheData+" result: "+result);
            }
        } catch (Exception e) {
            TSOLogger.get().e(TAG, "Failed addRouteToCachePersistency(): "+routeCacheData+" error: "+e.getMessage(), e);
        }
        return result;
    }

    /**
     * Must be called with the list's lock held, as addRouteToCache does. The type is read from the
     * head only for log messages.
     */
    private void cleanIfNeeded(LinkedList<RouteCacheData> routeCacheArray, int limitSize) {
        if (routeCacheArray.size() > limitSize) {
            RouteCacheType routeCacheType = null;
            if (routeCacheArray != null && !routeCacheArray.isEmpty() && routeCacheArray.get(0) != null){
                routeCacheType = routeCacheArray.get(0).getRouteCacheType();
            }
            //Remove expired routes first if exists
            for (Iterator<RouteCacheData> iterator = routeCacheArray.iterator(); iterator.hasNext();) {
                RouteCacheData routeCacheData = iterator.next();
                if (isExpired(routeCacheData)){
                    iterator.remove();
                    removeRouteFromCachePersistency(routeCacheData);
                    TSOLogger.get().d(TAG, "Cache "+routeCacheType+" reached max size. Clean expired route from cache: "+routeCacheData);
                }
            }

            //in case that there are no expired routes to delete - remove the oldest one
            if (routeCacheArray.size() > limitSize) {
                for (int i = 0; i < NUMBER_OF_ITEMS_TO_REMOVE_WHEN_MAXED; i++) {
                    RouteCacheData routeCacheData = routeCacheArray.removeFirst();
                    removeRouteFromCachePersistency(routeCacheData);
                    TSOLogger.get().d(TAG, "Cache "+routeCacheType+" reached max size. Clean oldest route from cache: "+routeCacheData);
                }
            }
        }
    }

    /**
     * A missing expiration time counts as expired. An entry whose expiration equals the current
     * millisecond is still live, since the test is strictly less than.
     */
    private boolean isExpired(RouteCacheData routeCacheData) {
        Long expirationTime = routeCacheData.getExpirationTime();
        return expirationTime == null || expirationTime < tsoTimeUtil.getCurrentTimeMillis();
    }

    /**
     * Same pattern as the add: DAO access serialised on the DAO, failures logged and reported as
     * false. Used to persist a new last usage time or a changed result code.
     */
    protected boolean updateRouteInCachePersistency(RouteCacheData routeCacheData) {
        boolean result = false;
        try {
            synchronized (routeCacheDataDao) {
                routeCacheDataDao.updateObject(routeCacheData);
                result = true;
                TSOLogger.get().d(TAG, "updateRouteInCachePersistency(): "+routeCacheData+" result: "+result);
            }
        } catch (Exception e) {
            TSOLogger.get().e(TAG, "Failed updateRouteInCachePersistency(): "+routeCacheData+" error: "+e.getMessage(), e);
        }
        return result;

    }

    /**
     * Called for every in-memory removal, whether from expiry or eviction, so the DAO does not
     * keep entries the lists have dropped; a failed delete only logs.
     */
    public boolean removeRouteFromCachePersistency(RouteCacheData routeCacheData) {
        boolean result = false;
        try {
            synchronized (routeCacheDataDao) {
                routeCacheDataDao.deleteObject(routeCacheData);
                result = true;
                TSOLogger.get().d(TAG, "removeRouteFromCachePersistency(): "+routeCacheData+" result: "+result);
            }
        } catch (Exception e) {
            TSOLogger.get().e(TAG, "Failed removeRouteFromCachePersistency(): " + routeCacheData + " error: " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Each list is cleared under its own lock one after another, so another thread may briefly see
     * some lists cleared and others not before the DAO rows are deleted.
     */
    public void cleanCache() {

        TSOLogger.get().d(TAG, "Cleaning all Route Data Cache.");

        synchronized (walkLock) {
            walkData.clear();
        }
        synchronized (driveEtaLock) {
            driveEtaData.clear();
        }
        synchronized (driveTtlLock) {
            driveTtlData.clear();
        }
        synchronized (ptEtaLock) {
            ptEtaData.clear();
        }
        synchronized (ptTtlLock) {
            ptTtlData.clear();
        }

        cleanCachePersistency();
    }

    public void cleanCachePersistency() {
        try {
            synchronized (routeCacheDataDao) {
                routeCacheDataDao.deleteAllObjectsByUserId(null);
                TSOLogger.get().d(TAG, "cleanCachePersistency()");
            }
        } catch (Exception e) {
            TSOLogger.get().e(TAG, "Failed cleanCachePersistency(): "+e.getMessage(), e);
        }
    }

    /**
     * Picks the list by mode and, for car and public transport, by isTTL; walking has one list and
     * ignores isTTL. A null or unhandled mode returns null, as does a miss, so callers must treat
     * null and a failed result alike.
     */
    protected ResultData<RouteInfo> getRouteFromCache(TSOCoordinate origin, TSOCoordinate destination, String time, MotType motType, boolean isTTL, float originRadius, float destinationRadius, long timeFrame) {
        ResultData<RouteInfo> result = null;
        if (motType != null) {
            switch (motType) {
                case WALK: {
                    result = getRouteFromCache(walkData, walkLock, origin, destination, time, originRadius, destinationRadius, timeFrame);
                    break;
                }
                case CAR: {
                    if (isTTL) {
                        result = getRouteFromCache(driveTtlData, driveTtlLock, origin, destination, time, originRadius, destinationRadius, timeFrame);
                    } else {
                        result = getRouteFromCache(driveEtaData, driveEtaLock, origin, destination, time, originRadius, destinationRadius, timeFrame);
                    }
                    break;
                }
                case PUBLIC_TRANSPORT: {
                    if (isTTL) {
                        result = getRouteFromCache(ptTtlData, ptTtlLock, origin, destination, time, originRadius, destinationRadius, timeFrame);
                    } else {
                        result = getRouteFromCache(ptEtaData, ptEtaLock, origin, destination, time, originRadius, destinationRadius, timeFrame);
                    }
                    break;
                }
            }
        }
        if (result != null && result.isSuccess()) {
            TSOLogger.get().d(TAG, "Found route in cache getRouteFromCache()= "+result.getData());
        } else {
            TSOLogger.get().d(TAG, "getRouteFromCache() returned null or not succeeded ");
        }
        return result;
    }


    /**
     * The requested time is parsed once before scanning; a ParseException is logged and yields
     * null. Scanning with descendingIterator starts at the tail, so the most recently used
     * matching entry wins, and expired entries met along the way are removed from the list and the
     * DAO.
     */
    private ResultData<RouteInfo> getRouteFromCache(LinkedList<RouteCacheData> routeCacheArray, Object lock, TSOCoordinate origin, TSOCoordinate destination, String time, float originRadius, float destinationRadius, long timeFrame) {
        ResultData<RouteInfo> result = null;
        synchronized (lock) {
            try {
                RouteCacheData routeCacheData = null;
                if (routeCacheArray != null && !routeCacheArray.isEmpty()) {
                    long currentTimeFromISO = timeUtil_ISO8601.getMillisFromIso(time);
                    for (Iterator<RouteCacheData> iterator = routeCacheArray.descendingIterator(); iterator.hasNext();) {
                        RouteCacheData routeData = iterator.next();
                        if (isExpired(routeData)){
                            iterator.remove();
                            removeRouteFromCachePersistency(routeData);
                            TSOLogger.get().d(TAG, "Clean expired route from cache: "+routeData);
                            continue;
                        }
                        if (isRouteDataMatch(routeData, origin, destination, currentTimeFromISO, originRadius, destinationRadius,
                                timeFrame)) {
                            routeCacheData = routeData;
                            break;
                        }
                    }
                }
                // The result code is adjusted before the response is read, so a stale cannot-reach
                // answer goes back already marked overdue.
                if (routeCacheData != null) {
                    changeResultCodeIfNeeded(routeCacheData);
                    result = routeCacheData.getResponse();
                    //handle last usage time by changing order in cache data
                    routeCacheData.setLastUsageTime(tsoTimeUtil.getCurrentTimeMillis());
                    // Removing and re-adding moves the hit to the tail, making it the last
                    // candidate for eviction; the new last usage time is then persisted so the
                    // order survives a reload.
                    routeCacheArray.remove(routeCacheData);
                    routeCacheArray.add(routeCacheData);
                    updateRouteInCachePersistency(routeCacheData);
                    TSOLogger.get().d(TAG, "Updated route last usage time in cache: "+routeCacheData);
                }
            } catch (ParseException e) {
                TSOLogger.get().e(TAG, "Exception in getRouteFromCache(): " + e.getMessage(), e);
            }
        }
        return result;
    }

    /**
     * A match needs all three: requested time within timeFrame of the entry's stored time, and
     * both endpoints within their radii in meters. The request is cast to TTLRequest or ETARequest
     * according to isTtl; any exception, including a failed cast, is logged and counts as no
     * match. Example: requested 10:00:00, cached 10:04:00, difference 240000 ms with timeFrame
     * 300000 matches.
     */
    private boolean isRouteDataMatch(RouteCacheData cacheData, TSOCoordinate origin, TSOCoordinate destination, long time, float originRadius, float destinationRadius, long timeFrame) {
        boolean result = false;
        try {
            TSOCoordinate routeOrigin;
            TSOCoordinate routeDestination;
            long routeTime;
            if (cacheData.isTtl()) {
                TTLRequest dataRequest = (TTLRequest) cacheData.getRequest();
                routeTime = cacheData.getTime();
                routeOrigin = dataRequest.getOrigin();
                routeDestination = dataRequest.getDestination();
            } else {
                ETARequest dataRequest = (ETARequest) cacheData.getRequest();
                routeTime = cacheData.getTime();
                routeOrigin = dataRequest.getOrigin();
                routeDestination = dataRequest.getDestination();
            }
            result = (timesAreCloseEnough(time, routeTime, timeFrame) && locationsAreCloseEnough(origin, routeOrigin, originRadius) && locationsAreCloseEnough(destination, routeDestination, destinationRadius));
        } catch (Exception e) {
            TSOLogger.get().e(TAG, "Exception in isRouteDataMatch(). ", e);
        }
        return result;
    }


    /**
     * The two points are compared by haversine distance; a null distance is never close, and a
     * distance equal to the radius still matches.
     */
    private boolean locationsAreCloseEnough(TSOCoordinate origin, TSOCoordinate destination, float acceptableRadius) {
        Double haversineDistance = TSOCoordinateUtils.getHaversineDistanceInMeters(origin, destination);
        return (haversineDistance != null && haversineDistance <= acceptableRadius);
    }

    /**
     * Inclusive on both sides: a gap exactly equal to timeFrame matches.
     */
    private boolean timesAreCloseEnough(long time1, long time2, long timeFrame) {
        return (Math.abs(time1 - time2) <= timeFrame);
    }


    /**
     * Applies only to TTL entries whose cached answer is TTL_CANNOT_REACH_DESTINATION_IN_TIME. If
     * the requested arrival time is no longer in the future, the code becomes TTL_IS_OVERDUE and
     * is persisted; an unparsable arrival time leaves the code unchanged.
     */
    private void changeResultCodeIfNeeded(RouteCacheData cacheData){
        if (cacheData.isTtl() && cacheData.getResponse().getResultCode() == ResultCode.TTL_CANNOT_REACH_DESTINATION_IN_TIME){
            String arrivalTimeMS = ((TTLRequest) cacheData.getRequest()).getArrivalTimeMS();
            try {
                long timeStampMillis = timeUtil_ISO8601.getMillisFromIso(arrivalTimeMS);
                if (!tsoTimeUtil.timeIsInTheFuture(timeStampMillis)){
                    cacheData.setResultCode(ResultCode.TTL_IS_OVERDUE);
                    TSOLogger.get().d(TAG, "changeResultCodeIfNeeded(): "+cacheData);
                    updateRouteInCachePersistency(cacheData);
                }
            } catch (ParseException e) {
                TSOLogger.get().e(TAG, "Failed changeResultCodeIfNeeded(): "+cacheData+" error: "+e.getMessage(), e);
            }
        }
    }

    /**
     * Orders by last usage time ascending, with nulls first, so sorted lists have the least
     * recently used entry at the head. Equal times compare as 0, and since Collections.sort is
     * stable they keep the order the DAO returned them in.
     */
    private static final Comparator<RouteCacheData> ROUTE_DATA_CACHE_COMPARATOR = new Comparator<RouteCacheData>() {
        @Override
        public int compare(RouteCacheData lhs, RouteCacheData rhs) {
            int result = 0;
            if (lhs != null || rhs != null){
                if (lhs == null){
                    result = -1;
                } else if (rhs == null){
                    result = 1;
                } else {
                    if (lhs.getLastUsageTime() != rhs.getLastUsageTime()) {
                        result = (lhs.getLastUsageTime() < rhs.getLastUsageTime() ? -1 : 1);
                    }
                }
            }
            return result;
        }
    };

    /**
     * Returns the live list itself, not a copy, and takes no lock, so the caller must hold the
     * matching lock before iterating or changing it.
     */
    protected LinkedList<RouteCacheData> getWalkData() {
        return walkData;
    }

    protected LinkedList<RouteCacheData> getDriveEtaData() {
        return driveEtaData;
    }

    protected LinkedList<RouteCacheData> getDriveTtlData() {
        return driveTtlData;
    }
}
