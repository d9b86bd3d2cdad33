/*
 * Holds the saved state of one destination-sensing session: whether sensing is active, when the
 * drive started, the current and removed candidate sets, the last fused location with its sample
 * time, and the origin. objectToMap writes all of this into a map under the public key constants,
 * and initObjectFromMap rebuilds it from such a map. On load, each candidate entry's stored type
 * picks its class, so meeting candidates come back with their meeting times. The getters return
 * the live sets, so changes callers make to them change this state.
 */
package com.intel.wearable.platform.timeiq.places.modules.destinationsensing;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.places.DBLocationData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DestSensingState extends ATSOBaseDBObject {
    /**
     * Key names for the map form; objectToMap writes and initObjectFromMap reads exactly these
     * strings, so they must stay in step.
     */
    public static final String IS_ACTIVE = "isActive";
    public static final String DRIVE_START_TIME = "driveStartTime";
    public static final String CANDIDATES = "candidates";
    public static final String REMOVED_CANDIDATES = "removedCandidates";
    public static final String LAST_FUSE_LOCATION = "lastFuseLocation";
    public static final String LAST_FUSE_SAMPLE_TIME = "lastFuseSampleTime";
    public static final String ORIGIN = "origin";
    private static final String TAG = DestSensingState.class.getSimpleName();

    public Set<DestinationCandidate> getCandidates() {
        return candidates;
    }

    public void setCandidates(final Set<DestinationCandidate> candidates) {
        this.candidates = candidates;
    }

    /**
     * Candidates still under consideration. As a HashSet, membership follows
     * DestinationCandidate.equals, which compares ids only.
     */
    Set<DestinationCandidate> candidates;
    /**
     * Candidates taken out of consideration, each of which may carry a RemovalReason; they are
     * saved together with the live set.
     */
    Set<DestinationCandidate> removedCandidates;


    public Set<DestinationCandidate> getRemovedCandidates() {
        return removedCandidates;
    }

    public void setRemovedCandidates(final Set<DestinationCandidate> removedCandidates) {
        this.removedCandidates = removedCandidates;
    }

    /**
     * Assigns a new empty set rather than clearing the old one, so a set obtained earlier from
     * getRemovedCandidates keeps its elements.
     */
    public void clearRemovedCandidates(){
        removedCandidates = new HashSet<>();
    }

    /**
     * Needs removedCandidates to be non-null; both constructors and clearRemovedCandidates supply
     * one.
     */
    public void addToRemovedCandidates(final DestinationCandidate candidate) {
        removedCandidates.add(candidate);
    }

    private ILocationData lastFuseLocation;

    public ILocationData getLastFuseLocation() {
        return lastFuseLocation;
    }

    public void setLastFuseLocation(final ILocationData lastFuseLocation) {
        this.lastFuseLocation = lastFuseLocation;
    }

    private boolean isActive = false;

    public boolean isActive(){
        return isActive;
    }

    public void setIsActive(boolean isActive){
        this.isActive = isActive;
    }

    /**
     * Stays 0 until it is set or loaded; initObjectFromMap overwrites it only when its key is
     * present.
     */
    private long driveStartTime;

    public long getDriveStartTime() {
        return driveStartTime;
    }

    public void setDriveStartTime(final long driveStartTime) {
        this.driveStartTime = driveStartTime;
    }

    private long lastFuseSampleTime;

    public long getLastFuseSampleTime() {
        return lastFuseSampleTime;
    }

    public void setLastFuseSampleTime(final long lastFuseSampleTime) {
        this.lastFuseSampleTime = lastFuseSampleTime;
    }

    private ILocationData origin;

    public ILocationData getOrigin() {
        return origin;
    }

    public void setOrigin(final ILocationData origin) {
        this.origin = origin;
    }

    private final ITSOLogger logger;

    /**
     * Resolves the logger through the ClassFactory container. Both constructors start with empty
     * candidate sets, so adding and iterating work before any map is loaded.
     */
    public DestSensingState() {
    	logger = ClassFactory.getInstance().resolve(ITSOLogger.class);
    	candidates = new HashSet<>();
        removedCandidates = new HashSet<>();    
    }
    
    /**
     * Takes the logger directly, so the state can be built without the container.
     */
    public DestSensingState(ITSOLogger logger){
        this.logger = logger;
        candidates = new HashSet<>();
        removedCandidates = new HashSet<>();
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        try{
            // If the candidates list is missing, this loop throws, control goes to the catch
            // below, and none of the later keys are read.
            List<Map<String,Object>> list = (List<Map<String,Object>>) map.get(CANDIDATES);
            candidates = new HashSet<>();
            for (Map<String, Object> entry: list){
                // MEETING entries become MeetingDestinationCandidate so their start and end times
                // are restored; every other type becomes a plain DestinationCandidate. An unknown
                // type string makes valueOf throw, which ends the load in the catch.
                DestinationCandidateType type = DestinationCandidateType.valueOf((String)entry.get(DestinationCandidate.TYPE));
                DestinationCandidate candidate;
                if (type!=null && type.equals(DestinationCandidateType.MEETING)){
                    candidate = new MeetingDestinationCandidate();
                }else{
                	candidate = new DestinationCandidate();
                }
                candidate.initObjectFromMap(entry);
                candidates.add(candidate);
            }
            list = (List<Map<String,Object>>) map.get(REMOVED_CANDIDATES);
            removedCandidates = new HashSet<>();
            // Same rebuild as above, applied to the removed set.
            for (Map<String, Object> entry: list){
                DestinationCandidateType type = DestinationCandidateType.valueOf((String)entry.get(DestinationCandidate.TYPE));
                DestinationCandidate candidate;
                if (type!=null && type.equals(DestinationCandidateType.MEETING)){
                    candidate = new MeetingDestinationCandidate();
                }else{
                	candidate = new DestinationCandidate();
                }
                candidate.initObjectFromMap(entry);
                removedCandidates.add(candidate);
            }
            Map<String,Object> locationMap = (Map<String,Object>) map.get(LAST_FUSE_LOCATION);
            // A location is replaced only when its key is present, so an absent key keeps the
            // previous value.
            if (locationMap!=null) {
                lastFuseLocation = new DBLocationData();
                lastFuseLocation.initObjectFromMap(locationMap);
            }
            // The scalar keys are optional too; a missing key leaves the field as it was, which is
            // false or 0 on a new object.
            Boolean b = (Boolean) map.get(IS_ACTIVE);
            if (b!=null){
                isActive = b;
            }
            Number longNumber = (Number) map.get(DRIVE_START_TIME);
            if (longNumber!=null) {
                driveStartTime = longNumber.longValue();
            }
            longNumber = (Number) map.get(LAST_FUSE_SAMPLE_TIME);
            if (longNumber!=null) {
                lastFuseSampleTime = longNumber.longValue();
            }
            locationMap = (Map<String,Object>) map.get(ORIGIN);
            if (locationMap!=null) {
                origin = new DBLocationData();
                origin.initObjectFromMap(locationMap);
            }
        }catch (Exception e){
        	// After a failure, fields read before the exception keep their new values, later
        	// fields keep their old ones, and origin is replaced by an empty DBLocationData.
        	logger.e(TAG,"Failed to read DestSensingState from map");
            origin = new DBLocationData();
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        List<Map<String, Object>> list;
        // When a set is null, its key is left out of the map instead of being written as an empty
        // list.
        if (candidates!=null) {
            list = new ArrayList<>();
            for (DestinationCandidate candidate : candidates) {
                list.add(candidate.objectToMap());
            }
            map.put(CANDIDATES, list);
        }
        
        list = new ArrayList<>();
        if (removedCandidates!=null) {
            for (DestinationCandidate candidate : removedCandidates) {
                list.add(candidate.objectToMap());
            }
            map.put(REMOVED_CANDIDATES, list);
        }

        if (lastFuseLocation !=null) {
            map.put(LAST_FUSE_LOCATION, lastFuseLocation.objectToMap());
        }
        // Scalars are always written, so a reload restores them even when they are false or 0.
        map.put(IS_ACTIVE,isActive);
        map.put(DRIVE_START_TIME, driveStartTime);
        map.put(LAST_FUSE_SAMPLE_TIME, lastFuseSampleTime);
        if (origin!=null) {
            map.put(ORIGIN, origin.objectToMap());
        }
        return map;
    }

}
