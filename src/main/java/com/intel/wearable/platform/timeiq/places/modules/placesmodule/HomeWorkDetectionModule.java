/*
 * Assigns home and work semantic tags to place clusters from stored location (fuse) samples.
 * runDetection loads the user's detected places, all fuse samples and the policy history,
 * resamples the samples against policy changes, and runs updateHomeAndWork on the places turned
 * into clusters. It then replaces the stored places and tells listeners that detection finished,
 * even after a DB failure. updateHomeAndWork gives every cluster all the fuse samples, chooses
 * home among clusters with at least 2 night visits, then work among clusters with at least 3
 * working-day visits. The now field, fixed at construction, drives working-day counts and
 * discovery times.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.DBPolicyHistoryInfo;
import com.intel.wearable.platform.timeiq.dbobjects.places.semantic.PlaceReDetection;
import com.intel.wearable.platform.timeiq.dbobjects.places.semantic.UserPlaceInteraction;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.datatypes.place.IPlaceListener;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.detection.ResmapledFuse;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.Cluster;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.homeworkdetection.ProcessedClusterData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag.PLACE_SEMATIC_HOME;
import static com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag.PLACE_SEMATIC_UNKOWN;
import static com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag.PLACE_SEMATIC_WORK;

public class HomeWorkDetectionModule {
    private static final int REDIRECTION_TIME_WINDOW_10 = 10;
    private static final String TAG = HomeWorkDetectionModule.class.getSimpleName();
    private static final int MIN_NIGHTS_TO_DETECT_HOME = 2;
    private static final double MAX_DISTANCE_BETWEEN_DETECTED_AND_MANUAL_PLACE = 150d;
    private static final int MIN_WORKING_DAYS_TO_DETECT_WORK = 3;
    private static final String DEBUG_USER_ID = "0500000000";

    private IGenericDaoImpl<DetectedPlace> detectedPlaceDao;
    private IGenericDaoImpl<UserPlaceInteraction> interactionDao;
    private IGenericDaoImpl<PlaceReDetection> redirDao;
    private ArrayList<IPlaceListener> listeners;
    /**
     * Fixed when the module is built, so every later run of the same instance reuses this
     * timestamp.
     */
    private final long now;

    public HomeWorkDetectionModule(long now) {
        this.detectedPlaceDao = DaoFactory.getDaoBySourceType(DetectedPlace.class);
        this.interactionDao = DaoFactory.getDaoBySourceType(UserPlaceInteraction.class);
        this.redirDao = DaoFactory.getDaoBySourceType(PlaceReDetection.class);
        this.listeners = new ArrayList<>();
        this.now = now;
    }

    /**
     * Builds a module whose now is the current time from ITSOTimeUtil.
     */
    private HomeWorkDetectionModule() {
        this(ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis());
    }

    public void runDetection(long installationTime) {
        try {
            String userId = getUserId();
            List<DetectedPlace> detectedPlaces = detectedPlaceDao.getAllObjectsByUserId(userId);
            IGenericDaoImpl<FuseSensorData> fuseSensorDao = DaoFactory.getDaoBySourceType(FuseSensorData.class);
            // Fuse samples are fetched with a null user id, unlike places and policy history,
            // which use userId.
            ArrayList<FuseSensorData> sensorSet = new ArrayList<>(fuseSensorDao.getAllObjectsByUserId(null));
            IGenericDaoImpl<DBPolicyHistoryInfo> dbPolicyHistoryInfoDao = DaoFactory.getDaoBySourceType(DBPolicyHistoryInfo.class);
            List<DBPolicyHistoryInfo> policyHistoryList = dbPolicyHistoryInfoDao.getAllObjectsByUserId(userId);
            if (policyHistoryList != null) {
                // Orders policy history oldest first, with null entries placed before the others,
                // before the fuse samples are resampled.
                Collections.sort(policyHistoryList, new Comparator<DBPolicyHistoryInfo>() {
                    @Override
                    public int compare(DBPolicyHistoryInfo lhs, DBPolicyHistoryInfo rhs) {
                        int result = 0;
                        if (lhs == null){
                            result = -1;
                        } else if (rhs == null) {
                            result = 1;
                        } else {
                            result = Long.compare(lhs.getTimestamp(), rhs.getTimestamp());
                        }
                        return result;
                    }
                });
            }
            List<FuseSensorData> reSmapledFuseSensorData = ResmapledFuse.applyPolicyChangeForHWDetection(sensorSet, policyHistoryList);
            // Tags and discovery times are set on the clusters here; the place list itself is not
            // replaced.
            updateHomeAndWork(installationTime, PlaceDetectionModule.convertDetectedPlacesListToClusterList(detectedPlaces), reSmapledFuseSensorData);
            // Delete then re-add: if addObjects throws after the delete, the exception is caught
            // below and the stored places stay deleted.
            detectedPlaceDao.deleteAllObjectsByUserId(userId);
            ArrayList<DetectedPlace> newPlaces = new ArrayList<DetectedPlace>(detectedPlaces);
            detectedPlaceDao.addObjects(newPlaces);
        } catch (TSODBException e) {
            // Only TSODBException is caught; other exceptions propagate, but the finally block
            // still notifies listeners.
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so listeners always learn that the run is over.
            if (listeners != null) {
                for (IPlaceListener listener : listeners) {
                    if (listener != null) {
                        listener.onDetectionFinished();
                    }
                }
            }
        }
    }



    /**
     * Uses the construction time now as the installation time.
     */
    public void updateHomeAndWork(List<Cluster> clusters, List<FuseSensorData> fuseData) {
        updateHomeAndWork(now, clusters, fuseData);
    }

    public void updateHomeAndWork(long installationTime, List<Cluster> clusters, List<FuseSensorData> fuseData) {
        List<ProcessedClusterData> processedClusterDataList = preProcessClusters(clusters, fuseData);
        List<ProcessedClusterData> homeCandidates = findCandidates(installationTime, processedClusterDataList, PLACE_SEMATIC_HOME);
        ProcessedClusterData newHomeCandidate = mostLikelyHomeCandidate(homeCandidates);
        // The timestamp handed on toward retag is now, not installationTime.
        updateSematicTag(processedClusterDataList, newHomeCandidate, PLACE_SEMATIC_HOME, now);

        //Work after home!! to prevent home and work from being the same place
        List<ProcessedClusterData> workCandidates = findCandidates(installationTime, processedClusterDataList, PLACE_SEMATIC_WORK);
        ProcessedClusterData newWorkCandidate = mostLikelyWorkCandidate(workCandidates);
        // Any existing tag blocks the retag, whether it is home or an earlier work tag on the same
        // cluster.
        if(newWorkCandidate != null && isPlaceTagged(newWorkCandidate) == false) {
            updateSematicTag(processedClusterDataList, newWorkCandidate, PLACE_SEMATIC_WORK, now);
        }
        // Must run after both tagging passes, so that only clusters still untagged lose their
        // discovery time.
        initSemanticTime(processedClusterDataList);
    }

    /**
     * Sets discovery time back to 0 on every untagged cluster; retag only stamps a time when it is
     * 0, so a cluster that gets a tag again later receives a fresh time.
     */
    private void initSemanticTime(List<ProcessedClusterData> processedClusterDataList) {
        if(processedClusterDataList != null && processedClusterDataList.size() > 0){
            for(ProcessedClusterData processedCluster : processedClusterDataList){
                if(processedCluster.getCluster() != null && processedCluster.getCluster().getDbCluster() != null) {
                    if (processedCluster.getCluster().getDbCluster().getSemanticDiscoveryTime() != 0
                            && processedCluster.getCluster().getSemanticTag() == PLACE_SEMATIC_UNKOWN) {
                        processedCluster.getCluster().getDbCluster().setSemanticDiscoveryTime(0);
                    }
                }
            }
        }
    }

    /**
     * Moves newTag onto candidate. With no previous holder, candidate is tagged directly; with a
     * previous holder, tags move only when the two tags differ. Example: A holds HOME and B is
     * UNKNOWN, so A becomes UNKNOWN and B becomes HOME; if B is A, nothing changes. A discovery
     * time is set only when the current one is 0. Returns candidate, or null when there is nothing
     * to tag.
     */
    private ProcessedClusterData retag(ProcessedClusterData candidate, ProcessedClusterData oldCandidate, SemanticTag newTag, long installationTime) {
        //remove tag from oldCandidate
        if(oldCandidate == null && candidate == null) {
            candidate = null;
        } else if (oldCandidate == null && candidate != null){
            Cluster cluster = candidate.getCluster();
            cluster.setSemanticTag(newTag);
            if (newTag != PLACE_SEMATIC_UNKOWN && candidate.getCluster().getDbCluster().getSemanticDiscoveryTime() == 0) {
                // -1 means no installation time is given, so the current run time is used instead.
                if (installationTime == -1) {
                    cluster.getDbCluster().setSemanticDiscoveryTime(now);
                } else {
                    cluster.getDbCluster().setSemanticDiscoveryTime(installationTime);
                }
            }
        } else if(oldCandidate != null && candidate == null) {
            candidate = null;
        } else if(oldCandidate != null && candidate != null) {
            if (oldCandidate.getCluster().getSemanticTag() != candidate.getCluster().getSemanticTag()) {
                oldCandidate.getCluster().setSemanticTag(PLACE_SEMATIC_UNKOWN);
                Cluster cluster = candidate.getCluster();
                cluster.setSemanticTag(newTag);
                if (newTag != PLACE_SEMATIC_UNKOWN && candidate.getCluster().getDbCluster().getSemanticDiscoveryTime() == 0) {
                    // On a move from an old holder, the discovery time is always now, whatever
                    // installationTime was.
                    cluster.getDbCluster().setSemanticDiscoveryTime(now);
                }
            }
        } else {
            candidate = null;
        }
        return candidate;
    }

    private boolean isPlaceTagged(ProcessedClusterData newCandidate) {
        return newCandidate.getCluster().getSemanticTag() != PLACE_SEMATIC_UNKOWN;
    }

    /**
     * Returns the first cluster in list order that carries tag, or null if none does.
     */
    private ProcessedClusterData previousCandidate(List<ProcessedClusterData> processedClusters, SemanticTag tag) {
        ProcessedClusterData oldCandidate = null;
        for (ProcessedClusterData processedClusterData:processedClusters) {
            if (processedClusterData.getCluster().getSemanticTag() == tag) {
                oldCandidate = processedClusterData;
                break;
            }
        }
        return oldCandidate;
    }

    /**
     * A null candidate leaves any existing holder of the tag untouched.
     */
    private void updateSematicTag(List<ProcessedClusterData> processedClusters, ProcessedClusterData newHomeCandidate, SemanticTag tag, long timestamp) {
        if (newHomeCandidate != null) {
            ProcessedClusterData oldCandidate = previousCandidate(processedClusters, tag);
            retag(newHomeCandidate, oldCandidate, tag, timestamp);
        }
    }

    /**
     * Keeps the list order; a tag other than home or work yields an empty list. The home and work
     * checks also store visit counts on each cluster they see.
     */
    private List<ProcessedClusterData> findCandidates(long installationTime, List<ProcessedClusterData> processedClusters, SemanticTag tag) {
        List<ProcessedClusterData> ret = new ArrayList<>();
        for (ProcessedClusterData processedCluster : processedClusters) {
            boolean isCandidate = false;
            if(tag == PLACE_SEMATIC_HOME)
                isCandidate = isHomeCandidate(installationTime, processedCluster);
            else if (tag == PLACE_SEMATIC_WORK)
                isCandidate = isWorkCandidate(processedCluster);
            if (isCandidate) {
                ret.add(processedCluster);
            }
        }
        return ret;
    }

    /* get the cluster data and the fuse data from sources */
    public List<ProcessedClusterData> preProcessClusters(List<Cluster> clusters, List<FuseSensorData> fuseData) {
        List<ProcessedClusterData> ret = new ArrayList<>();
        if (clusters != null && !clusters.isEmpty()) {
            for (Cluster cluster : clusters) {
                ProcessedClusterData processedClusterData = new ProcessedClusterData(cluster);
                ret.add(processedClusterData);
            }
        }
        for (ProcessedClusterData pcd : ret) {
            pcd.addAllFuseData(fuseData);
        }
        return ret;
    }


    /**
     * Stores the night count on the cluster even when it falls short; for example, 1 night is
     * recorded but fails the minimum of 2.
     */
    private boolean isHomeCandidate(long installationTime, ProcessedClusterData processedCluster) {
        int nightVisits = processedCluster.countNightVisits(installationTime);
        if(processedCluster.getCluster() != null) {
            processedCluster.getCluster().setHomeLongVisitCount(nightVisits);
        }
        return (nightVisits >= MIN_NIGHTS_TO_DETECT_HOME);
    }

    /**
     * Working days are counted relative to now and stored on the cluster; at least 3 are needed.
     */
    private boolean isWorkCandidate(ProcessedClusterData processedCluster) {
        int workingDaysVisits = processedCluster.calcWorkingDaysVisits(now);
        processedCluster.getCluster().setWorkLongVisitCount(workingDaysVisits);
        return (workingDaysVisits >= MIN_WORKING_DAYS_TO_DETECT_WORK);
    }

    private ProcessedClusterData mostLikelyHomeCandidate(List<ProcessedClusterData> homeCandidates) {
        if (homeCandidates.isEmpty()) {
            return null;
        }
        // Sorts in place, most night visits first, with ties broken by more points. Example: A has
        // 5 nights and 100 points, B has 5 nights and 300 points, C has 3 nights; the order is B,
        // A, C and B is returned.
        Collections.sort(homeCandidates, new Comparator<ProcessedClusterData>() {
            @Override
            public int compare(ProcessedClusterData left, ProcessedClusterData right) {
                if (right.getNightsVisits() == left.getNightsVisits()) {
                    Cluster rightCluster = right.getCluster();
                    Cluster leftCluster = left.getCluster();
                    return rightCluster.getStats().getNumPoints() - leftCluster.getStats().getNumPoints();
                } else {
                    return right.getNightsVisits() - left.getNightsVisits();
                }
            }
        });
        return homeCandidates.get(0);
    }

    private ProcessedClusterData mostLikelyWorkCandidate(List<ProcessedClusterData> workCandidates) {
        if (workCandidates == null || workCandidates.isEmpty()) {
            return null;
        }
        // Same order as for home, but working days are recalculated from now on each comparison
        // instead of being read back.
        Collections.sort(workCandidates, new Comparator<ProcessedClusterData>() {
            @Override
            public int compare(ProcessedClusterData left, ProcessedClusterData right) {
                if (right.calcWorkingDaysVisits(now) == left.calcWorkingDaysVisits(now)) {
                    Cluster rightCluster = right.getCluster();
                    Cluster leftCluster = left.getCluster();
                    return rightCluster.getStats().getNumPoints() - leftCluster.getStats().getNumPoints();
                } else {
                    return right.calcWorkingDaysVisits(now) - left.calcWorkingDaysVisits(now);
                }
            }
        });
        return workCandidates.get(0);
    }

    private String getUserId() {
        // Identifier of the user currently known to the authorization manager.
        return ClassFactory.getInstance().resolve(IAuthorizationManager.class).getUserInfo().getIdentifier();
    }

}
