/*
 * Turns time-ordered fuse location samples and visit records into lists used for place detection,
 * and fills long gaps between consecutive samples. applyPolicyChange walks sample pairs; where two
 * samples are close and more than two minutes apart, it swaps the earlier coord for a weighted
 * copy of the later one built by sampleInBetween. applyPolicyChangeForHWDetection instead inserts
 * one-minute samples at the earlier location through sampleInBetweenForHWDetection. Both cap the
 * filled gap by a limit taken from the policy history, which getPolicies reads through one
 * forward-only iterator for the whole walk, so policies are used in list order as samples advance.
 * The other methods count or cut samples by calendar day, or expand iOS visits into coords or
 * per-minute samples.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.detection;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.eOSType;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IPolicyHistoryInfo;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;
import com.intel.wearable.platform.timeiq.places.datatypes.visit.TSOVisitAuditObj;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.FusePoint;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GeoUtil;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.SuperCoord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class contains util methods
 */
public class ResmapledFuse {

	/**
	 * Threshold on GeoUtil.calculateDistance between consecutive samples; only pairs at or below
	 * it get a weighted coord in applyPolicyChange.
	 */
	public static final int MAX_DISTANCE_DIFF_FOR_FUSE_RESAMPLING = 80;

	//3 days in millis
	private static final long THREE_DAYS = 3 * (24*3600*1000);

    public final static int  HighSampleRateMinutes    = 1;
    /**
     * Spacing of synthetic samples and the unit for gaps: 1 minute, or 60000 ms. A gap must exceed
     * twice this in applyPolicyChange and once this in the HW variant.
     */
    public final static int  HighSampleRateMillis     = HighSampleRateMinutes * 60 * 1000;

	//policy changes
	private static final int MAX_FAKE_FUSE_TIME_FOR_REGULAR_POLICIES = 3600000;
	/**
	 * Gap caps are added to the earlier sample's timestamp: 3600000 ms (one hour) by default, and
	 * 21600000 ms (six hours) when a non-REGULAR policy precedes a later policy change.
	 */
	private static final int MAX_FAKE_FUSE_TIME_FOR_STATIC_POLICIES = 21600000;
	private static final int HOUR_IN_MILLIS = 60*60*1000;//1 hour

	/**
	 * Mutable holder for the pair that getPolicies advances: prevPolicy is the last policy passed
	 * and currPolicy is the first one not yet behind the sample.
	 */
	private static class PrevCurrPolicies{
		private IPolicyHistoryInfo currPolicy;
		private IPolicyHistoryInfo prevPolicy;
	}

	/**
	 * Uses the current wall-clock time as the creation time stamped on every resulting SuperCoord.
	 */
	public static List<SuperCoord> applyPolicyChange(List<FuseSensorData> fuseList,
													 List<? extends IPolicyHistoryInfo> policies){
		return applyPolicyChange(fuseList, policies, System.currentTimeMillis());
	}

	public static List<SuperCoord> applyPolicyChange(List<FuseSensorData> fuseList,
													 List<? extends IPolicyHistoryInfo> policies, long curTime){
		// With no policies or fewer than two samples there are no gaps to fill, so each sample
		// becomes a plain SuperCoord; a null fuseList yields an empty list through toSuperCoords.
		if(policies == null || policies.isEmpty() || fuseList == null || fuseList.size() < 2){
			//no need to add fake fuse : just return list as is
			return toSuperCoords(fuseList, curTime);
		} else {
			List<SuperCoord> list = new ArrayList<>();
			Iterator<? extends IPolicyHistoryInfo> iterator = policies.iterator();
			PrevCurrPolicies pPolicies = new PrevCurrPolicies();
			// Both fields are seeded with the first policy, so if that policy already lies after
			// the first gap, prev and curr are the same policy. The iterator lives for the whole
			// walk and only moves forward.
			pPolicies.prevPolicy = iterator.next();
			pPolicies.currPolicy = pPolicies.prevPolicy;

			Iterator<FuseSensorData> iterator1 = fuseList.iterator();
			FuseSensorData data = iterator1.next();
			while (iterator1.hasNext()){
				FuseSensorData next = iterator1.next();
				// Each pass emits the earlier sample of the pair; the last sample is added after
				// the loop.
				list.add(new SuperCoord(data, curTime));
				// Absolute difference, so a pair out of time order still counts as a gap of that
				// size.
				long timeDiff = Math.abs(next.getTimestamp() - data.getTimestamp());
				// Only pairs within the distance threshold and more than 120000 ms apart are
				// weighted.
				if(GeoUtil.calculateDistance(data.getLocationData(), next.getLocationData()) <= MAX_DISTANCE_DIFF_FOR_FUSE_RESAMPLING
						&& timeDiff > 2 * HighSampleRateMillis) { //add fake fuse point
					pPolicies = getPolicies(iterator, pPolicies, data);
					//resample fuse close in space and big it time using resample points
					long timeLimit = data.getTimestamp() + MAX_FAKE_FUSE_TIME_FOR_REGULAR_POLICIES;
					// Six-hour cap when the next policy change comes more than a minute after the
					// earlier sample and the policy before it is not REGULAR; otherwise the
					// one-hour cap stays. Example: sample at t, non-REGULAR policy at t-1h and
					// next policy at t+2h give a limit of t+6h.
					if(pPolicies.currPolicy.getTimestamp() > data.getTimestamp() + HighSampleRateMillis &&
							pPolicies.prevPolicy.getNewPolicy() != PolicyMode.REGULAR){
						timeLimit = data.getTimestamp() + MAX_FAKE_FUSE_TIME_FOR_STATIC_POLICIES;
					}
					// Drops the plain coord added for data in this pass, and the weighted coord
					// built from next takes its place; next itself is still emitted plainly on the
					// following pass.
					list.remove(list.size()-1);

					list.add(sampleInBetween(data, next, timeLimit, curTime));
				}
				data = next;
			}
			// Adds the final sample, which the loop body never emits because it only adds the
			// earlier sample of each pair.
			list.add(new SuperCoord(data, curTime));
			return list;
		}
	}



