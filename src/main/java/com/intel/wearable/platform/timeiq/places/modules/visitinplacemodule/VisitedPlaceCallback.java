/*
 * Combines two sources of visit evidence into one map of VipModuleRes records, keyed by
 * interaction id. Place-level start and end callbacks create records, or update an existing one by
 * raising its confidence or setting its end time. A separate visit signal is bracketed by
 * onVisitSignalCollectStart and onVisitSignalCollectEnd, and these two calls must alternate. At
 * the signal's start, nearby records that began within the lookback window become candidates, and
 * records created while the signal is open join them if they are close enough. At the signal's
 * end, the highest-confidence candidates are stretched to the signal's times; if there are none,
 * High-confidence records are created from the known manual and detected places around the signal.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.IGeoCoordinate;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.places.datatypes.visit.TSOVisitEvent;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GeoUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class VisitedPlaceCallback implements IVisitInPlaceListener {
	private static final String TAG = "VisitedPlaceCallback";
	private static final boolean VERBOSE = false;
    /**
     * Records that started up to this long before a visit signal's timestamp, or at any time after
     * it, count as candidates for that signal.
     */
    private static final long DEFAULT_VISIT_SIGNAL_LOOKBACK = TimeUnit.MINUTES.toMillis(5);
    /**
     * Both gaps use a strict greater-than: a record's time is replaced by the signal's only when
     * the two differ by more than five minutes, in either direction.
     */
    private static final long MAX_ALLOWED_START_GAP = TimeUnit.MINUTES.toMillis(5);
    private static final long MAX_ALLOWED_END_GAP = TimeUnit.MINUTES.toMillis(5);
	/**
	 * Holds every record produced here, keyed by interaction id; a later event with the same id
	 * updates the existing record instead of adding a second one.
	 */
	private final Map<String, VipModuleRes> vipEvents;
	private final ITSOLogger logger;
	private int vipStartCount = 0; 
    private int vipEndCount = 0;
    private final long visitSignalLookbackMlliseconds;
    /**
     * Non-null only between onVisitSignalCollectStart and onVisitSignalCollectEnd, so its presence
     * marks an ongoing signal.
     */
    private TSOVisitEvent currTsoVisitStart;
    /**
     * Candidate records for the ongoing signal; set to a non-null list when the signal starts and
     * cleared when it ends.
     */
    private List<VipModuleRes> potentialVIPsForCurrentVisit;
    /**
     * Either place collection may be null, as the one-argument constructor passes; then no places
     * match, and a signal with no candidates adds nothing.
     */
    private final Collection<ManualPlace> manualPlaces;
    private final Collection<DetectedPlace> detectedPlaces;
    
	public VisitedPlaceCallback(ITSOLogger logger) {
	    this(logger, DEFAULT_VISIT_SIGNAL_LOOKBACK, null, null);
    }

    public VisitedPlaceCallback(ITSOLogger logger, Collection<ManualPlace> manualPlaces, Collection<DetectedPlace> detectedPlaces) {
        this(logger, DEFAULT_VISIT_SIGNAL_LOOKBACK, manualPlaces, detectedPlaces);
    }
    
    public VisitedPlaceCallback(ITSOLogger logger, long visitSignalLookbackMlliseconds, Collection<ManualPlace> manualPlaces, Collection<DetectedPlace> detectedPlaces) {
        this.visitSignalLookbackMlliseconds = visitSignalLookbackMlliseconds;
		this.logger = logger;
		this.vipEvents = new HashMap<String, VipModuleRes>();
        this.currTsoVisitStart = null;
        this.manualPlaces = manualPlaces;
        this.detectedPlaces = detectedPlaces;
	}

    @Override
    public void onVisitInPlaceStart(Collection<? extends VisitedPlace> visitedPlaces) {
    	print(visitedPlaces, "Visit in place start:");
        vipStartCount++;
        
		for (VisitedPlace visitedPlace : visitedPlaces) {
		    long timestamp = visitedPlace.getTimeStamp();
			String placeId = visitedPlace.getPlaceId().getIdentifier();
			VisitedPlaceConfidence confidence = visitedPlace.getConfidence();
			String interactionId = visitedPlace.getInteractionId();
            // A known interaction id only updates confidence; the record's place, start time and
            // candidacy stay as first set.
            VipModuleRes vipEvent = vipEvents.get(interactionId);
			if (vipEvent != null) {
				vipEvent.updateConfidence(confidence);
			} else {
			    vipEvent = new VipModuleRes(placeId, timestamp, visitedPlace.getManualPlaceId(), visitedPlace.getDetectedPlaceId(), visitedPlace.getInteractionId(), confidence);
	            vipEvents.put(interactionId, vipEvent);
			    // A new record that appears while a visit signal is open joins the signal's
			    // candidates if its center lies strictly inside the signal's accuracy radius.
			    if (currTsoVisitStart != null) {
                    double dist = GeoUtil.calculateDistance(vipEvent.getCenter(), currTsoVisitStart);
			        if (dist < currTsoVisitStart.getAccuracy()) {
			            potentialVIPsForCurrentVisit.add(vipEvent);
			        }
			    }
			}
		}
    }
    
    /**
     * Returns a fresh list sorted by VipModuleRes's natural ordering, so callers can reorder it
     * without touching the stored map.
     */
    public List<VipModuleRes> getVipEventsListSorted() {
    	List<VipModuleRes> list = new ArrayList<>();
    	list.addAll(vipEvents.values());
    	Collections.sort(list);
    	return list;
    }

    @Override
	public void onVisitInPlaceEnd(Collection<? extends VisitedPlace> visitedPlaces) {
    	print(visitedPlaces, "Visit in place end:");
		vipEndCount++;
			
		for (VisitedPlace visitedPlace : visitedPlaces) {
	        VisitedPlaceConfidence confidence = visitedPlace.getConfidence();
	        long timestamp = visitedPlace.getTimeStamp();
		    String placeId = visitedPlace.getPlaceId().getIdentifier();
			String interactionId = visitedPlace.getInteractionId();
			
			// An end with no matching start still yields a record, created with the end timestamp
			// as its start, so its start and end are equal.
			VipModuleRes vipEvent = vipEvents.get(interactionId);
			if (vipEvent == null) {
				vipEvent = new VipModuleRes(placeId, timestamp, visitedPlace.getManualPlaceId(), visitedPlace.getDetectedPlaceId(), visitedPlace.getInteractionId(), confidence);
				vipEvents.put(interactionId, vipEvent);
			} else {
                vipEvent.updateConfidence(confidence);
			}
		    // Applied to both new and existing records; a repeated end for the same id overwrites
		    // the earlier end time.
		    vipEvent.setEnd(timestamp);
		}
	}
    
    public int getVisitStartCount() {
    	return vipStartCount;
    }
	
	private void print(Collection<? extends VisitedPlace> visitedPlaces, String msg) {
	}

	public String toString() {
		return "vipStartCount=" + vipStartCount + ", vipEndCount=" + vipEndCount;
	}
	
	/**
	 * Orders by the enum's declaration order, so Low < Medium < High.
	 */
	private static final Comparator<VipModuleRes> CONFIDENCE_COMPARATOR = new Comparator<VipModuleRes>() {
        @Override
        public int compare(VipModuleRes o1, VipModuleRes o2) {
            return Integer.compare(o1.getMaxConfidence().ordinal(), o2.getMaxConfidence().ordinal());
        }
	};
    
    /**
     * Requires a preceding onVisitSignalCollectStart, because the start event's timestamp is read
     * first. Candidates take priority: records are built from nearby places only when no candidate
     * remains, using the end event's center and accuracy as the search circle.
     */
    public void onVisitSignalCollectEnd(TSOVisitEvent currTsoVisitEnd) {
        long visitEndTimestamp = currTsoVisitEnd.getTimestamp();
        long visitStartTimestamp = currTsoVisitStart.getTimestamp();
        Collection<VipModuleRes> vipsToUpdate = chooseMatchingVIPs(potentialVIPsForCurrentVisit, visitEndTimestamp);
        if (vipsToUpdate == null || vipsToUpdate.isEmpty()) {
            if (currTsoVisitStart != null) {
                createVipsFromVisit(visitStartTimestamp, currTsoVisitEnd.getTimestamp(), currTsoVisitEnd.getCenter(), currTsoVisitEnd.getAccuracy());
            }
        } else {
            stretchAndAdd(vipsToUpdate, visitStartTimestamp, visitEndTimestamp);
        }
        // Clearing both fields allows the next onVisitSignalCollectStart, which throws while a
        // signal is still set.
        currTsoVisitStart = null;
        potentialVIPsForCurrentVisit = null;
    }
    
    private void stretchAndAdd(Collection<VipModuleRes> vipsToUpdate, long visitStartTimestamp, long visitEndTimestamp) {
        for (VipModuleRes vipModuleRes : vipsToUpdate) {
            // stretch changes the record in place and returns the same object, so the put
            // re-stores it under its existing interaction id.
            vipModuleRes = stretch(vipModuleRes, visitStartTimestamp, visitEndTimestamp);
            vipEvents.put(vipModuleRes.getInteractionId(), vipModuleRes);
        }
    }
    
    private VipModuleRes stretch(VipModuleRes vipModuleRes, long visitStartTimestamp, long visitEndTimestamp) {
        long currStart = vipModuleRes.getStart();
        long currEnd = vipModuleRes.getEnd();
        
        // Example: a record starting at 10:00 against a signal starting at 10:20 differs by 20
        // minutes and takes 10:20; a record starting at 10:03 keeps its own start.
        if (Math.abs(currStart - visitStartTimestamp) > MAX_ALLOWED_START_GAP) {
            vipModuleRes.setStart(visitStartTimestamp);
        }
        if (Math.abs(currEnd - visitEndTimestamp) > MAX_ALLOWED_END_GAP) {
            vipModuleRes.setEnd(visitEndTimestamp);
        }
        
        return vipModuleRes;
    }
    
    /**
     * A single candidate is returned as is, whatever its confidence; when there are several, only
     * those sharing the highest max confidence are kept.
     */
    private Collection<VipModuleRes> chooseMatchingVIPs(List<VipModuleRes> potentialMatches, long visitEndTimestamp) {
        if (potentialMatches == null || potentialMatches.isEmpty()) {
            return null;    
        } else if (potentialMatches.size() == 1) {
            return potentialMatches;
        } else {
            List<VipModuleRes> res = new ArrayList<VipModuleRes>();
            // Sorts the caller's list in place, in descending order, so the loop can stop at the
            // first lower confidence. Example: High, Medium, High sorts to High, High, Medium and
            // yields the two High records.
            Collections.sort(potentialMatches, Collections.reverseOrder(CONFIDENCE_COMPARATOR));
            VisitedPlaceConfidence maxConfidence = potentialMatches.get(0).getMaxConfidence();
            for (VipModuleRes vipCandidate : potentialMatches) {
                if (vipCandidate.getMaxConfidence() == maxConfidence) {
                    res.add(vipCandidate);
                } else {
                    break;
                }
            }
            potentialMatches = res;
        }
        return potentialMatches;
    }
    
    /**
     * Each matching place gets its own record with a fresh random interaction id, so it never
     * merges with an earlier record, and with High confidence because the place was found by
     * location.
     */
    private void createVipsFromVisit(long visitStartTimestamp, long visitEndTimestamp, IGeoCoordinate visitCenter, double visitRadius) {
        Collection<ATSOPlace> matchingPlaces = getPlacesByTsoVisit(visitCenter, visitRadius);
        if (matchingPlaces != null) {
            for (ATSOPlace place : matchingPlaces) {
                if (place == null) {
                    continue;
                }
                boolean isManualPlace = place instanceof ManualPlace;
                String placeId = place.getObjectId();
                String manualPlaceId = (isManualPlace ? placeId : null);
                // A manual place keeps its own id as the manual id plus its linked detected id,
                // which may be null; a detected place has no manual id.
                String detectedPlaceId = (isManualPlace ? ((ManualPlace)place).getDetectedPlaceId() : placeId);
                VipModuleRes vipModuleRes = new VipModuleRes(placeId, visitStartTimestamp, manualPlaceId, detectedPlaceId, UUID.randomUUID().toString(), VisitedPlaceConfidence.High);
                vipModuleRes.setEnd(visitEndTimestamp);
                vipModuleRes.setCenter(place.getCenter());
                vipEvents.put(vipModuleRes.getInteractionId(), vipModuleRes);
            }
        }
    }
    
    /**
     * Returns null, not an empty collection, when nothing matches. Detected places are scanned
     * first because manual places linked to a detected place depend on the ids collected here.
     */
    private Collection<ATSOPlace> getPlacesByTsoVisit(IGeoCoordinate visitCenter, double visitRadius) {
        Collection<ATSOPlace> res = null;
        Set<String> idsOfDetected = null;
        
        if (detectedPlaces != null && !detectedPlaces.isEmpty()) {
            for (DetectedPlace dp : detectedPlaces) {
                double dist = GeoUtil.calculateDistance(dp.getCenter(), visitCenter);
                if (dist < visitRadius) {
                    if (res == null) {
                        res = new ArrayList<ATSOPlace>();
                        idsOfDetected = new HashSet<String>();
                    }
                    res.add(dp);
                    idsOfDetected.add(dp.getObjectId());
                }
            }
        }
        
        if (manualPlaces != null && !manualPlaces.isEmpty()) {
            for (ManualPlace mp : manualPlaces) {
                if (mp == null) {
                    continue;
                }
                String relevantDetectedPlaceId = mp.getDetectedPlaceId();
                // The candidate link is used only when there is no confirmed detected-place link.
                if (relevantDetectedPlaceId == null) {
                    relevantDetectedPlaceId = mp.getCandidateDetectedPlaceId();
                }
                if (relevantDetectedPlaceId != null) {
                    // a manual place linked to a detected place is included only if that detected place matched
                    if (idsOfDetected != null && idsOfDetected.contains(relevantDetectedPlaceId)) {
                        if (res == null) {
                            res = new ArrayList<ATSOPlace>();
                        }
                        res.add(mp);
                    }
                } else {
                    // A manual place with no link at all is matched on its own center, against the
                    // same strict radius.
                    double dist = GeoUtil.calculateDistance(mp.getCenter(), visitCenter);
                    if (dist < visitRadius) {
                        if (res == null) {
                            res = new ArrayList<ATSOPlace>();
                        }
                        res.add(mp);
                    }
                }
            }
        }
        return res;
    }
    
    /**
     * Throws if a signal is already open, so starts and ends must alternate.
     */
    public void onVisitSignalCollectStart(TSOVisitEvent currTsoVisitStart) {
        if (this.currTsoVisitStart != null) {
            throw new IllegalStateException("received a TsoVisitStart while in an ongoing TsoVisit!");
        }
        
        List<VipModuleRes> collectRecentlyStartedVIPsAroundVisit = collectRecentlyStartedVIPsAroundVisit(currTsoVisitStart);
        // An empty list replaces null, so onVisitInPlaceStart always has a list to append to
        // during the signal.
        this.potentialVIPsForCurrentVisit = collectRecentlyStartedVIPsAroundVisit == null ? new ArrayList<VipModuleRes>() : collectRecentlyStartedVIPsAroundVisit;
        this.currTsoVisitStart = currTsoVisitStart;
    }
    
    private List<VipModuleRes>  collectRecentlyStartedVIPsAroundVisit(TSOVisitEvent currTsoVisit) {
        if (vipEvents == null || vipEvents.isEmpty()) {
            return null;
        }
        List<VipModuleRes> res = null;
        // Example: a signal at 12:00 with the default five-minute lookback accepts records
        // starting at 11:55 or later, including ones that start after 12:00.
        long maxAllowedStartInclusive = currTsoVisit.getTimestamp() - visitSignalLookbackMlliseconds;
        for (VipModuleRes vips : vipEvents.values()) {
            if ((vips.getStart() >= maxAllowedStartInclusive) && isNear(vips, currTsoVisit)) {
                if (res == null) {
                    res = new ArrayList<VipModuleRes>();
                }
                res.add(vips);
            }
        }
        
        return res;
    }
    
    /**
     * The comparison is strict, so a record exactly at the accuracy distance does not count as
     * near; the event itself is the point measured from.
     */
    private boolean isNear(VipModuleRes vips, TSOVisitEvent tsoVisit) {
        double distance = GeoUtil.calculateDistance(vips.getCenter(), tsoVisit);
        return distance < tsoVisit.getAccuracy();
    }
}
