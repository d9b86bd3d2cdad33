package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.places.datatypes.visit.IVisitListener;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common.WifiScan;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit.Visit;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.wifisim.WifiSimilarityAlg;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a stream of wifi scans into visits. A candidate visit is reported as started only after a
 * strong match, at least MinVisitScans matches and more than 10 minutes since its start. Its end
 * is reported only when the next new visit is created.
 */
public class VisitWifiDetectorImpl implements IVisitDetectorImpl {

    private final String userId;

    private static final String TAG = VisitWifiDetectorImpl.class.getSimpleName();

    private final ITSOLogger logger;


    private final List<IVisitListener> m_listeners;

    public static final double ZeroLevel = -100;
    public static final int TOLERANCE = -86;

    public static final int windowLength = 10;
    public static final int MinVisitScans = 5;

    private final WifiSimilarityAlg scans;

    private final int SameVisitMaxDistance = 80; //meters, distance between visits considered the same
    private static final int SameVisitTimeDiff = 10; //minutes, time between visits considered the same

    private Visit currentVisit = null;
    private final List<Visit> visits;

    private ILocationData lastFuseLocation = null;

    private int countWeakMatch = 0;

    private Similarity lastWifiSimilarity;
    private static final int EndVisitByWeakCounts = 3;

    private long lastTimeStamp = -1;
    private Visit coldVisit = null;

    private static final int ShortVisitTime = 15; //minutes, visits with time less shall be dropped

    public VisitWifiDetectorImpl(ITSOLogger logger, String userId) {
        m_listeners = new ArrayList<>();
        visits = new ArrayList<>();

        this.userId = userId;
        this.logger = logger;
        scans = new WifiSimilarityAlg(this.logger);
    }

    @Override
    public void onWifiRecieve(WifiScan wifiScan) {

        // Set first: every later step reads lastTimeStamp as the current scan time.
        setCurrentTime(wifiScan.getTimeStamp());
        lastWifiSimilarity = scans.addScan(wifiScan);
        logger.d(TAG, "Time=" + wifiScan.getTimeStamp() + " " + lastWifiSimilarity.name());

        if (currentVisit == null) {
            Visit maybeVisit = new Visit(lastFuseLocation, wifiScan.getTimeStamp(), userId);

            if (scans.initialSignatureUpdate(maybeVisit.getSignature())) {
                if (!visits.isEmpty()) {
                    //previous visit has been created - we need to decide about reusing it guided by distance and time
                    Visit prevVisit = visits.get(visits.size() - 1);
                    double distance = (prevVisit.getCenterCoordinate() == null || maybeVisit.getCenterCoordinate() == null) ? Double.MAX_VALUE
                            : calculateDistance(prevVisit.getCenterCoordinate(), maybeVisit.getCenterCoordinate());
                    // In seconds, compared against 10 * 60 = 10 minutes. E.g. end 1,000,000 ms and
                    // now 1,450,000 ms gives 450 s, so the visit is reused.
                    long timeDiff = (lastTimeStamp - prevVisit.getEndTime()) / 1000;
                    // Distance is in meters. A previous visit with no end time set is reused
                    // however long ago it was.
                    if (distance < SameVisitMaxDistance && (prevVisit.getEndTime() < 0 || timeDiff < 10 * 60)) {
                        //close enough in distance and time - reuse the previous visit
                        currentVisit = prevVisit;
                        currentVisit.setEndVisit(-1);
                        // The previous visit continues, so its pending end must not be reported.
                        resetColdVisit();
                    }
                }
                if (currentVisit == null) {
                    //previous visit has not been found or not meeting distance and time criterion
                    currentVisit = maybeVisit;
                    // Only now is the end of the earlier frozen visit reported.
                    handleColdVisit();
                }

                countWeakMatch = 0;
            }
        } else if (lastWifiSimilarity != Similarity.NoSimilarity) {
            //in visit - update fuse location always
            currentVisit.setLocation(lastFuseLocation);
            Similarity level = scans.updateSimilarSignature(currentVisit.getSignature());
            if (level != Similarity.StrongSimilarity) {
                // Weak matches only count against a reported visit. An unreported candidate is
                // simply dropped.
                if (wasVisitBeginReported()) {
                    handleWeakMatch();
                } else {
                    //need to reset current visit to let a new one to be made
                    currentVisit = null;
                    countWeakMatch = 0;
                }
            } else if (!wasVisitBeginReported() && currentVisit.getSignature().getMaximumMatchCount() >= MinVisitScans
                    && timeDiffInMinutes(currentVisit.getStartTime(), lastTimeStamp) > 10) {
                reportVisitBegin(currentVisit);
            } else if (wasVisitBeginReported()) {
                // A strong match clears the tentative end and the count of earlier weak matches.
                currentVisit.setEndVisit(-1);
                countWeakMatch = 0;
            }
        } else {
            // With no similarity, an unreported candidate is left in place.
            if (wasVisitBeginReported()) {
                //can end current visit when no similarity found
                freezeVisit();
            }
        }
    }

    private long timeDiffInMinutes(long start, long end) {
        // Integer division truncates: 659,999 ms gives 10.
        return (end - start) / 1000 / 60;
    }

    private boolean wasVisitBeginReported() {
        if (visits.isEmpty()) {
            return false;
        }

        //visit started is reported when it's on the visit list
        Visit curVisit = visits.get(visits.size() - 1);

        // Compares by identity. A reused previous visit counts as already reported.
        return curVisit == currentVisit;
    }

    private void resetColdVisit() {
        //no reason to report visit end - reuse earlier visit
        coldVisit = null;
    }