	/**
	 * Returns the input list itself when there is nothing to fill. Otherwise it builds a new list
	 * with synthetic samples between any samples more than one minute apart, with no distance
	 * check.
	 */
	public static List<FuseSensorData> applyPolicyChangeForHWDetection(List<FuseSensorData> fuseList,
																	   List<? extends IPolicyHistoryInfo> policies){
		if(policies == null || policies.isEmpty() || fuseList == null || fuseList.size() < 2){
			//no need to add fake fuse : just return list as is
			return fuseList;
		}

		List<FuseSensorData> list = new ArrayList<FuseSensorData>();
		Iterator<? extends IPolicyHistoryInfo> iterator = policies.iterator();
		PrevCurrPolicies pPolicies = new PrevCurrPolicies();
		pPolicies.prevPolicy = iterator.next();
		pPolicies.currPolicy = pPolicies.prevPolicy;


		Iterator<FuseSensorData> iterator1 = fuseList.iterator();
		FuseSensorData data = iterator1.next();
		while (iterator1.hasNext()){
			FuseSensorData next = iterator1.next();
			list.add(data);
			long timeDiff = Math.abs(next.getTimestamp() - data.getTimestamp());

			if(timeDiff > HighSampleRateMillis) { //add fake fuse point
				// Moves the shared policy pair up to this sample before the cap is chosen.
				pPolicies = getPolicies(iterator, pPolicies, data);
				//resample fuse close in space and big it time using resample points
				long timeLimit = 0;
				// The cap is six hours after data when a later policy change follows and the
				// preceding policy is not REGULAR, one hour when the preceding policy is not
				// REGULAR otherwise, and 0 when it is REGULAR. With 0, the end time min(next, 0)
				// is never above a positive sample time, so nothing is inserted.
				if(pPolicies.currPolicy.getTimestamp() > data.getTimestamp() + HighSampleRateMillis &&
						pPolicies.prevPolicy.getNewPolicy() != PolicyMode.REGULAR){
					timeLimit = data.getTimestamp() + MAX_FAKE_FUSE_TIME_FOR_STATIC_POLICIES;
				} else if(pPolicies.prevPolicy.getNewPolicy() != PolicyMode.REGULAR){
					timeLimit = data.getTimestamp() + MAX_FAKE_FUSE_TIME_FOR_REGULAR_POLICIES;
				}
				// Inserted samples land after data, which was added above, and before next, which
				// is added on the following pass, so the list stays in time order.
				sampleInBetweenForHWDetection(data, next, timeLimit, list);
			}
			data = next;
		}
		list.add(data);


		return list;
	}

