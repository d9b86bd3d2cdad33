/*
 * Keeps the location samples that fall within a fixed distance of one cluster's center, then
 * scores how many long night or working-hours stays they show. Callers add samples through
 * addFuseData or addAllFuseData, then call countNightVisits or calcWorkingDaysVisits, which both
 * run countVisits with a VisitTimeofDay rule. countVisits turns qualifying moments into half-hour
 * buckets, converts the bucket count into minutes, and adds a decayed weight for each long stay
 * before storing the rounded-up total. Gaps are measured against the preceding stored sample, so
 * the counting expects samples added in time order. The static hour, weekday and day-of-year
 * helpers are shared with the rule classes.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.homeworkdetection;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.Cluster;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GeoUtil;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.NavigableSet;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

public class ProcessedClusterData {

    /**
     * When true, countVisits prints each in-hours sample, each counted stay and the final total to
     * standard output.
     */
    private boolean verbose = false;

    /**
     * Bucket width of 30 minutes. Each distinct bucket touched during a visit adds 30 minutes to
     * its duration.
     */
    private static final long HASH_RES_IN_MILLIES = 1000 * 60 * 30L;
    /**
     * This is the largest allowed gap, 6 hours in milliseconds, between the offset estimated from
     * longitude and a timezone id's raw offset. Above it, the id is ignored.
     */
    public static final int OFFSET_TH = 6 * 3600 * 1000;
    private static final long T_5_MINUTES_IN_MILLIES = TimeUnit.MINUTES.toMillis(5L);
    /**
     * After a long stay is counted, samples in the following 18 hours are skipped so that one stay
     * is not counted twice.
     */
    private static final long T_18_HOURS_IN_MILLIES = TimeUnit.HOURS.toMillis(18L);
    /**
     * A gap of more than 12 hours between consecutive stored samples starts a fresh visit.
     */
    private static final long T_12_HOURS_IN_MILLIES = TimeUnit.HOURS.toMillis(12L);

    static final int T_3_HOURS_IN_MINUTES = 180;
    static final int T_6_HOURS_IN_MINUTES = 360;
    private static final double NEAR_CLUSTER_CENTER_DISTANCE = 100;

    /**
     * Each counted stay is weighted by 0.95 raised to its age in whole days. For example, a stay
     * 10 days before now adds about 0.60.
     */
    private static final float DECAY_FACTOR = 0.95f;

    private List<ClusterLocation> locationsInCluster;
    private Cluster cluster;
    private int longVisitsCount;
    private long lastUpdateVisitTime;
    /**
     * Minutes gathered in the current, not yet counted visit. It is zeroed when a sample falls
     * outside the rule's hours or a new visit starts.
     */
    private int recordedMinutes;

    /**
     * The last sample stored while near the center. It is cleared when a sample lands away, so
     * each chain of links covers one unbroken stay.
     */
    ClusterLocation previousClusterLocation = null;


    public ProcessedClusterData(Cluster cluster) {
        this.cluster = cluster;
        locationsInCluster = new ArrayList<>();
    }

    public Cluster getCluster(){
        return cluster;
    }

    public int getNightsVisits() {
        return longVisitsCount;
    }

    public void addAllFuseData(List<FuseSensorData> data) {
        for (FuseSensorData fuseSensorData : data) {
            addFuseData(fuseSensorData);
        }
    }

    /**
     * Samples away from the center are not stored, but they break the previous-sample chain.
     */
    public void addFuseData(FuseSensorData fuseSensorData) {
        ILocationData locationData = fuseSensorData.getLocationData();
        Coord coord = new Coord(locationData.getLatitude(), locationData.getLongitude());
        String timezone = fuseSensorData.getLocationData().getTimezone();
        if (isCloseToClusterCenter(coord)) {
            ClusterLocation currentClusterLocation= new ClusterLocation(locationData, previousClusterLocation, timezone);
            locationsInCluster.add(currentClusterLocation);
            previousClusterLocation = currentClusterLocation;
        } else
            previousClusterLocation = null;
    }

    private boolean isCloseToClusterCenter(Coord location) {
        return GeoUtil.calculateDistance(cluster.getCenter(), location) < NEAR_CLUSTER_CENTER_DISTANCE;
    }


    public int countNightVisits(long now){
        return countVisits(now, new NightVisitCondition(),"Nights");
    }

    public int calcWorkingDaysVisits(long now){
        return countVisits(now, new WorkingHoursVisitCondition(),"Working days");
    }

    /**
     * Walks every stored sample, skipping those outside the rule's hours and those inside the
     * 18-hour block after the last counted stay. It returns 0 when nothing is stored. It resets
     * lastUpdateVisitTime to -1 so each call starts without a blocked window.
     */
    public int countVisits(long now, VisitTimeofDay visitTimeofDay,String congName) {

        if (locationsInCluster.isEmpty())
            return 0;
        // Starting from the first sample makes the first gap test compare that sample with itself,
        // giving a gap of zero.
        ILocationData previousLocation=!locationsInCluster.isEmpty() ? locationsInCluster.get(0).getLocationData() : null;

        int dayInYear =-1;
        int dayInYearTmp = -1;
        float vcnt =0;

        lastUpdateVisitTime =-1;

        long time=0;
        // A sorted set of half-hour bucket indices. The cast to NavigableSet below depends on it
        // being a TreeSet.
        Collection<Long> instantiationSet = new TreeSet<>();
        int count=0;
        for(ClusterLocation clusterLocation : locationsInCluster){
            ILocationData currentLocation = clusterLocation.getLocationData();
            time=currentLocation.getTime();
            String timezone = clusterLocation.getTimezone();

            if(visitTimeofDay.isVisitTime(time, currentLocation.getLongitude(), timezone)){

                if(time > lastUpdateVisitTime){
                    dayInYearTmp=dayInYearTmp= getDayOfYear(time,currentLocation.getLongitude(),timezone);
                    // Rules that are not overnight restart at each new local day. Any rule
                    // restarts after a gap of more than 12 hours.
                    if ((dayInYearTmp != dayInYear && !visitTimeofDay.isOvernightVisit())
                            || time-previousLocation.getTime() > T_12_HOURS_IN_MILLIES) {
                        instantiationSet.clear();
                        recordedMinutes=0;
                        if(verbose)System.out.println(" clear visit ");
                    }

                    count =printLocation(count, time, cluster.getPlaceId());

                    // On an empty set only the current instant is sampled. Otherwise the walk
                    // back-fills from the previous sample's time, never going earlier than the end
                    // of the last blocked window.
                    long prvTime=instantiationSet.isEmpty() ? time : previousLocation.getTime();
                    // Steps back in 5-minute increments, adding the bucket of each in-hours
                    // instant. For example, with the previous sample at 22:40 and the current one
                    // at 23:20 under the night rule: 23:20 down to 23:00 pass the hour test, while
                    // 22:55 down to 22:40 fail it.
                    for (long t = time ; t >= Math.max(prvTime,lastUpdateVisitTime) ; t -=T_5_MINUTES_IN_MILLIES) {
                        if(visitTimeofDay.isVisitTime(t, currentLocation.getLongitude(), timezone))
                            instantiationSet.add(t / HASH_RES_IN_MILLIES);
                    }

                    // Duration is the bucket count times 30 minutes. For example, 7 buckets give
                    // 210 minutes, which passes the night rule's more than 180.
                    int duration= (int) (HASH_RES_IN_MILLIES * instantiationSet.size()/1000.0/60.0);
                    recordedMinutes =duration;
                    if(instantiationSet.size() > 0) {
                        long start=instantiationSet.iterator().next() * HASH_RES_IN_MILLIES;
                        long end = ((NavigableSet<Long>) instantiationSet).last() * HASH_RES_IN_MILLIES;
                        // The span from the first bucket start to the last. For example, 7
                        // consecutive buckets span 180 minutes.
                        double timeFrameDurationInMinutes = (end-start)/1000.0/60;
                        if(visitTimeofDay.isLongStay(duration,timeFrameDurationInMinutes)){
                        // Adds the decayed weight, then blocks the next 18 hours and empties the
                        // buckets so the same stay is not scored again.
                        vcnt+=decay(now, time);
                        lastUpdateVisitTime =time+ T_18_HOURS_IN_MILLIES;//visit window
                            instantiationSet.clear();

                        printProgress(vcnt, duration, start, end);}
                    }
                }

            }else{
                recordedMinutes=0;//stop counting duration
            }

            previousLocation=clusterLocation.getLocationData();
            dayInYear =dayInYearTmp;

        }
        printFinalCount(vcnt, congName, cluster.getCenter(), cluster.getPlaceId());

        // Rounded up, so a summed weight of 2.3 reports 3 visits.
        longVisitsCount = (int) Math.ceil(vcnt);

        return longVisitsCount;
    }

    private static float decay(long now, long time) {
        // A negative now disables decay, giving each stay weight 1. The TimeUnit conversion
        // truncates the age to whole days.
        return (float) (now<0 ? 1f : Math.pow(DECAY_FACTOR, TimeUnit.DAYS.convert(now - time,TimeUnit.MILLISECONDS)));
    }

    public int getRecordedMinutes() {
        return recordedMinutes;
    }

    public long getLastUpdateVisitTime() {
        return lastUpdateVisitTime;
    }

    private void printFinalCount(float vcnt, String visitType, Coord center, String placeId) {
        if(verbose){
            double cntLat= center.getLatitude();
        double cntLon= center.getLongitude();
        System.out.printf("+++++++++++++   %s %s\t visits-count:%d\t location:%.5f,%.5f  \tplace-id:%s" +
                "\n\n",visitType,vcnt > 1 ? "[V]":"", vcnt,cntLat,cntLon, placeId);}
    }

    private void printProgress(float vcnt, int duration, long start, long end) {
        if(verbose){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        String first=simpleDateFormat.format((start));
        String last=simpleDateFormat.format((end));
        System.out.printf("-- minutes:%d  vcnt:%d  duration:[%s-%s]  place-id:%s\n", duration, vcnt,first, last, cluster.getPlaceId());}
    }


    private int printLocation(int count, long time, String placeId) {
        if(verbose){
        count++;
        if((count) % 1==0){
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("DDD dd EEE HH:mm");
            System.out.println(simpleDateFormat.format(time)+"      time="+time+ "   place-id="+ placeId);
        }}
      return  count;
    }

    public List<ClusterLocation> getLocationsInCluster() {
        return locationsInCluster;
    }

    /**
     * Leaves recordedMinutes, lastUpdateVisitTime and the previous-sample link unchanged.
     */
    public void reset() {
        locationsInCluster.clear();
        longVisitsCount=0;
    }


    /**
     * Uses the timezone id only when its raw offset is within 6 hours of an offset estimated from
     * longitude at 15 degrees per hour, rounded. For example, longitude 34.8 gives round(2.32) = 2
     * hours. Otherwise, or when the id is null, it uses the zone set by setTimeZone.
     */
    int getDayOfYear(long timeInMillis, double longitude, String timezone) {

        //use a better estimator of dtz using timezone_id
        if (timezone != null) {
            TimeZone tz = TimeZone.getTimeZone(timezone);
            int dtz = (int) (Math.floor(((24.0 * longitude) / 360.0) + 0.5));
            int ds = (3600 * 1000) * dtz;
            int rawOffset = tz.getRawOffset();

            if (Math.abs(ds - rawOffset) < OFFSET_TH) {
                Calendar cal = Calendar.getInstance(tz);
                cal.setTimeInMillis(timeInMillis);
                return cal.get(Calendar.DAY_OF_YEAR);
            }
        }
        Calendar cal = Calendar.getInstance();
        setTimeZone(longitude, cal);
        cal.setTimeInMillis(timeInMillis);
        return cal.get(Calendar.DAY_OF_YEAR);
    }


    /**
     * Chooses the zone the same way as getDayOfYear. Calendar.DAY_OF_WEEK runs from 1 for Sunday
     * to 7 for Saturday.
     */
    public static int getDayOfWeek(long timeInMillis, double longitude, String tzId) {

        //use a better estimator of dtz using timezone_id
        if (tzId!=null) {
            TimeZone tz = TimeZone.getTimeZone(tzId);
            int dtz = (int) (Math.floor(((24.0 * longitude) / 360.0) + 0.5));
            int ds = (3600 * 1000) * dtz;
            int rawOffset = tz.getRawOffset();

            if (Math.abs(ds - rawOffset) < OFFSET_TH) {
                Calendar cal = Calendar.getInstance(tz);
                cal.setTimeInMillis(timeInMillis);
                return cal.get(Calendar.DAY_OF_WEEK);
            }
        }
        Calendar cal = Calendar.getInstance();
        setTimeZone(longitude, cal);
        cal.setTimeInMillis(timeInMillis);
        return cal.get(Calendar.DAY_OF_WEEK);
    }



    /**
     * Chooses the zone the same way as getDayOfYear and returns the 0 to 23 hour that both visit
     * rules test.
     */
    public static int getHourOfDay(long timeInMillis, double longitude, String tzId) {
        //use a better estimator of dtz using timezone_id
        if (tzId!=null) {
            TimeZone tz = TimeZone.getTimeZone(tzId);
            int dtz = (int) (Math.floor(((24.0 * longitude) / 360.0) + 0.5));
            int ds = (3600 * 1000) * dtz;
            int rawOffset = tz.getRawOffset();

            if (Math.abs(ds - rawOffset) < OFFSET_TH) {
                Calendar cal = Calendar.getInstance(tz);
                cal.setTimeInMillis(timeInMillis);
                return cal.get(Calendar.HOUR_OF_DAY);
            }
        }
        Calendar cal = Calendar.getInstance();
        setTimeZone(longitude, cal);
        cal.setTimeInMillis(timeInMillis);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Ignores the longitude and always applies one fixed named zone, so the fallback does not
     * depend on where the sample was taken.
     */
    private static void setTimeZone(double longitude, Calendar cal) {
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Jerusalem");
        cal.setTimeZone(timeZone);
    }
}