    /**
     * current visit becomes cold - its end is reported when a new visit is created
     */
    private void freezeVisit() {
        if (currentVisit != null) {
            // Keeps the tentative end time set by the first weak match; it is overwritten only
            // when unset or earlier than the start.
            if (currentVisit.getEndTime() <= 0 || currentVisit.getEndTime() < currentVisit.getStartTime()) {
                currentVisit.setEndVisit(lastTimeStamp);
            }

            coldVisit = currentVisit;
            currentVisit = null;
            countWeakMatch = 0;
        }
    }

    /**
     * if end of visit was not reported - report it now
     */
    private void handleColdVisit() {
        if (coldVisit != null) {
            reportVisitEnd(coldVisit);
            coldVisit = null;
        }
    }


    @Override
    public void onLocationRecieve(ILocationData fuseLocation) {
        lastFuseLocation = fuseLocation;
        // Only fills a missing center. Later locations are still kept in lastFuseLocation for the
        // next visit.
        if (currentVisit != null && currentVisit.getCenterCoordinate() == null) {
            currentVisit.setLocation(fuseLocation);
        }
    }

    @Override
    public void registerVisitListener(IVisitListener listener) {
        // Duplicates are not checked; a listener added twice is notified twice.
        m_listeners.add(listener);
    }

    @Override
    public List<IVisitListener> getVisitListeners() {
        // Returns the live list, so changes to it affect notification.
        return m_listeners;
    }

    @Override
    public void unregisterVisitListener(IVisitListener listener) {
        m_listeners.remove(listener);

    }

    /**
     * @return : returns reported visits, without the finished short ones
     */
    @Override
    public List<Visit> getVisits() {
        return cleanShortVisits();
    }


    private List<Visit> cleanShortVisits() {
        List<Visit> res = new ArrayList<>();
        for (Visit v : visits) {
            // Whole minutes: 14 min 59 s gives 14, and that finished visit is dropped. Visits with
            // a negative end time are still open and always kept.
            long dur = (v.getEndTime() - v.getStartTime()) / 1000 / 60;
            if (v.getEndTime() < 0 || dur >= ShortVisitTime) {
                res.add(v);
            }
        }

        return res;
    }

    @Override
    public Visit getCurrentVisit() {
        return currentVisit;
    }


    @Override
    public void reportVisitBegin(Visit visit) {
        boolean reportVisit = false;

        // Adding only when not already last keeps a reused visit from being reported as started
        // twice.
        if (visits.isEmpty()) {
            visits.add(visit);
            reportVisit = true;
        } else if (visits.get(visits.size() - 1) != visit) {
            visits.add(visit);
            reportVisit = true;
        }

        if (reportVisit) {
            logger.d(TAG, "Visit start " + visit.getStartTime() + " "
                    + (visit.getFuseLocation() == null ? "no location"
                    : visit.getFuseLocation().getLatitude() + " " + visit.getFuseLocation().getLongitude()));

            for (IVisitListener listener : m_listeners) {
                listener.onVisitStarted(visit);
            }
        }
    }

    @Override
    public boolean isInStableVisitState() {
        // True only while the current visit has no end time and the last scan was a moderate or
        // strong match.
        return isInVisit() && isStable();
    }

    private boolean isStable() {
        boolean isStable = false;
        if (lastWifiSimilarity != null) {
            switch (lastWifiSimilarity) {
                case ModerateSimilarity:
                case StrongSimilarity:
                    isStable = true;
                    break;
                case NoSimilarity:
                case WeakSimilarity:
                    break;
                default:
                    logger.e(TAG, "received an unhandled Similarity: " + lastWifiSimilarity);
                    break;
            }
        }
        return isStable;
    }

    private boolean isInVisit() {
        // After the first weak match sets an end time, this is false even though currentVisit is
        // still held, until a strong match clears that end time.
        return (currentVisit != null) && (currentVisit.getEndTime() <= 0);
    }

    @Override
    public void reportVisitEnd(Visit visit) {
        if (visit != null) {
            for (IVisitListener listener : m_listeners) {
                listener.onVisitEnded(visit);
            }
            logger.d(TAG, "Visit end " + visit.getEndTime());
        }
    }

    private void handleWeakMatch() {
        // The first weak match sets a tentative end time and counts 1. The 4th weak match with
        // no strong match between, when the count is 3, freezes the visit.
        if (countWeakMatch == VisitWifiDetectorImpl.EndVisitByWeakCounts) {
            freezeVisit();
        } else if (countWeakMatch == 0) {
            currentVisit.setEndVisit(lastTimeStamp);
            countWeakMatch++;
        } else {
            countWeakMatch++;
        }
    }

    @Override
    public void rePlayVisits() {
        logger.d(TAG, "Replay visits");
    }

    private void setCurrentTime(long ts) {
        lastTimeStamp = ts;
    }

    private double calculateDistance(TSOCoordinate v1, TSOCoordinate v2) {
        // Haversine on a 6371 km sphere, returned in meters. 0.001 degrees of latitude is about
        // 111 m, beyond SameVisitMaxDistance.
        Double lat1 = v1.getLatitude(), lat2 = v2.getLatitude();
        Double lon1 = v1.getLongitude(), lon2 = v2.getLongitude();

        Double R = 6371d; // km
        Double dLat = toRadians(lat2 - lat1);
        Double dLon = toRadians(lon2 - lon1);
        lat1 = toRadians(lat1);
        lat2 = toRadians(lat2);

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(lat1) * Math.cos(lat2) *
                        Math.sin(dLon / 2) * Math.sin(dLon / 2);
        Double c = 2 * Math.asin(Math.sqrt(a));
        return R * c * 1000;
    }

    private double toRadians(Double deg) {
        return deg * 3.1415926 / 180d;
    }
}