	/**
	 * Emits copies of data's location stamped data+1min, data+2min and so on, while each stamp is
	 * strictly before min(next, timeLimit). Example: data at t, next at t+3.5min and a large limit
	 * give samples at t+1, t+2 and t+3 min. Each sample is built before the check that adds it.
	 */
	private static void sampleInBetweenForHWDetection(FuseSensorData data, FuseSensorData next, long timeLimit, List<FuseSensorData> list) {
		long sampleTime = data.getTimestamp() + HighSampleRateMillis;
		LocationData coord = new LocationData( data.getLocationData(), sampleTime);
		FuseSensorData fuseSensorData = new FuseSensorData(sampleTime, coord, sampleTime);
		long endTime = Math.min(next.getTimestamp(), timeLimit);
		while (sampleTime < endTime){
			list.add(fuseSensorData);
			sampleTime += HighSampleRateMillis;
			coord = new LocationData(data.getLocationData(), sampleTime);
			fuseSensorData = new FuseSensorData(sampleTime, coord, sampleTime);
		}
	}

	/**
	 * Converts each sample one-to-one with the same creation time; null gives an immutable empty
	 * list.
	 */
	public static List<SuperCoord> toSuperCoords(List<FuseSensorData> fuseSensorDatas, long curTime){
		if (fuseSensorDatas == null) {
            return Collections.emptyList();
        } else {
            List<SuperCoord> list = new ArrayList<>();
            for (FuseSensorData fuseSensorData : fuseSensorDatas) {
                list.add(new SuperCoord(fuseSensorData, curTime));
            }
            return list;
        }
	}


	/**
	 * Moves currPolicy forward until its timestamp is at least one minute after data, shifting the
	 * old curr into prev; if the iterator runs out, curr stays at the last policy read. Example:
	 * from a fresh holder, policies at t-2h, t-10m and t+30m with data at t leave prev at t-10m
	 * and curr at t+30m. The same holder is changed and returned.
	 */
	private static PrevCurrPolicies getPolicies(Iterator<? extends IPolicyHistoryInfo> iterator,
												PrevCurrPolicies pPolicies,
												FuseSensorData data){
		while (iterator.hasNext() && pPolicies.currPolicy.getTimestamp() < data.getTimestamp() + HighSampleRateMillis){
			pPolicies.prevPolicy = pPolicies.currPolicy;
			pPolicies.currPolicy = iterator.next();
		}
		return pPolicies;
	}

	/**
	 * Builds a coord at next's position and scales its weight by one plus the filled gap in
	 * minutes; the gap runs from one minute after data to the earlier of next and timeLimit.
	 * Example: data at t, next at t+10min and limit t+60min give a gap of 540000 ms, so the weight
	 * is multiplied by 10 and 540000 is stored as accumulated time.
	 */
	public static  SuperCoord sampleInBetween(FuseSensorData data, FuseSensorData next, long timeLimit){
		double timeDiff = Math.abs(data.getTimestamp() + HighSampleRateMillis - Math.min(next.getTimestamp(), timeLimit));
		SuperCoord superCoord = new SuperCoord(next);
		superCoord.setWeight( (1 + timeDiff/HighSampleRateMillis) * superCoord.getWeight());
        superCoord.setAccumulatedTime(timeDiff);
		return superCoord;
	}

	/**
	 * Same weighting as the three-argument overload, but the coord is stamped with the given
	 * creation time.
	 */
	public static  SuperCoord sampleInBetween(FuseSensorData data, FuseSensorData next, long timeLimit, long creationTime){
		double timeDiff = Math.abs(data.getTimestamp() + HighSampleRateMillis - Math.min(next.getTimestamp(), timeLimit));
		SuperCoord superCoord = new SuperCoord(next, creationTime);
		superCoord.setWeight( (1 + timeDiff/HighSampleRateMillis) * superCoord.getWeight());
		superCoord.setAccumulatedTime(timeDiff);
		return superCoord;
	}

	/**
	 * Counts distinct calendar days in the default time zone, keying each day as year + 1000 *
	 * dayOfYear.
	 */
	public static int uniqueFuseDataDays(List<FuseSensorData> fuseList){
		Set<Integer> daysSet = new HashSet<Integer>();
		for (FuseSensorData data : fuseList) {
			Calendar instance = Calendar.getInstance();
			instance.setTimeInMillis(data.getTimestamp());
			daysSet.add(instance.get(Calendar.YEAR) + 1000 * instance.get(Calendar.DAY_OF_YEAR));
		}
		return daysSet.size();
	}

