/*
 * Fetches the user's routines from the routines HTTP endpoint, caches them until the day changes,
 * and maps each routine's detected place to the user's manual places through an
 * IDisambiguationLogic. It then merges near-duplicate routines into one aggregated routine per
 * group. When the mock-routines preference is set, a fixed list of sample routines is built
 * instead, backed by a sample place that is added to the place repository once. The same class
 * also asks the places-graph endpoints for likely next places, building the request from the
 * current visits and the next different place in today's timeline. Every HTTP call goes through
 * one helper that turns a failed result into null.
 */
package com.intel.wearable.platform.timeiq.routines;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.places.TSOPlaceBuilder;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.timeline.IStay;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.engine.IPlacesEngine;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GeoUtil;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitedPlace;
import com.intel.wearable.platform.timeiq.placesgraph.protocol.NextPlaceDescription;
import com.intel.wearable.platform.timeiq.placesgraph.protocol.PlacesGraphRequest;
import com.intel.wearable.platform.timeiq.placesgraph.protocol.PlacesGraphResponse;
import com.intel.wearable.platform.timeiq.routines.protocol.ClusteringUnitType;
import com.intel.wearable.platform.timeiq.routines.protocol.ConfidenceLevel;
import com.intel.wearable.platform.timeiq.routines.protocol.Frequency;
import com.intel.wearable.platform.timeiq.routines.protocol.Histogram;
import com.intel.wearable.platform.timeiq.routines.protocol.RoutineDescriptionTLC;
import com.intel.wearable.platform.timeiq.routines.protocol.RoutinesRequest;
import com.intel.wearable.platform.timeiq.routines.protocol.RoutinesResponseTLC;
import com.intel.wearable.platform.timeiq.routines.protocol.TimeCluster;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class RoutinesModule implements IRoutinesModule {
    private static final String TAG = RoutinesModule.class.getSimpleName();

    private final IHttpProvider httpProvider;
    private final String userId;
    private final ITSOTimeUtil timeUtil;
    private final ISdkDefaultPrefs sdkDefaultPrefs;
    /**
     * Set lazily by getFakeRoutines the first time the repository accepts the sample place, or
     * from outside through the setter. While it is non-null, no further sample place is added.
     */
    private PlaceID fakeRoutinePlaceId;
    private final IGenericDaoImpl<ManualPlace> manualPlaceDao;
    private final IGenericDaoImpl<DetectedPlace> detectedPlaceDao;
    private final IPlaceRepo placeRepo;
    private final ITSOLogger logger;

    /**
     * Counter behind the routines request id. It is pre-incremented, so the first request carries
     * "1".
     */
    private int requestId;
    /**
     * Time of the last server fetch. The cache counts as valid only while timeUtil reports this
     * stamp as today.
     */
    private long cacheTimeStamp;
    /**
     * Raw server routines, before place mapping and merging. A failed or empty response is stored
     * as an empty list, which is still non-null and so counts as a valid cache for the rest of the
     * day.
     */
    private List<RoutineDescriptionTLC> cache;

    /**
     * Resolves every collaborator from the process-wide ClassFactory instance.
     */
    public RoutinesModule(){
        this(ClassFactory.getInstance());
    }

    /**
     * The two place DAOs come from DaoFactory by entity class; the other collaborators come from
     * the given factory.
     */
    public RoutinesModule(ClassFactory classFactory) {
        this(classFactory.resolve(IAuthorizationManager.class), classFactory.resolve(IHttpProvider.class),
                classFactory.resolve(ITSOTimeUtil.class),
                DaoFactory.getDaoBySourceType(ManualPlace.class),
                DaoFactory.getDaoBySourceType(DetectedPlace.class),
                classFactory.resolve(ITSOLogger.class),
                classFactory.resolve(ISdkDefaultPrefs.class),
                classFactory.resolve(IPlaceRepo.class)

        );
    }

    /**
     * Reads the user identifier once, at construction, so every later request from this instance
     * uses that id.
     */
    public RoutinesModule(IAuthorizationManager authorizationManager, IHttpProvider httpProvider,
                          ITSOTimeUtil timeUtil, IGenericDaoImpl<ManualPlace> manualPlaceDao,
                          IGenericDaoImpl<DetectedPlace> detectedPlaceDao,
                          ITSOLogger logger, ISdkDefaultPrefs sdkDefaultPrefs, IPlaceRepo placeRepo) {
        this(authorizationManager.getUserInfo().getIdentifier(), httpProvider, timeUtil, manualPlaceDao,
                detectedPlaceDao,logger,sdkDefaultPrefs,placeRepo);
    }

    public RoutinesModule(String userId, IHttpProvider httpProvider,ITSOTimeUtil timeUtil,
                             IGenericDaoImpl<ManualPlace> manualPlaceDao,
                             IGenericDaoImpl<DetectedPlace> detectedPlaceDao,
                             ITSOLogger logger, ISdkDefaultPrefs sdkDefaultPrefs, IPlaceRepo placeRepo){
        this.userId = userId;
        // Zero here makes the first routines request id "1", because handleRoutinesRequest
        // increments before use.
        this.requestId = 0;
        this.httpProvider = httpProvider;
        this.timeUtil = timeUtil;
        this.manualPlaceDao = manualPlaceDao;
        this.detectedPlaceDao = detectedPlaceDao;
        this.logger = logger;
        this.sdkDefaultPrefs = sdkDefaultPrefs;
        this.placeRepo = placeRepo;
    }

    /**
     * Returns the mapped, de-duplicated routines; a null logic is replaced by
     * NO_DISAMBIGUATION_FILTERING, so later steps always get a non-null logic. With the mock
     * preference on, the sample routines are returned and the cache, mapping and merging are
     * skipped.
     */
    @Override
    public List<RoutineDescriptionTLC> getUserRoutines(IDisambiguationLogic dl) {
        if (dl == null) {
            dl = NO_DISAMBIGUATION_FILTERING;
        }
        if (sdkDefaultPrefs.getBoolean("TimelinePrefs.ENABLE_MOCK_ROUTINES")) {
            return getFakeRoutines();
        }
        List<RoutineDescriptionTLC> result;
        // At most one server fetch per day: the cache is refilled only when it is null or its
        // stamp is not today.
        if(!isCacheValid()) {
            RoutinesResponseTLC rr = this.handleRoutinesRequest(null);
            // Arrays.asList wraps the response array directly, and the mapping step later writes
            // mapped place IDs onto these same routine objects.
            cache = (rr != null ? Arrays.asList(rr.getRoutineDescriptions()) : (List<RoutineDescriptionTLC>) Collections.EMPTY_LIST);
            cacheTimeStamp = timeUtil.getCurrentTimeMillis();
        }
        // Mapping runs first because it drops routines whose place cannot be resolved. Merging
        // then only sees routines that will be returned.
        result = filterDuplicates(mapPlaceIDs(cache, dl),dl);
        // Never returns null; callers always get a list, possibly empty.
        return result == null ? (List<RoutineDescriptionTLC>) Collections.EMPTY_LIST : result;
    }

    /**
     * Replaces every merged group with its aggregated routine. Ungrouped routines keep their
     * order, and aggregated ones are appended after them in the set's iteration order. With no
     * groups, the input list itself is returned uncopied.
     */
    private List<RoutineDescriptionTLC> filterDuplicates(List<RoutineDescriptionTLC> toFilter, IDisambiguationLogic dl) {
        List<RoutineDescriptionTLC> result = toFilter;
        Collection<RoutinesGroup> groups = calcRoutineGroups(toFilter, dl);
        if (!(groups == null || groups.isEmpty())) {
            // Copied because the input may be a fixed-size Arrays.asList view or the shared empty
            // list, neither of which supports removal.
            result = new ArrayList<>(toFilter);
            for (RoutinesGroup g : groups) {
                if (g.group != null) {
                    // removeAll relies on RoutineDescriptionTLC.equals to drop each member of the
                    // group.
                    result.removeAll(g.group);
                }
                result.add(g.aggregated);
            }
        }
        return result;
    }

    /**
     * Returns only groups with at least two members that the logic could aggregate. Returns null
     * for null or empty input, and may return an empty collection when nothing merged.
     */
    private Collection<RoutinesGroup> calcRoutineGroups(List<RoutineDescriptionTLC> toFilter, IDisambiguationLogic dl) {
        Collection<RoutinesGroup> result = null;
        if (!(toFilter == null || toFilter.isEmpty())) {
            for (RoutineDescriptionTLC rd : toFilter) {
                // Each routine is folded in one at a time, so a routine that links two existing
                // groups joins them into one.
                result = merge(rd, result);
            }
            if (result != null && !result.isEmpty()) {
                Iterator<RoutinesGroup> it = result.iterator();
                while (it.hasNext()) {
                    RoutinesGroup g = it.next();
                    // Single-member groups are dropped here so that aggregate never rewrites the
                    // times of a routine that had nothing to merge with.
                    if (g.group == null || g.group.size() < 2) {
                        it.remove();
                        continue;
                    }
                    // A failed aggregation leaves aggregated null, so the group's hash is
                    // unchanged and the iterator can still remove it.
                    if (!g.aggregate(dl)) {
                        it.remove();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Adds rd to dst: as a new singleton group if no group matches, otherwise by uniting every
     * matching group and rd into one fresh group. For example, groups {A} and {B} both matching C
     * become one group {A, B, C}.
     */
    private Collection<RoutinesGroup> merge(RoutineDescriptionTLC rd, Collection<RoutinesGroup> dst) {
        if (dst == null) {
            dst = new HashSet<>();
        }
        Set<RoutinesGroup> matchingGroups = null;
        if (!dst.isEmpty()) {
            for (RoutinesGroup g : dst) {
                if (g.matches(rd)) {
                    if (matchingGroups == null) {
                        matchingGroups = new HashSet<>();
                    }
                    matchingGroups.add(g);
                }
            }
        }
        // Null means no group matched, including on the first call, when dst is still empty.
        if (matchingGroups == null) {
            dst.add(new RoutinesGroup(rd));
        } else if(!matchingGroups.isEmpty()) {
            // The matched groups are removed before the new group is built and inserted, because
            // RoutinesGroup hashing depends on its member set, which must not change while the
            // group is in the HashSet.
            dst.removeAll(matchingGroups);
            RoutinesGroup g = new RoutinesGroup();
            for (RoutinesGroup mg : matchingGroups) {
                g.group.addAll(mg.group);
            }
            g.group.add(rd);
            dst.add(g);
        }
        return dst;
    }

    /**
     * Same as passing a null logic, which falls back to NO_DISAMBIGUATION_FILTERING.
     */
    @Override
    public List<RoutineDescriptionTLC> getUserRoutines() {
        return getUserRoutines(null);
    }

    /**
     * Keeps only routines whose place is a DETECTED place the user owns and sets their mapped
     * place IDs. The mapped IDs are the manual places linked to that detected place, narrowed by
     * dl.choose, or the routine's own place id when no manual place is linked. Example: routine on
     * detected "d1", manual M1 with detected id d1 and M2 with candidate id d1, gives
     * dl.choose([M1, M2]).
     */
    private List<RoutineDescriptionTLC> mapPlaceIDs(List<RoutineDescriptionTLC> routines,IDisambiguationLogic dl) {
        if(routines == null || routines.isEmpty() ){
            return Collections.emptyList();
        }
        List<RoutineDescriptionTLC> result = null;
        try {
            // Both DAO reads happen before result is allocated, so a TSODBException from either
            // leads to the empty list.
            List<DetectedPlace> userPlaces = detectedPlaceDao.getAllObjectsByUserId(userId);
            //in case there are no places, it's useless to get the manual places
            if(userPlaces != null && !userPlaces.isEmpty()){
                Map<String, DetectedPlace> userPlacesMap = new HashMap<>(userPlaces.size());
                for(DetectedPlace place : userPlaces){
                    // Keyed by object id, which must equal the identifier inside a routine's
                    // DETECTED PlaceID for the lookup below to succeed.
                    userPlacesMap.put(place.getObjectId(),place);
                }

                List<ManualPlace> manualPlaces = manualPlaceDao.getAllObjectsByUserId(userId);

                Map<String,Collection<PlaceID>> detectedToManual = new HashMap<>(userPlaces.size());
                Collection<PlaceID> placeList;
                if(manualPlaces != null && !manualPlaces.isEmpty()) {
                    for (ManualPlace myPlace : manualPlaces) {
                        // Manual places whose source is HERE are never linked to a detected place.
                        if (myPlace == null || myPlace.getManualPlaceSource() == ManualPlaceSource.HERE){
                            continue;
                        }
                        String detectedPlaceID = myPlace.getDetectedPlaceId();
                        // The confirmed detected id wins; the candidate id is used only when no
                        // confirmed id is set.
                        if(detectedPlaceID == null){
                            detectedPlaceID = myPlace.getCandidateDetectedPlaceId();
                        }
                        // A link to a detected place the user does not have is ignored, so every
                        // key of detectedToManual is a known detected place.
                        if (detectedPlaceID != null
                                && userPlacesMap.containsKey(detectedPlaceID)) {
                            PlaceID manualID = myPlace.getPlaceID();
                            placeList = detectedToManual.get(detectedPlaceID);
                            if(placeList == null){
                                placeList = new ArrayList<>();
                                detectedToManual.put(detectedPlaceID,placeList);
                            }
                            placeList.add(manualID);
                        }
                    }
                }
                // Routines with a null place id are skipped without logging.
                result = new ArrayList<>(routines.size());
                for(RoutineDescriptionTLC rd : routines){
                    PlaceID placeIDAbstract = rd.getPlaceId();
                    if(placeIDAbstract != null) {
                        SourceDataType sdt = placeIDAbstract.getSourceDataType();
                        switch (sdt) {
                            case DETECTED:
                                String detectedPlacePlaceID = placeIDAbstract.getIdentifier();
                                DetectedPlace dp = userPlacesMap.get(detectedPlacePlaceID);
                                if (dp != null) {
                                    Collection<PlaceID> associatedPlaceIds = detectedToManual.get(detectedPlacePlaceID);
                                    // Without linked manual places, the routine maps to its own
                                    // place id, but only if the detected place has an address.
                                    // Otherwise the mapping stays null and the routine is dropped.
                                    if(dl == null || associatedPlaceIds == null){
                                        //in case there are no other associated places - translate detectedID to PlaceID
                                        if(dp.getAddress() != null) {
                                            associatedPlaceIds = Arrays.asList(placeIDAbstract);
                                        }else{
                                            logger.e(TAG, "failed to add mapped place to " + dp);
                                        }
                                    }else{
                                        // The logic may narrow or empty the candidate list; an
                                        // empty or null choice drops the routine below.
                                        associatedPlaceIds = dl.choose(associatedPlaceIds);
                                    }
                                    // Written onto the routine object itself, so the cached
                                    // routines carry the latest mapping.
                                    rd.setMappedPlaceIDs(associatedPlaceIds);
                                    if(associatedPlaceIds != null &&
                                            !associatedPlaceIds.isEmpty()) {
                                        result.add(rd);
                                    }
                                } else {
                                    logger.w(TAG, "failed to load for routine detected place " +
                                            "with id" + detectedPlacePlaceID);
                                }
                                break;
                            // Any source type other than DETECTED is logged and the routine left
                            // out.
                            default:
                                logger.e(TAG, "received a non DetectedPlace routine for sourceDataType: " + sdt);
                        }
                    }
                }
            }
        }catch (TSODBException _e) {
            // Only the message is logged; the caller still receives an empty list.
            logger.e(TAG, _e.getMessage(), _e);
        }
        return result == null ? (List<RoutineDescriptionTLC>) Collections.EMPTY_LIST : result;
    }

    /**
     * Valid means fetched at least once and fetched on the day timeUtil considers today.
     */
    private boolean isCacheValid(){
        return cache != null && timeUtil.isToday(cacheTimeStamp);
    }

    /**
     * Builds a fixed set of sample routines. If a place tagged as work exists, five weekly work
     * routines for days 1 to 5 come first, then seven weekly routines for days 1 to 7 at the
     * sample place. New routine objects are made on every call, while the sample place is added to
     * the repository only once.
     */
    private List<RoutineDescriptionTLC> getFakeRoutines(){

        List<RoutineDescriptionTLC> fakeResult= new ArrayList<>();
        // getData may be null when no work place exists; the work routines are then skipped.
        TSOPlace place = this.placeRepo.
                getPlaceBySemanticTag(SemanticTag.PLACE_SEMATIC_WORK).getData();
        int[] monday9to5Histogram =
                new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1,0,0,0,0,0,0};
        int[] monday19to00Histogram = new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1,0,0,0,0};
        int[] mondayHistogram =
                new int[]{0,0,0,0,0,0,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
        int[] tuesdayHistogram =
                new int[]{0,0,0,0,0,0,0,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
        int[] wednesdayHistogram =
                new int[]{0,0,0,0,0,0,0,0,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

        int[] thursdayHistogram =
                new int[]{0,0,0,0,0,0,0,0,0,0,0,0,1,0,0,0,0,0,0,0,0,0,0,0};
        int[] fridayHistogram =
                new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,1,0,0,0,0,0,0,0,0,0,0};
        int[] saturdayHistogram =
                new int[]{0,0,0,0,0,0,0,0,0,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
        int[] evenHistogram = new int[]{0,1,0,0,0};

        new TimeCluster(new Histogram(mondayHistogram),
                ClusteringUnitType.MINUTE_BUCKET);
        new TimeCluster(new Histogram(tuesdayHistogram),
                ClusteringUnitType.MINUTE_BUCKET);
        TimeCluster workRoutineStart = new TimeCluster(new Histogram(wednesdayHistogram),
                ClusteringUnitType.MINUTE_BUCKET);
        TimeCluster workRoutineEnd = new TimeCluster(new Histogram(monday9to5Histogram),
                ClusteringUnitType.MINUTE_BUCKET);
        TimeCluster placeRoutineEnd = new TimeCluster(new Histogram(monday9to5Histogram),
                ClusteringUnitType.MINUTE_BUCKET);

        new TimeCluster(new Histogram(thursdayHistogram),
                ClusteringUnitType.MINUTE_BUCKET);
        new TimeCluster(new Histogram(fridayHistogram),
                ClusteringUnitType.MINUTE_BUCKET);
        new TimeCluster(new Histogram(saturdayHistogram),
                ClusteringUnitType.MINUTE_BUCKET);

        new TimeCluster(new Histogram(evenHistogram), ClusteringUnitType.PART_OF_DAY);

        // Creates and stores the sample place only when no id is known yet. If the repository
        // returns no id, the field stays null and the place routines carry a null place id.
        if(fakeRoutinePlaceId == null) {
            TSOPlaceBuilder tsoPlaceBuilder = new TSOPlaceBuilder();
            TSOCoordinate center = new TSOCoordinate(32.159193, 34.804330);
            tsoPlaceBuilder.
                    setCenter(center).
                    setName("12 Sample Road, Exampleville").
                    setAddressData("12 Sample Road, Exampleville");
            TSOPlace fakePlace = tsoPlaceBuilder.build();

            ResultData<PlaceID> fakeRoutinePlaceIdResault =
                    this.placeRepo.addPlace(fakePlace);

            if(fakeRoutinePlaceIdResault.getData() != null){
                fakeRoutinePlaceId = fakeRoutinePlaceIdResault.getData();
            }
        }

        // All five work routines share the same start and end TimeCluster objects, so changing one
        // changes them all.
        if(place != null) {
            PlaceID placeId = place.getPlaceId();
            // Each routine maps only to its own place id, as mapPlaceIDs does when no manual place
            // is linked.
            RoutineDescriptionTLC workRoutine = new RoutineDescriptionTLC();
            workRoutine.setRoutineId("work-routine-1");
            workRoutine.setDay(1);
            workRoutine.setStartTimeCluster(workRoutineStart);
            workRoutine.setEndTimeCluster(workRoutineEnd);
            workRoutine.setName("work");
            workRoutine.setAddress("Demo Street, Testburg");
            workRoutine.setWork(true);
            workRoutine.setPlaceId(placeId);
            workRoutine.setMappedPlaceIDs(Arrays.asList(workRoutine.getPlaceId()));
            workRoutine.setLatLong(new TSOCoordinate(32.27235412597656, 34.87513732910156));
            workRoutine.setFrequency(Frequency.WEEKLY);
            workRoutine.setConfidence(ConfidenceLevel.CERTAIN);
            fakeResult.add(workRoutine);

            RoutineDescriptionTLC workRoutine2 = new RoutineDescriptionTLC();
            workRoutine2.setRoutineId("work-routine-2");
            workRoutine2.setDay(2);
            workRoutine2.setStartTimeCluster(workRoutineStart);
            workRoutine2.setEndTimeCluster(workRoutineEnd);
            workRoutine2.setName("work");
            workRoutine2.setAddress("Demo Street, Testburg");
            workRoutine2.setWork(true);
            workRoutine2.setPlaceId(placeId);
            workRoutine2.setMappedPlaceIDs(Arrays.asList(workRoutine2.getPlaceId()));
            workRoutine2.setLatLong(new TSOCoordinate(32.27235412597656, 34.87513732910156));
            workRoutine2.setFrequency(Frequency.WEEKLY);
            workRoutine2.setConfidence(ConfidenceLevel.CERTAIN);
            fakeResult.add(workRoutine2);

            RoutineDescriptionTLC workRoutine4 = new RoutineDescriptionTLC();
            workRoutine4.setRoutineId("work-routine-3");
            workRoutine4.setDay(3);
            workRoutine4.setStartTimeCluster(workRoutineStart);
            workRoutine4.setEndTimeCluster(workRoutineEnd);
            workRoutine4.setName("work");
            workRoutine4.setAddress("Demo Street, Testburg");
            workRoutine4.setWork(true);
            workRoutine4.setPlaceId(placeId);
            workRoutine4.setMappedPlaceIDs(Arrays.asList(workRoutine4.getPlaceId()));
            workRoutine4.setLatLong(new TSOCoordinate(32.27235412597656, 34.87513732910156));
            workRoutine4.setFrequency(Frequency.WEEKLY);
            workRoutine4.setConfidence(ConfidenceLevel.CERTAIN);
            fakeResult.add(workRoutine4);

            RoutineDescriptionTLC workRoutine6 = new RoutineDescriptionTLC();
            workRoutine6.setRoutineId("work-routine-4");
            workRoutine6.setDay(4);
            workRoutine6.setStartTimeCluster(workRoutineStart);
            workRoutine6.setEndTimeCluster(workRoutineEnd);
            workRoutine6.setName("work");
            workRoutine6.setAddress("Demo Street, Testburg");
            workRoutine6.setWork(true);
            workRoutine6.setPlaceId(placeId);
            workRoutine6.setMappedPlaceIDs(Arrays.asList(workRoutine6.getPlaceId()));
            workRoutine6.setLatLong(new TSOCoordinate(32.27235412597656, 34.87513732910156));
            workRoutine6.setFrequency(Frequency.WEEKLY);
            workRoutine6.setConfidence(ConfidenceLevel.CERTAIN);
            fakeResult.add(workRoutine6);

            RoutineDescriptionTLC workRoutine8 = new RoutineDescriptionTLC();
            workRoutine8.setRoutineId("work-routine-5");
            workRoutine8.setDay(5);
            workRoutine8.setStartTimeCluster(workRoutineStart);
            workRoutine8.setEndTimeCluster(workRoutineEnd);
            workRoutine8.setName("work");
            workRoutine8.setAddress("Demo Street, Testburg");
            workRoutine8.setWork(true);
            workRoutine8.setPlaceId(placeId);
            workRoutine8.setMappedPlaceIDs(Arrays.asList(workRoutine8.getPlaceId()));
            workRoutine8.setLatLong(new TSOCoordinate(32.27235412597656, 34.87513732910156));
            workRoutine8.setFrequency(Frequency.WEEKLY);
            workRoutine8.setConfidence(ConfidenceLevel.CERTAIN);
            fakeResult.add(workRoutine8);
        }


        // The place routines start with the same TimeCluster object that ends the work routines
        // and end with placeRoutineEnd, a separate cluster built from the same histogram array.
        RoutineDescriptionTLC fakeRoutine = new RoutineDescriptionTLC();
        fakeRoutine.setRoutineId("place-routine-1");
        fakeRoutine.setDay(1);
        fakeRoutine.setStartTimeCluster(workRoutineEnd);
        fakeRoutine.setEndTimeCluster(placeRoutineEnd);
        fakeRoutine.setName("Holmes Place");
        fakeRoutine.setAddress("Placeholder Ave 1, Mocktown");
        fakeRoutine.setPlaceId(fakeRoutinePlaceId);
        fakeRoutine.setMappedPlaceIDs(Arrays.asList(fakeRoutine.getPlaceId()));
        fakeRoutine.setLatLong(new TSOCoordinate(32.164550781250000, 34.812377929687500));
        fakeRoutine.setFrequency(Frequency.WEEKLY);
        fakeRoutine.setConfidence(ConfidenceLevel.CERTAIN);
        fakeResult.add(fakeRoutine);

        RoutineDescriptionTLC fakeRoutine2 = new RoutineDescriptionTLC();
        fakeRoutine2.setRoutineId("place-routine-2");
        fakeRoutine2.setDay(2);
        fakeRoutine2.setStartTimeCluster(workRoutineEnd);
        fakeRoutine2.setEndTimeCluster(placeRoutineEnd);
        fakeRoutine2.setName("Holmes Place");
        fakeRoutine2.setAddress("Placeholder Ave 1, Mocktown");
        fakeRoutine2.setPlaceId(fakeRoutinePlaceId);
        fakeRoutine2.setMappedPlaceIDs(Arrays.asList(fakeRoutine2.getPlaceId()));
        fakeRoutine2.setLatLong(new TSOCoordinate(32.164550781250000, 34.812377929687500));
        fakeRoutine2.setFrequency(Frequency.WEEKLY);
        fakeRoutine2.setConfidence(ConfidenceLevel.CERTAIN);
        fakeResult.add(fakeRoutine2);


        RoutineDescriptionTLC fakeRoutine4 = new RoutineDescriptionTLC();
        fakeRoutine4.setRoutineId("place-routine-3");
        fakeRoutine4.setDay(3);
        fakeRoutine4.setStartTimeCluster(workRoutineEnd);
        fakeRoutine4.setEndTimeCluster(placeRoutineEnd);
        fakeRoutine4.setName("Holmes Place");
        fakeRoutine4.setAddress("Placeholder Ave 1, Mocktown");
        fakeRoutine4.setPlaceId(fakeRoutinePlaceId);
        fakeRoutine4.setMappedPlaceIDs(Arrays.asList(fakeRoutine4.getPlaceId()));
        fakeRoutine4.setLatLong(new TSOCoordinate(32.164550781250000, 34.812377929687500));
        fakeRoutine4.setFrequency(Frequency.WEEKLY);
        fakeRoutine4.setConfidence(ConfidenceLevel.CERTAIN);
        fakeResult.add(fakeRoutine4);

        RoutineDescriptionTLC fakeRoutine6 = new RoutineDescriptionTLC();
        fakeRoutine6.setRoutineId("place-routine-4");
        fakeRoutine6.setDay(4);
        fakeRoutine6.setStartTimeCluster(workRoutineEnd);
        fakeRoutine6.setEndTimeCluster(placeRoutineEnd);
        fakeRoutine6.setName("Holmes Place");
        fakeRoutine6.setAddress("Placeholder Ave 1, Mocktown");
        fakeRoutine6.setPlaceId(fakeRoutinePlaceId);
        fakeRoutine6.setMappedPlaceIDs(Arrays.asList(fakeRoutine6.getPlaceId()));
        fakeRoutine6.setLatLong(new TSOCoordinate(32.164550781250000, 34.812377929687500));
        fakeRoutine6.setFrequency(Frequency.WEEKLY);
        fakeRoutine6.setConfidence(ConfidenceLevel.CERTAIN);
        fakeResult.add(fakeRoutine6);

        RoutineDescriptionTLC fakeRoutine8 = new RoutineDescriptionTLC();
        fakeRoutine8.setRoutineId("place-routine-5");
        fakeRoutine8.setDay(5);
        fakeRoutine8.setStartTimeCluster(workRoutineEnd);
        fakeRoutine8.setEndTimeCluster(placeRoutineEnd);
        fakeRoutine8.setName("Holmes Place");
        fakeRoutine8.setAddress("Placeholder Ave 1, Mocktown");
        fakeRoutine8.setPlaceId(fakeRoutinePlaceId);
        fakeRoutine8.setMappedPlaceIDs(Arrays.asList(fakeRoutine8.getPlaceId()));
        fakeRoutine8.setLatLong(new TSOCoordinate(32.164550781250000, 34.812377929687500));
        fakeRoutine8.setFrequency(Frequency.WEEKLY);
        fakeRoutine8.setConfidence(ConfidenceLevel.CERTAIN);
        fakeResult.add(fakeRoutine8);

        RoutineDescriptionTLC fakeRoutine10 = new RoutineDescriptionTLC();
        fakeRoutine10.setRoutineId("place-routine-6");
        fakeRoutine10.setDay(6);
        fakeRoutine10.setStartTimeCluster(workRoutineEnd);
        fakeRoutine10.setEndTimeCluster(placeRoutineEnd);
        fakeRoutine10.setName("Holmes Place");
        fakeRoutine10.setAddress("Placeholder Ave 1, Mocktown");
        fakeRoutine10.setPlaceId(fakeRoutinePlaceId);
        fakeRoutine10.setMappedPlaceIDs(Arrays.asList(fakeRoutine10.getPlaceId()));
        fakeRoutine10.setLatLong(new TSOCoordinate(32.164550781250000, 34.812377929687500));
        fakeRoutine10.setFrequency(Frequency.WEEKLY);
        fakeRoutine10.setConfidence(ConfidenceLevel.CERTAIN);
        fakeResult.add(fakeRoutine10);

        RoutineDescriptionTLC fakeRoutine12 = new RoutineDescriptionTLC();
        fakeRoutine12.setRoutineId("place-routine-7");
        fakeRoutine12.setDay(7);
        fakeRoutine12.setStartTimeCluster(workRoutineEnd);
        fakeRoutine12.setEndTimeCluster(placeRoutineEnd);
        fakeRoutine12.setName("Holmes Place");
        fakeRoutine12.setAddress("Placeholder Ave 1, Mocktown");
        fakeRoutine12.setPlaceId(fakeRoutinePlaceId);
        fakeRoutine12.setMappedPlaceIDs(Arrays.asList(fakeRoutine12.getPlaceId()));
        fakeRoutine12.setLatLong(new TSOCoordinate(32.164550781250000, 34.812377929687500));
        fakeRoutine12.setFrequency(Frequency.WEEKLY);
        fakeRoutine12.setConfidence(ConfidenceLevel.CERTAIN);
        fakeResult.add(fakeRoutine12);


        return fakeResult;
    }

    /**
     * Sends one routines request for this user and returns the response, or null when the call
     * failed or returned no routine descriptions. Callers therefore only need a null check.
     */
    private RoutinesResponseTLC handleRoutinesRequest(Map<String, String> optionalHeaders){

        RoutinesRequest routinesRequestRequest = new RoutinesRequest();
        routinesRequestRequest.setUserId(userId);
        // Pre-increment gives each request from this instance a distinct, rising id.
        routinesRequestRequest.setId(String.valueOf(++requestId));
        routinesRequestRequest.setHttpHeader(optionalHeaders);

        RoutinesResponseTLC resp = sendAndReceive(routinesRequestRequest, RoutinesResponseTLC.class,
                HttpProviderSettings.m_TSORoutinesURL);

        // An empty routine array is turned into null so getUserRoutines treats it the same as a
        // failed call.
        if (resp != null) {
            RoutineDescriptionTLC[] routines = resp.getRoutineDescriptions();
            if(routines == null || routines.length == 0) {
                resp = null;
            }
        }
        return resp;
    }

    /**
     * Uses the current time and zone, the places currently being visited, the next different place
     * in today's timeline, and the AT_PLACE graph type.
     */
    @Override
    public List<NextPlaceDescription> getNextPlaces() {
        return getNextPlaces(timeUtil.getCurrentTimeMillis(), timeUtil.getTimeZoneId(),
                getCurrentVips(), getFuturePlaceId(), PlacesGraphType.AT_PLACE);
    }

    /**
     * Returns an empty list when the call fails or the response has no next places, so callers
     * never see null.
     */
    @Override
    public List<NextPlaceDescription> getNextPlaces(long timeUTC, String timeZone,
                                                     List<PlaceID> vipsPlaceIDs, PlaceID futurePlaceID,
                                                     PlacesGraphType typePlacesGraph) {
        PlacesGraphRequest placesGraphRequest = this.getPlacesGraphRequest(timeUTC, timeZone,
                vipsPlaceIDs, futurePlaceID);
        // Only LEFT_PLACE uses the notification URL; every other graph type, including AT_PLACE,
        // uses the plain places-graph URL.
        String url = typePlacesGraph == PlacesGraphType.LEFT_PLACE ?
                HttpProviderSettings.m_TSOPlacesGraphNotificationURL : HttpProviderSettings.m_TSOPlacesGraphURL;
        PlacesGraphResponse resp = sendAndReceive(placesGraphRequest, PlacesGraphResponse.class, url);
        return (resp == null || resp.getNextPlaces() == null) ?
                Collections.<NextPlaceDescription>emptyList() : Arrays.asList(resp.getNextPlaces());
    }

    /**
     * Null until getFakeRoutines has stored a sample place or the setter was called.
     */
    @Override
    public PlaceID getFakeRoutinePlaceId() {
        return fakeRoutinePlaceId;
    }

    /**
     * A non-null value stops getFakeRoutines from adding another sample place to the repository.
     */
    @Override
    public void setFakeRoutinePlaceId(PlaceID fakeRoutinePlaceId) {
        this.fakeRoutinePlaceId = fakeRoutinePlaceId;
    }

    /**
     * Resolves the places engine from the global ClassFactory on each call and collects the place
     * id of every current visit. Returns an empty list when there are no visits.
     */
    private List<PlaceID> getCurrentVips() {
        Collection<VisitedPlace> vips = ClassFactory.getInstance()
                .resolve(IPlacesEngine.class).getCurrentVisitsInPlace();
        List<PlaceID> result = new ArrayList<>();
        if(vips != null) {
            for (VisitedPlace vip : vips) {
                result.add(vip.getPlaceId());
            }
        }
        return result;
    }


    /**
     * Returns the place of the first stay after the first one whose place differs from the first
     * stay's. Returns null with fewer than two stays, a null first stay or place, or no differing
     * stay.
     */
    private PlaceID getFuturePlaceId() {
        PlaceID result = null;
        ITimeLineManager timeLineManager = ClassFactory.getInstance().resolve(ITimeLineManager.class);
        List<IStay> stayList = timeLineManager.getTodaysTimeLine().getStays();
        //the first later stay whose place differs from the first stay's place is the future place
        if(stayList != null && stayList.size() > 1) {
            TSOPlace firstPlace = null;
            if(stayList.get(0) != null){
                firstPlace = stayList.get(0).getPlace();
            }
            if(firstPlace != null) {
                // Example: stays Home, Home, Work, Gym give Work. The scan stops at the first
                // differing stay.
                for(int i = 1; i < stayList.size(); i++) {
                    TSOPlace stayPlace = stayList.get(i).getPlace();
                    if (!firstPlace.equals(stayPlace)){
                        // A later stay with no place counts as different, so the scan stops there
                        // and returns null rather than looking further.
                        result = stayPlace == null ? null : stayPlace.getPlaceId();
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds the places-graph request; the future place is sent as its bare identifier and is left
     * unset when null.
     */
    private PlacesGraphRequest getPlacesGraphRequest(long timeUTC, String timeZone,
                                                     List<PlaceID> vipsPlaceIDs, PlaceID futurePlaceID){
        PlacesGraphRequest placesGraphRequest = new PlacesGraphRequest();
        placesGraphRequest.setUserId(this.userId);
        // A random UUID per call, unlike the counter used for routines requests.
        placesGraphRequest.setRequestId(String.valueOf(UUID.randomUUID()));
        placesGraphRequest.setTimezone(timeZone);
        placesGraphRequest.setTimestamp(timeUTC);
        placesGraphRequest.setCurrentPlaceIds(vipsPlaceIDs);
        if(futurePlaceID != null) {
            placesGraphRequest.setFuturePlaceId(futurePlaceID.getIdentifier());
        }
        return placesGraphRequest;
    }

    /**
     * Delegates to the HTTP provider and returns the data cast to the caller's expected type when
     * the call succeeded, otherwise null. The cast is unchecked, so respType must match T.
     */
    private <T> T sendAndReceive(Object dataObject, Type respType,
                                 String httpResource) {
        ResultData resultData = this.httpProvider.sendAndReceive(dataObject, respType, httpResource);
        return resultData.isSuccess() ? (T) resultData.getData() : null;
    }

    /**
     * Start and end clusters of one routine, used to compare two routines' time spans. Either
     * cluster may be null.
     */
    private static class TimeClusterRange{
        private final TimeCluster startTimeCluster, endTimeCluster;

        private TimeClusterRange(RoutineDescriptionTLC rd) {
            startTimeCluster = rd.getStartTimeCluster();
            endTimeCluster = rd.getEndTimeCluster();
        }
    }

    /**
     * A set of routines judged to be the same routine, plus the single routine that replaces them
     * after aggregate succeeds.
     */
    private static class RoutinesGroup {
        /**
         * Filled before the group is put into any HashSet, since hashCode depends on it.
         */
        private final Set<RoutineDescriptionTLC> group = new HashSet<>();
        /**
         * Null until aggregate succeeds.
         */
        private RoutineDescriptionTLC aggregated;

        public RoutinesGroup() {
        }

        public RoutinesGroup(RoutineDescriptionTLC r) {
            this();
            group.add(r);
        }

        /**
         * Equality covers both the member set and the aggregated routine, so two groups with the
         * same members but different aggregated routines are not equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o){ return true; }
            if (o == null || getClass() != o.getClass()){ return false; }

            RoutinesGroup that = (RoutinesGroup) o;

            if (aggregated != null ? !aggregated.equals(that.aggregated) : that.aggregated != null){ return false; }
            return (group != null) ? group.equals(that.group) : that.group == null;
        }

        /**
         * Changes whenever members or the aggregated routine change, so a group's hash differs
         * before and after a successful aggregate.
         */
        @Override
        public int hashCode() {
            int result = aggregated != null ? aggregated.hashCode() : 0;
            result = 31 * result + (group != null ? group.hashCode() : 0);
            return result;
        }


        /**
         * Two routines belong together when both are non-null, have the same frequency and day,
         * overlap in time within the tolerance, and lie within DISTANCE_MERGE_THRESHOLD of each
         * other by GeoUtil.calculateDistance.
         */
        public static boolean isGroup(RoutineDescriptionTLC a, RoutineDescriptionTLC b) {
            return a != null && b != null &&
                    a.getFrequency() == b.getFrequency() &&
                    a.getDay() == b.getDay() &&
                    isTimeOverlap(a, b) &&
                    GeoUtil.calculateDistance(a, b) <= DISTANCE_MERGE_THRESHOLD;
        }

        /**
         * Picks which routine supplies the outer range, then checks the other against it. A
         * missing cluster never blocks an overlap, because isBefore and isAfter return false on
         * nulls.
         */
        private static boolean isTimeOverlap(RoutineDescriptionTLC a, RoutineDescriptionTLC b) {
            TimeClusterRange fullRange;
            TimeClusterRange limitedRange;

            // Order matters only for which clusters are compared: the full range gives start and
            // end, and the other routine gives its end and start.
            if (isFullerTimeRange(a, b)) {
                fullRange = new TimeClusterRange(a);
                limitedRange = new TimeClusterRange(b);
            } else {
                limitedRange = new TimeClusterRange(a);
                fullRange = new TimeClusterRange(b);
            }
            return isOverlap(fullRange, limitedRange);
        }

        /**
         * Returns true when a should be the full range. That holds when a has both clusters, or b
         * has no more than a: a start beats none, and failing that, an end beats none. For
         * example, a with only an end and b with only a start returns false.
         */
        private static boolean isFullerTimeRange(RoutineDescriptionTLC a, RoutineDescriptionTLC b) {
            boolean result = true;

            boolean a_hasFullTime = a.getStartTimeCluster() != null && a.getEndTimeCluster() != null;
            if (!a_hasFullTime) {
                boolean b_hasFullTime = b.getStartTimeCluster() != null && b.getEndTimeCluster() != null;
                if (b_hasFullTime) {
                    result = false;
                } else if (a.getStartTimeCluster() == null) {
                    if (b.getStartTimeCluster() != null) {
                        result = false;
                    } else if (a.getEndTimeCluster() == null && b.getEndTimeCluster() != null) {
                        result = false;
                    }
                }
            } //if a has full time than 'a' is the full range
            return result;
        }

        /**
         * Overlap unless the sub-range ends more than TIME_MERGE_THRESHOLD minutes before the full
         * range starts, or starts more than that after it ends. Example: full 540 to 600, sub
         * starting 610 overlaps since 610 is not above 615, but a start of 620 does not.
         */
        private static boolean isOverlap(TimeClusterRange fullRange, TimeClusterRange subRange) {
            return !(isBefore(subRange.endTimeCluster, fullRange.startTimeCluster
                    , TIME_MERGE_THRESHOLD) ||
                    isAfter(subRange.startTimeCluster, fullRange.endTimeCluster
                            , TIME_MERGE_THRESHOLD));
        }

        /**
         * True only when both clusters and both minutes of day are present and tc's minute exceeds
         * other's plus offset; any missing value gives false.
         */
        private static boolean isAfter(TimeCluster tc, TimeCluster other, int offset) {
            boolean result = false;
            if (tc != null && other != null) {
                Integer otherMinute = other.getMinuteOfDay();
                if (otherMinute != null) {
                    Integer thisMinute = tc.getMinuteOfDay();
                    if (thisMinute != null) {
                        result = thisMinute > otherMinute + offset;
                    }
                }
            }
            return result;
        }

        /**
         * True only when both minutes are present and tc's minute is below other's minus offset;
         * any missing value gives false.
         */
        private static boolean isBefore(TimeCluster tc, TimeCluster other, int offset) {
            boolean result = false;
            if (tc != null && other != null) {
                Integer otherMinute = other.getMinuteOfDay();
                if (otherMinute != null) {
                    Integer thisMinute = tc.getMinuteOfDay();
                    if (thisMinute != null) {
                        result = thisMinute < otherMinute - offset;
                    }
                }
            }
            return result;
        }

        /**
         * A routine matches if it pairs with any one member, so a group can hold members that do
         * not pair with each other directly.
         */
        public boolean matches(RoutineDescriptionTLC rd) {
            if (rd != null && group != null && !group.isEmpty()) {
                for (RoutineDescriptionTLC r : group) {
                    if (isGroup(r, rd)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Finds the earliest start and latest end among the members, lets the logic choose one
         * routine, and writes those bounds onto it. Returns false, leaving aggregated null, when
         * the group is empty or the logic chooses nothing.
         */
        public boolean aggregate(IDisambiguationLogic dl) {
            TimeCluster s = null, e = null;
            if (group != null && !group.isEmpty()) {
                for (RoutineDescriptionTLC r : group) {
                    TimeCluster currentStart = r.getStartTimeCluster();
                    TimeCluster currentEnd = r.getEndTimeCluster();
                    if (currentStart != null) {
                        // Strict comparison with zero offset keeps the first cluster seen on ties.
                        // A chosen cluster with no minute of day is never replaced, because
                        // comparisons with it return false.
                        if (s == null || isBefore(currentStart, s, 0)) {
                            s = currentStart;
                        }
                    }
                    if (currentEnd != null) {
                        if (e == null || isAfter(currentEnd, e, 0)) {
                            e = currentEnd;
                        }
                    }
                }
                // The chosen routine's own clusters are overwritten with the merged bounds.
                aggregated = dl.chooseBestRoutineDescription(group);
                if (aggregated != null) {
                    aggregated.setStartTimeCluster(s);
                    aggregated.setEndTimeCluster(e);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Upper bound on the GeoUtil.calculateDistance value between two routines for them to be
     * merged.
     */
    private static final int DISTANCE_MERGE_THRESHOLD = 200;
    /**
     * Tolerance in minutes of day allowed between two routines' time spans for them to still count
     * as overlapping.
     */
    private static final int TIME_MERGE_THRESHOLD = 15;
}
