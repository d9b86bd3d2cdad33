/*
 * Represents a detected place built from groups of SuperPoints, each holding SuperCoords. The
 * computed results are kept in a DetectedPlace, which also carries identity, semantic tag, address
 * and visit counts. The points live only in memory: objectToMap stores just the DetectedPlace
 * under the dbcluster key, and initObjectFromMap restores it with an empty point list. After
 * points are added, postProcessing fills the DetectedPlace in a fixed order, because the radius is
 * measured from the center just computed and the dimension statistics read the envelope just
 * stored. Statistics count distinct hours of stay in a 7 by 24 weekday-by-hour tensor, with hours
 * resolved in a time zone checked against each coord's longitude.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.ClusterStatistics;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.tensor.SparseTensor;
import com.intel.wearable.platform.timeiq.places.datatypes.place.IDetectedPlace;
import com.intel.wearable.platform.timeiq.places.datatypes.place.PlaceStatus;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.ConvexHull;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GeoUtil;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.Polygon;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.quadtree.SuperPoint;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.SuperCoord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Cluster implements IDetectedPlace{
	public static final String DBCLUSTER = "dbcluster";
    private static final long T_1_HOUR_IN_MILLIS = TimeUnit.HOURS.toMillis(1);
	/**
	 * Marked transient, so Java serialization skips it; the persisted state lives in dbCluster.
	 */
	private transient List<SuperPoint> points;
	private DetectedPlace dbCluster;
	
	public Cluster( String userId, long discoveryTime){
		points = new ArrayList<SuperPoint>();
		// A new place starts with an empty Coord center, empty statistics and the unknown semantic
		// tag; discoveryTime fills two of the arguments.
		dbCluster = new DetectedPlace(userId, null,new Coord(), discoveryTime, new ClusterStatistics(), discoveryTime, 0L, SemanticTag.PLACE_SEMATIC_UNKOWN,null, null, null );
	}

	public Cluster(DetectedPlace dbCluster) {
		super();
		this.dbCluster = dbCluster;
		this.points = new  ArrayList<SuperPoint>();
	}

	public Cluster(long id, String userId, List<SuperPoint> points){
        this(userId, id);
        addPoints(points);
	}
	
	/**
	 * Appends to the current list and creates it if it is null; the same SuperPoint objects are
	 * held, not copies.
	 */
	public void addPoints(Collection<SuperPoint> points){
        if (this.points == null) {
            this.points = new ArrayList<SuperPoint>(points.size());
        }
        this.points.addAll(points);
	}

    public void addPoint(SuperPoint point) {
        if (points == null) {
            points = new ArrayList<>();
        }
        points.add(point);
    }

    public List<SuperPoint> getPoints() {
        // Returns a new list holding the same SuperPoints, so callers cannot change this cluster's
        // list but can change the points in it.
        return (points == null) ? null : new ArrayList<>(points);
    }

	/**
	 * The center is the plain arithmetic mean of latitude and longitude over every SuperCoord,
	 * ignoring weights. With no coords the sums and the count are zero, so both components become
	 * NaN.
	 */
	public void calcCenter(){
        double sumLatitude = 0;
		double sumLongitude =0;
		double numOfPoints = 0;
        for (SuperCoord superCoord : getSuperCoords()) {
            numOfPoints++;
            sumLatitude += superCoord.getLatitude();
            sumLongitude += superCoord.getLongitude();
        }
		Coord newCenter = new Coord(sumLatitude/numOfPoints, sumLongitude/numOfPoints);
		getDbCluster().setCenter(newCenter);
	}
	/**
	 * The radius is the largest distance from the stored center to any coord, truncated to int. It
	 * reads the center, so calcCenter must run first.
	 */
	public void calcRadius(){
		Double maxDistance = 0d;
		Coord center = getDbCluster().getCenter();
        for (SuperCoord fuseSensorDataCoreCoordinate : getSuperCoords()) {
            Double distance = GeoUtil.calculateDistance(center.getLatitude(), center.getLongitude(), fuseSensorDataCoreCoordinate.getLatitude(), fuseSensorDataCoreCoordinate.getLongitude());
            maxDistance = distance > maxDistance ? distance : maxDistance;
        }
		getDbCluster().setRadius(maxDistance.intValue());
	}

	@Override
	public Polygon getEnvelope(){
		return new Polygon(getDbCluster().getEnvelope());
	}
	/**
	 * The envelope is the convex hull of every coord of every SuperPoint, stored on dbCluster as a
	 * DB polygon.
	 */
	void calcEnvelope(){
		List<SuperPoint> points = getPoints();
		List<Coord> coords = new ArrayList<Coord>();

		for(SuperPoint point : points){
			coords.addAll(point.getPoints());
		}

		List<Coord> convex_hull = ConvexHull.convex_hull(coords);
		Polygon result = new Polygon(convex_hull);
		getDbCluster().setEnvelope(result.toDBPolygon());
	}
	
	public boolean isPointInPolygon(Coord coord){
		return getEnvelope().isPointInPolygon(coord);
	}

	public ClusterStatistics getStats() {
		return getDbCluster().getStats();
	}

    @Override
    public String toString() {
        return "Cluster [id=" + getDbCluster().getObjectId() + ", center=" + getCenter() + ", semantic=" + getSemanticTag().name() + "]";
    }

    /**
     * Order matters: calcRadius reads the center from calcCenter, and calcStatistics reads the
     * envelope written by calcEnvelope.
     */
    public void postProcessing() {
		calcCenter();
		calcRadius();
		calcEnvelope();
		calcStatistics();
	}

    //check if less than 6 hours diff from calculated zone to given zone
	private boolean isValidTimezone(String usualTimezone, double longitude) {
        // Longitude gives an offset rounded to the nearest hour, floor(24*lon/360 + 0.5). Example:
        // lon 34.8 gives 2.82, which floors to 2 hours. The check compares this with the zone's
        // raw offset, which excludes daylight saving; a null or empty name is rejected.
        if ((usualTimezone != null) && (!usualTimezone.isEmpty())) {
            TimeZone usual = TimeZone.getTimeZone(usualTimezone);
            int calcOffset = ((int)Math.floor(24*longitude/360+0.5))*3600000;
            return Math.abs(calcOffset - usual.getRawOffset()) < 6* 3600000;
        }
        return false;
    }

    /**
     * update the clusters tensor
     * @param time - the time in millis GMT
     * @param duration - the duration in minutes
     * @param longitude - longitude
     * @param usualTimezoneName - the time zone to use
     * @param uniqueDays - set if the unique days (to be updated in need)
     * @param uniqueHours -  set of unique hours (to be update in need)
     * @param stats - cluster stay tensor (to be updated in need)
     */
    public void updateStayTensor(long time, int duration, double longitude, String usualTimezoneName, Set<Integer> uniqueDays, Set<Integer> uniqueHours, SparseTensor stats) {

        Calendar cal;
        // The named zone is used only when it passes the longitude check. Otherwise the default
        // zone is used, with its raw offset replaced by the longitude estimate.
        if (isValidTimezone(usualTimezoneName, longitude)) {
            cal = Calendar.getInstance(TimeZone.getTimeZone(usualTimezoneName));
        } else {
            cal = Calendar.getInstance();
            TimeZone tz = TimeZone.getDefault();
            int rawOffset = ((int)Math.floor(24*longitude/360+0.5))*3600000;
            tz.setRawOffset(rawOffset);
            cal.setTimeZone(tz);
        }

        cal.setTimeInMillis(time);
        // Records one hour mark for each 60 minutes starting at time, then backs up by the
        // overshoot to record the exact end. Example: duration 150 records t, t+1h and t+2h, and
        // the counter ends at -30, so the last mark is t+2h30m. Duration 0 records t twice, and
        // the hour set keeps only one.
        int numOfHours = duration;
        do {
            updateStayTensor(cal, time, stats, uniqueDays, uniqueHours);
            time +=T_1_HOUR_IN_MILLIS;
            numOfHours -= 60;
        } while (numOfHours > 0);
        time +=TimeUnit.MINUTES.toMillis(numOfHours);
        updateStayTensor(cal, time , stats, uniqueDays, uniqueHours);
    }

    /**
     * @param cal - the calendar to use when converting from millis to hours of week days
     * @param time - the time in millis
     * @param stats - cluster statistics tensor to be updated
     * @param uniqueDays - old days (will be updated with new day in need)
     * @param uniqueHours - old hours (will be updated with new hour in need)
     */
    private void updateStayTensor(Calendar cal, long time, SparseTensor stats, Set<Integer> uniqueDays, Set<Integer> uniqueHours) {
        cal.setTimeInMillis(time);
        // The day key is year*1000 + dayOfYear and the hour key is year*100000 + dayOfYear*100 +
        // hour; for example, day 45 at hour 13 adds 4513 to year*100000. The tensor changes only
        // when the hour key is new to uniqueHours.
        int day_of_year = cal.get(Calendar.DAY_OF_YEAR);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int year = cal.get(Calendar.YEAR);

        //update unique days
        uniqueDays.add(year * 1000 + day_of_year);

        //update stats tensor if there is a new hour
        if (uniqueHours.add(year*100000 + day_of_year*100 + hour)) {
            //there is a new hour
            int indexes[] = new int[2];
            // Calendar numbers Sunday as 1, so the row index runs from 0 (Sunday) to 6 (Saturday).
            // Cell [weekday, hour] gains 1 for each distinct calendar hour.
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
            indexes[0] = dayOfWeek;
            indexes[1] = hour;
            float currVal = stats.get(indexes);
            stats.set(indexes, currVal + 1);
        }
    }


    //TODO: can be calculated incrementally

	private void calcStatistics() {
		ClusterStatistics statistics = getDbCluster().getStats();
		SparseTensor stayTensor = statistics.getStayTensor();
		// Reuses any stay tensor already stored and adds to its counts; only a missing tensor is
		// created empty, with 7 weekday rows and 24 hour columns.
		if(stayTensor == null){
			stayTensor = new SparseTensor(new int[]{7,24});
			statistics.setStayTensor(stayTensor);
		}
		List<SuperPoint> points = getPoints();
		// The day and hour sets are shared across all coords, so overlapping stays count each
		// calendar hour once.
		Set<Integer> uniqueDays = new HashSet<Integer>();
		HashSet<Integer> hoursInClusterStatistics = new HashSet<Integer>();
		int numPoints = 0;
		double numEffectiveSamples = 0.0;
		double totalTime = 0.0;
		for(SuperPoint point : points){
			Collection<SuperCoord> pointsInList = point.getPoints();
			if (pointsInList != null && !pointsInList.isEmpty()){
				// numPoints counts list entries including null coords, while weight, time and the
				// tensor skip nulls.
				numPoints += pointsInList.size();
				for (SuperCoord sc : pointsInList) {
				    if (sc != null) {
                        numEffectiveSamples += sc.getWeight();
                        totalTime += sc.getAccumulatedTimeInMillis();
                        // Each coord's weight, truncated to int, is passed as its stay length in
                        // minutes.
                        updateStayTensor(sc.getTime(), (int)sc.getWeight(), sc.getLongitude(), sc.getTimezone(), uniqueDays, hoursInClusterStatistics, stayTensor);
                    }
				}
			}
        }
		statistics.setNumPoints(numPoints);
        statistics.setPointsTotalWeight(numEffectiveSamples);
        // Accumulated time is summed in ms and converted to whole minutes, truncating.
        statistics.setTotalTime(TimeUnit.MILLISECONDS.toMinutes((long) totalTime));
        statistics.setUniqueDays(uniqueDays.size());
		statistics.setStayTensor(stayTensor);

		//Calculate representative Dimension
		statistics.setMaxDimension(0d);
		statistics.setMinDimension((double)Integer.MAX_VALUE);

		// Reads the envelope stored by calcEnvelope, so this must run after it.
		List<Coord> envPoint = getEnvelope().getPoints();
		int size = envPoint.size();
		for (int i = 0; i < size; i++) {
			Coord coord_i = envPoint.get(i);
			for (int j = i+1; j < size; j++) {
				Coord coord_j  = envPoint.get(j);
				double distance = GeoUtil.calculateDistance(coord_i, coord_j);
				if (distance > statistics.getMaxDimension()){
					statistics.setMaxDimension(distance);
				}
				if (distance < statistics.getMinDimension()){
					statistics.setMinDimension(distance);
				}
			}
		}
	}
	
	public int getRadius(){
		return getDbCluster().getRadius();
	}

    @Override
    public PlaceStatus getStatus() {
        // Every cluster reports itself active, whatever its data.
        return PlaceStatus.PLACE_STATUS_ACTIVE;
    }

    //TODO: try to  hack DJ_Cluster to be of the same interface
    @Override
    public Coord getCenter() {
        return getDbCluster().getCenter();
    }

    @Override
    public boolean isPointInPlace(TSOCoordinate location) {
        // Tests the coordinate against the stored convex-hull envelope, not against the radius.
        return isPointInPolygon(new Coord(location.getLatitude(), location.getLongitude()));
    }

    @Override
    public String getPlaceId() {
        return getObjectId();
    }

    @Override
    public String getAddress() {
        return dbCluster == null ? null : dbCluster.getAddress();
    }

    @Override
    public long getDiscoveryTime() {
        return getDbCluster().getDiscoveryTime();
    }

    @Override
	public SemanticTag getSemanticTag() {
		return getDbCluster().getSemanticTag();
	}

	public void setSemanticTag(SemanticTag semanticTag) {
		getDbCluster().setSemanticTag(semanticTag);
	}

    public String getObjectId() {
        return getDbCluster().getObjectId();
    }

    public void setObjectId(String objectId) {
        getDbCluster().setObjectId(objectId);
    }

    public DetectedPlace getDbCluster() {
		return dbCluster;
	}

	public void setDbCluster(DetectedPlace dbCluster) {
		this.dbCluster = dbCluster;
	}

	public void resetPoints() {
		points.clear();
	}

	public String getUserId() {
		return getDbCluster().getUserId();
	}

	public void setUserId(String userId) {
		getDbCluster().setUserId(userId);
	}
    
    public static String genenerateId(int i ){
    	return String.valueOf(i);
    }
    /**
     * samplesNum is the number of SuperPoints, not coords, or -1 when the list is null.
     */
    public String info(){
    	return "Cluster [id=" + getDbCluster().getObjectId() + ", center=" + getCenter() + ", semantic=" + getSemanticTag().name()  + ", uniqueDays=" + getDbCluster().getStats().getUniqueDays() + ", samplesNum=" +  (points != null ? points.size() : -1) + "]";
    }

	@SuppressWarnings("unchecked")
	public void initObjectFromMap(Map<String,Object> objectAsMap){

		// Only the DetectedPlace is restored; points start empty because objectToMap never writes
		// them.
		dbCluster = MapConversionUtils.getIMappable(objectAsMap, DBCLUSTER, DetectedPlace.class);
		points = new ArrayList<>();
	}

	public Map<String,Object> objectToMap(){

		Map<String, Object> result  = new HashMap<>();
		result.put(DBCLUSTER, dbCluster.objectToMap());
		return result;

	}
 
	/**
	 * Equality depends only on dbCluster, matching hashCode; points play no part.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Cluster))
			return false;
		Cluster other = (Cluster) obj;
		if (dbCluster != null) {
			if (!dbCluster.equals(other.dbCluster)) {
				return false;
			}
		} else if (other.dbCluster != null) {
			return false;
		}
		return true;
	}
 
	@Override
	public int hashCode() {
		return dbCluster.hashCode();
	}
    
	/**
	 * isPointNearPolygon.
	 * @param coord the coord.
	 * @param minDistance the minDistance.
	 * @return true if coord distance from Polygon is maximum minDistance.
	 */
	public boolean isPointNearPolygon(Coord coord, double minDistance){
		// The bound is inclusive: a coord exactly minDistance away counts as near.
		double distanceFromEnvelope = getEnvelope().distanceFromEnvelope(coord);
		return distanceFromEnvelope <= minDistance;
	}

    /*
     * A cluster has no single location
     */
    public TSOCoordinate getLocation() {
        return null;
    }

    /*
     * Returns the place semantic name (ex. HOME) or empty string.
     */

    public String getNormalizedPlaceDescription(){return getPlaceDescription();}

    public String getPlaceDescription() {
	    SemanticTag semanticTag = getSemanticTag();
        return (semanticTag != null) ? semanticTag.name() : "";
    }

    @Override
    public void setHomeLongVisitCount(int homeLongVisitCount) {
        dbCluster.setHomeLongVisitCount(homeLongVisitCount);
    }

    @Override
    public void setWorkLongVisitCount(int workLongVisitCount) {
        dbCluster.setWorkLongVisitCount(workLongVisitCount);
    }

    @Override
    public int getHomeLongVisitCount() {
        return dbCluster.getHomeLongVisitCount();
    }

    @Override
    public int getWorkLongVisitCount() {
        return dbCluster.getWorkLongVisitCount();
    }

    /**
     * For each SuperPoint, the first coord with a non-null timezone sets the cluster's zone. The
     * break only leaves the inner loop, so a later SuperPoint overwrites it, and the last
     * SuperPoint with any timezone wins.
     */
    public void updateTimezone(){
		if (this.points != null) {
			if(!this.points.isEmpty()){
				for (SuperPoint sp : this.points) {
					if (sp != null && sp.size() > 0){
						Collection<SuperCoord> points = sp.getPoints();
						if (points != null && !points.isEmpty()){
							for (SuperCoord sc : points) {
								String timezone = sc.getTimezone();
								if (timezone != null){
									this.dbCluster.setTz(timezone);
									break;
								}
							}
						}
					}
				}
			}
		}
	}

    /**
     * Flattens the coords of all SuperPoints in list order. It returns null when points is null,
     * and an empty list when there are no SuperPoints.
     */
    public List<SuperCoord> getSuperCoords() {
        List<SuperCoord> superCoords = null;
        if (points != null) {
            superCoords = new ArrayList<>();
            for (SuperPoint superPoint : points) {
                superCoords.addAll(superPoint.getPoints());
            }
        }
        return superCoords;
    }
}