	/**
	 * Keeps leading samples until one falls on a day beyond the first numOfDays distinct days,
	 * then stops; later samples are dropped even if they return to an earlier day. numOfDays 0
	 * returns an empty list.
	 */
	public static List<FuseSensorData> cutUniqeDays(List<FuseSensorData> fuseList, int numOfDays){
		List<FuseSensorData> cutoffList = new ArrayList<FuseSensorData>();
		Set<Integer> daysSet = new HashSet<Integer>();
		for (FuseSensorData data : fuseList) {
			Calendar instance = Calendar.getInstance();
			instance.setTimeInMillis(data.getTimestamp());
			int day_of_year = instance.get(Calendar.DAY_OF_YEAR) * 1000;
			int year = instance.get(Calendar.YEAR);
			daysSet.add(year + day_of_year);
			if(daysSet.size() > numOfDays){
				break;
			} else  {
				cutoffList.add(data);
			}
		}
		return cutoffList;
	}

    /**
     * Only iOS visits become points, and null entries are skipped. Every point's creation time is
     * the visit end of the list's last non-null entry.
     */
    public static List<SuperCoord> toSuperCoordList(List<TSOVisitAuditObj> fuseDatas) {

        List<SuperCoord> superCoords = null;
        if (fuseDatas == null) {
            superCoords = Collections.emptyList();
        } else if (fuseDatas.isEmpty()) {
            superCoords = Collections.emptyList();
        } else {
            long lastTimeTick = 0;
            for (int i = fuseDatas.size() - 1; i >= 0; i--) {
                if (fuseDatas.get(i) != null) {
                    lastTimeTick = fuseDatas.get(i).getVisitEnd();
                    break;
                }
            }
            superCoords = new ArrayList<>(fuseDatas.size());
            for (TSOVisitAuditObj fuseSensorData : fuseDatas) {
                if (fuseSensorData != null && fuseSensorData.getOsType() == eOSType.IOS) {
                    // min and max make a visit whose start and end are swapped still give a
                    // non-negative duration in milliseconds.
                    long visitStart = Math.min(fuseSensorData.getVisitEnd(), fuseSensorData.getVisitStart());
                    long visitEnd = Math.max(fuseSensorData.getVisitEnd(), fuseSensorData.getVisitStart());

                    double duration = visitEnd - visitStart;
                    // The point is timed at the visit start, and the visit length in ms is passed
                    // as the coord's duration.
                    FusePoint fusePoint = new FusePoint(fuseSensorData.getCenter().getLatitude(), fuseSensorData.getCenter().getLongitude(), visitStart);
                    SuperCoord superCoord = new SuperCoord(fusePoint, duration, lastTimeTick);
                    superCoord.setTimeZone(fuseSensorData.getTz());
                    superCoords.add(superCoord);
                }
            }
        }
        return superCoords;
    }

    /**
     * Expands each iOS visit into samples at its center, one per minute from start through end
     * inclusive. Example: start s and end s+150000 give samples at s, s+60000 and s+120000. Null
     * or empty input gives an immutable empty list.
     */
    public static List<FuseSensorData> applyPolicyChangeForHWDetection(List<TSOVisitAuditObj> fuseDatas) {
        List<FuseSensorData> fuseSensorDatas = null;
        if (fuseDatas == null) {
            fuseSensorDatas = Collections.emptyList();
        } else if (fuseDatas.isEmpty()) {
            fuseSensorDatas = Collections.emptyList();
        } else {
            fuseSensorDatas = new ArrayList<>(fuseDatas.size());
            for (TSOVisitAuditObj fuseSensorData : fuseDatas) {
                if (fuseSensorData != null && fuseSensorData.getOsType() == eOSType.IOS) {
                    long visitStart = Math.min(fuseSensorData.getVisitEnd(), fuseSensorData.getVisitStart());
                    long visitEnd = Math.max(fuseSensorData.getVisitEnd(), fuseSensorData.getVisitStart());
                    // Visits whose start is not positive, or that last three days or more, produce
                    // no samples. THREE_DAYS is 259200000 ms, computed in int arithmetic.
                    boolean visitHasValidTime = visitStart > 0 && visitEnd - visitStart < THREE_DAYS;
                    while(visitHasValidTime && visitStart <= visitEnd){
                        // Each sample takes its accuracy from the visit's radius and its timezone
                        // from the visit.
                        LocationData sensorData = new LocationData(visitStart, fuseSensorData.getCenter().getLatitude(), fuseSensorData.getCenter().getLongitude(), (float)fuseSensorData.getAccuracyRadiusInMeters(), 0f);
                        sensorData.setTimezone(fuseSensorData.getTz());

                        FuseSensorData fsd = new FuseSensorData(visitStart, sensorData, visitStart);
                        fuseSensorDatas.add(fsd);
                        visitStart = visitStart + HighSampleRateMillis;
                    }
                }
            }
        }

        return fuseSensorDatas;
    }
}
