/*
 * Links the user's manual places to nearby detected places. runDetection loads both sets for the
 * user id fixed at construction. merge scores every manual/detected pair lying within 150 of each
 * other, and matchManualAndDetectedPlaces sorts those pairs by score and greedily accepts the
 * lowest-scoring ones. Each accepted pair becomes either the confirmed or the candidate
 * detected-place id of its manual place, depending on the detected place's unique-day count.
 * updateManualPlaceDetectedId then writes back, through the manual place DAO, only manual places
 * whose two ids changed, and those rewritten places are returned.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IVisitEntry;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceBuilder;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.ClusterStatistics;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.datatypes.place.IPlaceListener;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.IPeriodicDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.ModuleType;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GeoUtil;
import com.intel.wearable.platform.timeiq.places.utils.MathUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SemanticDetectionModule implements IPeriodicDetectionModule<ManualPlace, IVisitEntry, IPlaceListener> {
    private static final String TAG = "SEMANTIC";

    /**
     * Detected places seen on fewer unique days than this are linked only as candidates: 2 days
     * gives a candidate link, 3 days a confirmed one.
     */
    public static final int MINIMUM_UNIQUE_DAYS_TO_MERGE_DP = 3;
    /**
     * Pairs farther apart than this are never scored by merge; it also scales the distance term of
     * the score, so a distance of 75 adds 0.385 * 75 / 150 = 0.1925.
     */
    private static final double MAX_DISTANCE_BETWEEN_DETECTED_AND_MANUAL_PLACE = 150d;
    /**
     * Equals 75. A detected place already taken as a non-candidate by one manual place can still
     * be accepted for another manual place, but only within this distance.
     */
    private static final double MAX_DISTANCE_BETWEEN_USED_DETECTED_AND_MANUAL_PLACE = MAX_DISTANCE_BETWEEN_DETECTED_AND_MANUAL_PLACE / 2;
    private static final double NUM_POINTS_SIGMOID_STEEPNESS = 0.005;
    private static final double UNIQUE_DAYS_SIGMOID_STEEPNESS = 0.2;
    /**
     * Sorts by the merge score in ascending order, so the greedy pass meets the best (lowest)
     * scores first; matchDistance holds that score, not a distance.
     */
    private static final Comparator<ManualDetectedMatch> MANUAL_DETECTED_MATCH_COMPARATOR = new Comparator<ManualDetectedMatch>() {
        @Override
        public int compare(ManualDetectedMatch o1, ManualDetectedMatch o2) {
            int result;
            // sort in ascending order.
            result = Double.compare(o1.matchDistance, o2.matchDistance);
            return result;
        }
    };

    private ITSOLogger logger;
    /**
     * Fixed at construction. runDetection always uses this id, while the public overload taking a
     * userId can query any user.
     */
    private String userId;
    private List<IPlaceListener> listeners;


    private IGenericDaoImpl<DetectedPlace> detectedPlaceDao;
    private IGenericDaoImpl<ManualPlace> manualPlaceDao;

    public SemanticDetectionModule() {
        this(ClassFactory.getInstance().resolve(ITSOLogger.class), ClassFactory.getInstance().resolve(IAuthorizationManager.class),
                DaoFactory.getDaoBySourceType(DetectedPlace.class), DaoFactory.getDaoBySourceType(ManualPlace.class));
    }

    public SemanticDetectionModule(ITSOLogger logger, IAuthorizationManager authorizationManager, IGenericDaoImpl<DetectedPlace> detectedPlaceDao, IGenericDaoImpl<ManualPlace> manualPlaceDao) {
        // The identifier is read once here, so this instance keeps working for the user who was
        // signed in when it was built.
        this(logger, authorizationManager.getUserInfo().getIdentifier(), detectedPlaceDao, manualPlaceDao);
    }

    public SemanticDetectionModule(ITSOLogger logger, String userId, IGenericDaoImpl<DetectedPlace> detectedPlaceDao, IGenericDaoImpl<ManualPlace> manualPlaceDao) {
        this.logger = logger;
        this.userId = userId;
        listeners = new ArrayList<>();
        this.detectedPlaceDao = detectedPlaceDao;
        this.manualPlaceDao = manualPlaceDao;
    }

    @Override
    public void registerListener(IPlaceListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(IPlaceListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void storeModule() {
    }

    @Override
    public void restoreModule() {

    }

    @Override
    public ModuleType getModuleType() {
        return ModuleType.SemanticDetected;
    }

    @Override
    public void runDetection() {
        // DB errors are only logged, not rethrown; the finally block notifies every non-null
        // listener whether detection succeeded or not.
        try {
            runSemanticDetectionLogic(getUserId());
        } catch (TSODBException e) {
            logger.e(TAG, "exception caught while running place detection",e);
        } finally {
            // Notify listeners that detection is over.
            if (listeners != null) {
                for(IPlaceListener l : listeners){
                    if (l != null) {
                        l.onDetectionFinished();
                    }
                }
            }
        }
    }

    /**
     * Returns null without reading anything when either DAO is null; otherwise the manual places
     * that were rewritten.
     */
    public Collection<ManualPlace> runSemanticDetectionLogic(String userId) throws TSODBException{
        Collection<ManualPlace> manualPlaceToUpdate = null;
        if (manualPlaceDao != null && detectedPlaceDao != null) {
            Collection<ManualPlace> manualPlaces = manualPlaceDao.getAllObjectsByUserId(userId);
            Collection<DetectedPlace> detectedPlaces = detectedPlaceDao.getAllObjectsByUserId(userId);
            manualPlaceToUpdate = runSemanticDetectionLogic(manualPlaces, detectedPlaces);
        }
        return manualPlaceToUpdate;
    }

    public Collection<ManualPlace> runSemanticDetectionLogic(Collection<ManualPlace> manualPlaces, Collection<DetectedPlace> detectedPlaces) throws TSODBException {
        Collection<ManualPlace> manualPlaceToUpdate = null;

        {
            // Debug log of the detected place ids, or "none" when the collection is null or empty.
            final StringBuilder sb = new StringBuilder();
            sb.append("\nDPs (");
            if (detectedPlaces != null && !detectedPlaces.isEmpty()) {
                sb.append(detectedPlaces.size()).append(")=");
                for (DetectedPlace detectedPlace : detectedPlaces) {
                    sb.append("\n\t").append(detectedPlace.getObjectId());
                }
            } else {
                sb.append("none)");
            }
            logger.d(TAG, "SemanticDetectionModule called:" + sb.toString());
        }

        Collection<ManualDetectedMatch> matchedManualAndDetectedPlaces = matchManualAndDetectedPlaces(manualPlaces, detectedPlaces);

        // Separate maps for confirmed and candidate detected place ids of each manual place.
        Map<String, String> manualToDetectedPlaceId = new HashMap<>(matchedManualAndDetectedPlaces.size());
        // A manual place lands in at most one of the two maps, because the matching accepts at
        // most one pair per manual place; an unmatched manual place is in neither, so both lookups
        // return null.
        Map<String, String> manualToCandidateDetectedPlaceId = new HashMap<>(matchedManualAndDetectedPlaces.size());
        String detectedPlaceId;
        for (ManualDetectedMatch manualDetectedMatch : matchedManualAndDetectedPlaces) {
            detectedPlaceId = manualDetectedMatch.getDetectedPlaceId();
            // Only pairs whose isCandidate was set by the matching pass are routed: true goes to
            // the candidate map, false to the confirmed map.
            if (detectedPlaceId != null && !detectedPlaceId.isEmpty() && manualDetectedMatch.isCandidate != null) {
                (manualDetectedMatch.isCandidate ? manualToCandidateDetectedPlaceId : manualToDetectedPlaceId).put(manualDetectedMatch.manualPlace.getObjectId(), detectedPlaceId);
            }
        }

        if (manualPlaces != null && !manualPlaces.isEmpty()) {
            {
                final StringBuilder sb = new StringBuilder();
                sb.append("resulting connections:\n");

                // Logs, for each manual place, the new confirmed and candidate ids followed by the
                // stored ones in parentheses.
                Iterator<ManualPlace> iterator = manualPlaces.iterator();
                while (iterator.hasNext()) {
                    ManualPlace manualPlace = iterator.next();
                    String manualPlaceId = manualPlace.getObjectId();
                    sb.append(manualPlaceId).append(" --> ")
                            .append(manualToDetectedPlaceId.get(manualPlaceId)).append(", ")
                            .append(manualToCandidateDetectedPlaceId.get(manualPlaceId)).append(" (")
                            .append(manualPlace.getDetectedPlaceId()).append(", ")
                            .append(manualPlace.getCandidateDetectedPlaceId()).append(")");
                    if (iterator.hasNext()) {
                        sb.append("\n");
                    }
                }
                logger.d(TAG, sb.toString());
            }
        } else {
            logger.d(TAG, "found no ManualPlace to connect!");
        }

        // A null input gives a null result and an empty input gives an empty list, so callers can
        // tell the two apart.
        manualPlaceToUpdate = manualPlaces == null ? null : new ArrayList<ManualPlace>();

        if (manualPlaces != null && !manualPlaces.isEmpty()) {
            {
                final StringBuilder sb = new StringBuilder();
                sb.append("resulting connections:\n");
                Iterator<ManualPlace> iterator = manualPlaces.iterator();
                while (iterator.hasNext()) {
                    ManualPlace manualPlace = iterator.next();
                    String manualPlaceId = manualPlace.getObjectId();
                    sb.append(manualPlaceId).append(" --> ")
                            .append(manualToDetectedPlaceId.get(manualPlaceId)).append(", ")
                            .append(manualToCandidateDetectedPlaceId.get(manualPlaceId)).append(" (")
                            .append(manualPlace.getDetectedPlaceId()).append(", ")
                            .append(manualPlace.getCandidateDetectedPlaceId()).append(")");
                    // Both map values are passed, so whichever id was not chosen becomes null. A
                    // place that moves from confirmed to candidate loses its detectedPlaceId, and
                    // an unmatched place has both ids cleared if either was set.
                    ManualPlace manualPlaceToAdd = updateManualPlaceDetectedId(manualPlace, manualToDetectedPlaceId.get(manualPlaceId), manualToCandidateDetectedPlaceId.get(manualPlaceId));
                    if (manualPlaceToAdd != null && manualPlaceToAdd != null) {
                        manualPlaceToUpdate.add(manualPlaceToAdd);
                        // The asterisk marks, in the log, places that were rewritten in the DB.
                        sb.append(" *");
                    }
                    if (iterator.hasNext()) {
                        sb.append("\n");
                    }
                }
                logger.d(TAG, sb.toString());
            }

        } else {
            logger.d(TAG, "found no ManualPlace to connect!");
        }

        return manualPlaceToUpdate;
    }

    /**
     * Returns an empty collection when there are no detected places; otherwise at most one
     * accepted match per manual place, each with isCandidate set.
     */
    private Collection<ManualDetectedMatch> matchManualAndDetectedPlaces(Collection<ManualPlace> manualPlaces, Collection<DetectedPlace> detectedPlaces) throws TSODBException {
        Collection<ManualDetectedMatch> matchedManualAndDetectedPlaces = new ArrayList<>();

        if (detectedPlaces != null && !detectedPlaces.isEmpty()) {
            List<ManualDetectedMatch> allPossibleMatching = new ArrayList<>();

            ManualDetectedMatch manualDetectedMatch;
            // Every non-null pair within range yields a scored match, so the list can hold up to
            // (manual count × detected count) entries before the greedy pass.
            for (DetectedPlace detectedPlace : detectedPlaces) {
                if (detectedPlace != null && manualPlaces != null) {
                    for (ManualPlace manualPlace : manualPlaces) {
                        if (manualPlace != null) {
                            manualDetectedMatch = merge(manualPlace, detectedPlace);
                            if (manualDetectedMatch != null) {
                                allPossibleMatching.add(manualDetectedMatch);
                            }
                        }
                    }
                }
            }

            if (allPossibleMatching != null) {
                Collections.sort(allPossibleMatching, MANUAL_DETECTED_MATCH_COMPARATOR);
            }

            Set<String> manualPlaceWritten = new HashSet<>();
            Set<String> detectedPlaceWrittenAsNonCandidate = new HashSet<>();
            if (allPossibleMatching != null) {
                for (ManualDetectedMatch manualDetectedSortedMatching : allPossibleMatching) {
                    // A pair is taken only if its manual place is still free and its detected
                    // place either has not been claimed as a non-candidate or lies within 75. For
                    // example, a detected place claimed at distance 40 can be shared by a second
                    // manual place at 60 but not by one at 100.
                    if (manualDetectedSortedMatching.getDetectedPlaceId() != null && manualDetectedSortedMatching.manualPlace != null &&
                            (!manualPlaceWritten.contains(manualDetectedSortedMatching.manualPlace.getObjectId())) &&
                            (!detectedPlaceWrittenAsNonCandidate.contains(manualDetectedSortedMatching.getDetectedPlaceId()) ||
                                !(manualDetectedSortedMatching.distanceBetweenManualCenterAndDetectedCenter > MAX_DISTANCE_BETWEEN_USED_DETECTED_AND_MANUAL_PLACE)) &&
                            manualDetectedSortedMatching.detectedPlace != null) {
                        ClusterStatistics stats = manualDetectedSortedMatching.detectedPlace.getStats();
                        // When the detected place has no statistics, the pair is skipped without
                        // claiming the manual place, so that manual place may still take a later,
                        // higher-scoring pair.
                        if (stats != null) {
                            // Decided by unique days alone: a place with 2 unique days gives true,
                            // one with 3 gives false.
                            manualDetectedSortedMatching.isCandidate = stats.getUniqueDays() < MINIMUM_UNIQUE_DAYS_TO_MERGE_DP;
                            manualPlaceWritten.add(manualDetectedSortedMatching.manualPlace.getObjectId());
                            // A detected place matched by a manual place of source HERE stays free for other manual places.
                            if (manualDetectedSortedMatching.manualPlace.getManualPlaceSource() != ManualPlaceSource.HERE && !manualDetectedSortedMatching.isCandidate) {
                                // Every accepted non-candidate pair from a non-HERE source takes
                                // its detected place.
                                detectedPlaceWrittenAsNonCandidate.add(manualDetectedSortedMatching.getDetectedPlaceId());
                            }
                            matchedManualAndDetectedPlaces.add(manualDetectedSortedMatching);
                        }
                    }
                }
            }
        }

        return matchedManualAndDetectedPlaces;
    }

    /**
     * Builds a copy through ManualPlaceBuilder and writes it only if either id changes. It returns
     * null when nothing changed or manualPlace is null, which is how the caller tells which places
     * were updated.
     */
    private ManualPlace updateManualPlaceDetectedId(ManualPlace manualPlace, String newDetectedPlaceId, String newCandidateDetectedPlaceId) throws TSODBException {
        ManualPlace newManualPlace = null;
        if (manualPlace != null) {

            String currentDetectedPlaceId = manualPlace.getDetectedPlaceId();
            String currentCandidateDetectedPlaceId = manualPlace.getCandidateDetectedPlaceId();
            if (isDifferent(currentDetectedPlaceId, newDetectedPlaceId) ||
                    isDifferent(currentCandidateDetectedPlaceId, newCandidateDetectedPlaceId)) {
                ManualPlaceBuilder manualPlaceBuilder = new ManualPlaceBuilder(manualPlace);
                newManualPlace = manualPlaceBuilder.setDetectedPlaceId(newDetectedPlaceId).setCandidateDetectedPlaceId(newCandidateDetectedPlaceId).build();
                if (manualPlaceDao != null) {
                    manualPlaceDao.updateObject(newManualPlace);
                }
            }
        }
        return newManualPlace;
    }

    private boolean isDifferent(String l, String r) {
        // True when exactly one side is null; when both are non-null, equality decides. ("a",
        // null) is true, (null, null) is false, ("a", "a") is false and ("a", "b") is true.
        boolean result =  ((l == null) != (r == null));
        if (!result && l != null) {
            result = !l.equals(r);
        }
        return result;
    }

    /**
     * check if merging is required and if yes run the logic.
     */
    private ManualDetectedMatch merge(ManualPlace manualPlace, DetectedPlace detectedPlace) {
        // Returns null for pairs farther apart than 150, which keeps them out of the match list.
        // Otherwise it returns a match scored so that lower means a better fit.
        ManualDetectedMatch result = null;

        double distanceBetweenPlace = GeoUtil.calculateDistance(detectedPlace.getCenter(), manualPlace.getCenter());
        if (distanceBetweenPlace <= MAX_DISTANCE_BETWEEN_DETECTED_AND_MANUAL_PLACE) {
            String manualPreviousDetectedPlace = manualPlace.getDetectedPlaceId();
            ClusterStatistics stats = detectedPlace.getStats();
            int uniqueDays = 0;
            double score = 0;
            // The distance term runs from 0 at the same center to 0.385 at the 150 limit.
            score += 0.385 * (distanceBetweenPlace / MAX_DISTANCE_BETWEEN_DETECTED_AND_MANUAL_PLACE);
            if (stats != null) {
                uniqueDays = stats.getUniqueDays();
                // Each rank term adds at most 0.085 times rank, weighted by the cluster's point
                // count and its unique days.
                score += 0.085 * rank((double) stats.getNumPoints(), NUM_POINTS_SIGMOID_STEEPNESS);
                score += 0.085 * rank((double) uniqueDays, UNIQUE_DAYS_SIGMOID_STEEPNESS);
            }
            // Adds 0.05 when the manual place is already linked to a different detected place; no
            // link at all, or a link to this same place, adds nothing.
            if (manualPreviousDetectedPlace != null && !manualPreviousDetectedPlace.equals(detectedPlace.getObjectId())) {
                score += 0.6/12;
            }
            // here we add a very big weight if the home/work semantic tag is different than the wanted one.
            if ( (uniqueDays >= 5 && manualPlace.isHome() != (detectedPlace.getSemanticTag() == SemanticTag.PLACE_SEMATIC_HOME)) ||
                    (uniqueDays >= 9 && manualPlace.isWork() != (detectedPlace.getSemanticTag() == SemanticTag.PLACE_SEMATIC_WORK))) {
                // Adds 0.4 when the manual place's home flag disagrees with a home-tagged detected
                // place seen on at least 5 unique days, or its work flag disagrees at 9 or more
                // days. With no statistics uniqueDays stays 0, so this never applies.
                score += 4.8/12;
            }
            result = new ManualDetectedMatch(manualPlace, detectedPlace, score, distanceBetweenPlace);
        }
        return result;
    }


    private double rank(double val, double steepness) {
        // Maps a sigmoid value of 0.5 to 1 and a value of 1 to 0, so a higher sigmoid output
        // lowers the added score.
        return 1 - 2 * (MathUtils.sigmoid(val, steepness) - 0.5);
    }

    private String getUserId() {
        return this.userId;
    }



    /**
     * One scored pairing of a manual place with a detected place; the matching pass sets
     * isCandidate only when it accepts the pair.
     */
    private static class ManualDetectedMatch {
        // true if the detected place is written as candidate detected place, false if as detected place
        private Boolean isCandidate;
        private final ManualPlace manualPlace;
        private final DetectedPlace detectedPlace;
        /**
         * Holds the merge score that the comparator sorts on; the geometric distance is kept
         * separately and is used for the 75 sharing test.
         */
        private final double matchDistance;
        private final double distanceBetweenManualCenterAndDetectedCenter;

        private ManualDetectedMatch(ManualPlace manualPlace, DetectedPlace detectedPlace, double matchDistance, double distanceBetweenManualCenterAndDetectedCenter) {
            this.manualPlace = manualPlace;
            this.detectedPlace = detectedPlace;
            this.matchDistance = matchDistance;
            this.distanceBetweenManualCenterAndDetectedCenter = distanceBetweenManualCenterAndDetectedCenter;
        }

        public String getDetectedPlaceId() {
            return detectedPlace == null ? null : detectedPlace.getObjectId();
        }
    }

}
