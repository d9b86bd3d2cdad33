/*
 * Detects visits by combining fused location samples with Wi-Fi scan similarity. Each accepted
 * location sample goes to FusedLocVisitDetector, and the state it returns drives the visit state
 * machine here. VisitStart opens a tentative visit, held in hysteresis, unless that visit can be
 * merged into the previous one. VisitOngoing confirms the tentative visit once enough time has
 * passed and Wi-Fi agrees, or ends a confirmed visit when Wi-Fi similarity drops. VisitEnd closes
 * the visit. Wi-Fi scans feed two moving windows of Similarity values that this decision reads.
 * Visit changes are written through the DAO and reported to listeners.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs;

import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.places.visit.DBVisit;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.datatypes.visit.IVisitListener;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common.WifiScan;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit.Visit;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.wifisim.WifiSimilarityAlg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VisitFuseDetectorImpl implements IVisitDetectorImpl {


    /**
     * Last accepted location sample, used as the reference for the speed check; while it is null
     * the next sample is accepted without a check.
     */
    private ILocationData lastFuseLocation = null;
    /**
     * Visit being built; it is non-null whenever inAVisit or isVisitStartHysteresis is true, and
     * is set back to null when a visit ends.
     */
    private Visit currentVisit = null;
    private transient List<IVisitListener> listeners = new ArrayList<>();
    private transient List<Visit> visits = new ArrayList<>();
    private long lastTimeStamp = -1;
    /**
     * Last sample time written to the DAO by the periodic update, which limits those writes to one
     * per MIN_TIME_FOR_VISIT of sample time.
     */
    private long lastTimeStampRecordedForVisit = -1;
    /**
     * Count of consecutive samples rejected by the speed check; on the third rejection the sample
     * is accepted anyway.
     */
    private int numSamplesNotSent = 0;
    /**
     * Time of the VisitStart sample, measured against MIN_TIME_FOR_VISIT before a tentative visit
     * can be confirmed.
     */
    private long fusedLocStartOfVisit = -1;
    /**
     * True for a confirmed visit; isVisitStartHysteresis marks a tentative one that has not yet
     * been reported to listeners.
     */
    private Boolean inAVisit = false;
    private Boolean isVisitStartHysteresis = false;
    /**
     * Most recently ended or merged visit, the candidate for merging when the next VisitStart
     * arrives.
     */
    private Visit previousVisit = null;
    /**
     * Merge radii in meters; the wider one applies when the previous visit had to be read from the
     * DAO.
     */
    private static final int DISTANCE_LIMIT_FOR_COMBINING_VISITS = 40;
    private static final int DISTANCE_LIMIT_FOR_COMBINING_VISITS_FIRST_TIME = 100;
    private static final int TIME_LIMIT_FOR_COMBINING_VISITS = 1000 * 60 * 30; // 30 minutes
    /**
     * Threshold for the speed computed in checkIfValidSample; samples above it count as invalid.
     */
    private static final int SPEED_LIMIT_FOR_INVALID_SAMPLES = 100; // km/h
    private static final int MIN_TIME_FOR_VISIT = 1000 * 60 * 3; // 3 minutes
    private static final String TAG = VisitFuseDetectorImpl.class.getSimpleName();
    /**
     * Time of the latest accepted scan; isWiFiAvailable uses it to decide whether the Wi-Fi
     * windows are still fresh.
     */
    WifiScan lastWifiScan = null;
    Similarity lastWifiSimilarity = null;
    /**
     * Stays false until initialSignatureUpdate reports that the visit signature is established;
     * after that each scan is scored against it.
     */
    private boolean wifiSigSetup = false;
    /**
     * Moving window of the newest scan similarities, capped at simWindowSize, averaged by
     * getSmoothedWiFiSimilarityScore.
     */
    private List<Similarity> simWindow = new ArrayList<>();
    private final int simWindowSize = 5;
    private final boolean useWifi = true;
    private boolean ssidSigSetup = false;
    /**
     * Same window kept for the SSID signature of the visit; its setup scans add no entries.
     */
    private ArrayList<Similarity> ssidSimWindow = new ArrayList<Similarity>();
    private final int ssidSimWindowSize = 5;
    private final ITSOLogger logger;
    private final FusedLocVisitDetector locVisitDet;
    private final IGenericDaoImpl<DBVisit> visitDao;
    private final String userId;

    private WifiSimilarityAlg scans;

    private WifiSimilarityAlg ssidScans;

    /**
     * Restores state from the stored visit with the greatest start time. An ended visit becomes
     * the merge candidate. An open visit is resumed as already confirmed, with its location and
     * last sample time. The Wi-Fi windows start empty, so Wi-Fi counts as unavailable until scans
     * arrive.
     */
    public VisitFuseDetectorImpl(ITSOLogger logger, IGenericDaoImpl<DBVisit> visitDao, String userId) {
        this.logger = logger;
        locVisitDet = new FusedLocVisitDetector(this.logger);
        this.visitDao = visitDao;
        this.userId = userId;
        Visit lastOpenVisit = this.getLastOpenVisit();
        if (lastOpenVisit != null) {
            if (lastOpenVisit.isEnded()) {
                this.previousVisit = lastOpenVisit;
            } else {
                this.currentVisit = lastOpenVisit;
                this.inAVisit = true;
                this.lastFuseLocation = lastOpenVisit.getFuseLocation();
                this.lastTimeStamp = lastOpenVisit.getLastSampleTime();
                this.lastTimeStampRecordedForVisit = lastOpenVisit.getLastSampleTime();
            }
        }

        scans = new WifiSimilarityAlg(this.logger);
        ssidScans = new WifiSimilarityAlg(this.logger);

    }

    @Override
    public void onWifiRecieve (WifiScan lastwifiscan) {
        // A non-empty scan with no source at level -86 or above is dropped entirely and does not
        // even refresh lastWifiScan; an empty scan passes through and is scored.
        if (lastwifiscan.getSources().size() > 0) {
            Boolean bStrongSource = false;
            for (int i = 0; i < lastwifiscan.getSources().size(); i++) {
                if (lastwifiscan.getSources().get(i).getLevel() >= -86) {
                    bStrongSource = true;
                    break;
                }
            }
            if (bStrongSource == false)
            {
                return; //don't do anything
            }
        }

        if (lastwifiscan.getSources().size() > 0) {
            RecvSSIDWifi(lastwifiscan);
        }

        this.lastWifiScan = lastwifiscan;
        lastWifiSimilarity = Similarity.NoSimilarity;

        // Scans are scored only while a visit is tentative or confirmed; in both states
        // currentVisit is non-null.
        if (inAVisit || isVisitStartHysteresis) {
            if (!wifiSigSetup) {
                //The update similar signatures function first tries to identify similar signatures
                //if similar signatures exist, then they are updated
                //otherwise new signatures are created and added to the current visit
                //this is done in this way because wifi updates are infrequent
                scans.addScan(lastwifiscan);
                // While the signature is being set up, lastWifiSimilarity stays NoSimilarity and
                // is still pushed into the window, where it scores 0.
                wifiSigSetup = scans.initialSignatureUpdate(currentVisit.getSignature());
            } else {
                //The update similar signatures function first tries to identify similar signatures
                //if similar signatures exist, then they are updated
                //otherwise new signatures are created and added to the current visit
                //this is done in this way because wifi updates are infrequent
                // Assuming that keeping a moving window within the wifi sim we are not
                // missing out anything that we would have seen based on the absence of scan

                scans = new WifiSimilarityAlg(logger);
                scans.addScan(lastwifiscan);
                lastWifiSimilarity = scans.updateSimilarSignature(currentVisit.getSignature());
            }
            // Append, then trim the oldest entry, so the window holds at most five of the newest
            // values.
            simWindow.add(simWindow.size(), lastWifiSimilarity);
            if (simWindow.size() > simWindowSize) {
                simWindow.remove(0);
            }
        }

        logger.d(TAG, "Time=" + lastwifiscan.getTimeStamp() + " " + lastWifiSimilarity.toString());
    }


    /**
     * Mirrors the BSSID path against the SSID signature, but during setup it adds nothing to
     * ssidSimWindow; only scored scans enter that window.
     */
    public void RecvSSIDWifi(WifiScan lastwifiscan) {

        Similarity ssidSim = Similarity.NoSimilarity;
        if ( this.inAVisit || this.isVisitStartHysteresis) {
            if (ssidSigSetup == false) {
                ssidScans.addScan(lastwifiscan);
                ssidSigSetup = ssidScans.initialSignatureUpdate(this.currentVisit.getSSIDSignature());
            } else {
                ssidScans = new WifiSimilarityAlg(this.logger);
                ssidScans.addScan(lastwifiscan);
                ssidSim = ssidScans.updateSimilarSignature(this.currentVisit.getSSIDSignature());
                ssidSimWindow.add(ssidSimWindow.size(), ssidSim); //keep a moving window
                if (ssidSimWindow.size() > ssidSimWindowSize) {
                    ssidSimWindow.remove(0);
                }
            }
        }
    }

    /**
     * DAO failures are logged and swallowed, so the in-memory visit state moves on even if storage
     * lags; a null DAO skips storage.
     */
    private void updateDao(Visit visit){
        if (visitDao != null){
            try {
                visitDao.updateObject(new DBVisit(visit));
            } catch (TSODBException e) {
                logger.e(TAG,"failed to update a visit in the DBVisit DAO",e);
            }
        }
    }

    private void addToDao(Visit visit){
        if (visitDao != null){
            try {
                visitDao.addObject(new DBVisit(visit));
            } catch (TSODBException e) {
                logger.e(TAG,"failed to add a visit in the DBVisit DAO",e);
            }
        }
    }

    @Override
    public void onLocationRecieve(ILocationData loc) {
        try {
            // Validate sample if not first
            if ((this.lastFuseLocation != null) &&
                    (!this.checkIfValidSample(loc, this.lastFuseLocation))) {
                numSamplesNotSent++;
                if (numSamplesNotSent < 3) //discard less than 3 consecutive samples
                    return;
            }
            numSamplesNotSent = 0;
            lastTimeStamp = loc.getTime();
            this.lastFuseLocation = loc;
            // The three state checks below are independent ifs evaluated in order against the
            // single state returned for this sample.
            LocVisitState currstate = locVisitDet.UpdateLocation(loc);
            double Confidence = locVisitDet.getCurrentClusterStateConfidence();
            logger.d(TAG, "Time=" + lastTimeStamp + " LocVisitState=" + currstate.toString() + " Conf=" + Confidence);

            if (currstate == LocVisitState.VisitStart) {
                logger.d(TAG, "Visit in VisitStart state");
                //visit hysterisis start
                if (this.currentVisit == null) {
                    this.currentVisit = new Visit(this.lastFuseLocation, lastTimeStamp, this.userId);
                    fusedLocStartOfVisit = lastTimeStamp;
                    wifiSigSetup = false;
                    ssidSigSetup = false;
                    // Resets existing window entries to ModerateSimilarity, which scores 0.75 and
                    // sits above both the 0.5 and 0.4 limits, so older scans do not end the new
                    // visit at once.
                    initWiFiSimWindow(simWindow);
                    initWiFiSimWindow(ssidSimWindow);
                    lastTimeStampRecordedForVisit = this.currentVisit.getLastSampleTime();
                    //check if you need to combine with prev
                    int radiusLimit = this.DISTANCE_LIMIT_FOR_COMBINING_VISITS;

                    // With no merge candidate in memory, the latest stored visit is used and the
                    // 100 m radius applies instead of 40 m.
                    if (previousVisit == null)
                    {
                        previousVisit = this.getLastOpenVisit();
                        radiusLimit = this.DISTANCE_LIMIT_FOR_COMBINING_VISITS_FIRST_TIME;
                    }


                    // On a merge, the previous visit becomes current and confirmed without
                    // hysteresis. Its signatures already exist, so setup is skipped. It is
                    // reopened with end -1 and stored again, and no start event is sent.
                    if (this.combineWithPreviousVisit(this.currentVisit, radiusLimit) == true) {
                        //continue the previous visit instead of the new one
                        this.inAVisit = true;
                        this.currentVisit = previousVisit;
                        wifiSigSetup = true;
                        ssidSigSetup = true;
                        initWiFiSimWindow(simWindow);
                        initWiFiSimWindow(ssidSimWindow);
                        //reopen the previous visit
                        this.currentVisit.setEndVisit(-1);
                        //report here a visit update which is the same visit (will be updated in the SDK because it has the same keys in the db)
                        this.updateDao(this.currentVisit);
                        //the visit start is not reported again
                    } else {
                        this.isVisitStartHysteresis = true;
                        // Without a merge, a previous visit whose last sample is later than its
                        // end time gets its end moved to that sample, is stored, and is reported
                        // ended before the new tentative visit runs.
                        if ((previousVisit != null) && (previousVisit.getLastSampleTime() > previousVisit.getEndTime()) ) {
                            previousVisit.setEndVisit(previousVisit.getLastSampleTime());
                            this.updateDao(previousVisit);
                            reportVisitEnd(previousVisit);
                        }
                    }
                }
            }

            // A confirmed visit is closed, reported and kept as the merge candidate. A tentative
            // visit is dropped without any event, and it was never added to the DAO. Both flags
            // are cleared either way.
            if (currstate == LocVisitState.VisitEnd) {
                logger.d(TAG, "Visit in VisitEnd state");
                //visit end
                if (this.inAVisit) {
                    logger.d(TAG, "Before setEndVisit");
                    this.currentVisit.setEndVisit(lastTimeStamp);
                    Visit previousTempVisit = getCurrentVisit();
                    reportVisitEnd(previousTempVisit);
                    wifiSigSetup = false;
                    ssidSigSetup = false;
                    previousVisit = previousTempVisit;

                    this.updateDao(previousTempVisit);
                    logger.d(TAG, "After setEndVisit");
                }

                this.inAVisit = false;
                this.isVisitStartHysteresis = false;
                this.currentVisit = null;
            }

            if (currstate == LocVisitState.VisitOngoing) {
                if ( this.isVisitStartHysteresis == true) {
                    // Confirmation needs at least MIN_TIME_FOR_VISIT since VisitStart and Wi-Fi
                    // above 0.5. For example, VisitStart at 0 and a sample at 180000 ms with a
                    // window of four Moderate and one Strong scan gives 0.8, so the visit is
                    // confirmed. Stale or absent Wi-Fi also passes.
                    if ( ((lastTimeStamp - fusedLocStartOfVisit) >= MIN_TIME_FOR_VISIT) && (this.visitAccordingToWiFi(lastTimeStamp, 0.5) == true) )
                    {
                        //compute wifi
                        //if not true then stay in visitOngoingHysteresis
                        //if true send visit start event
                        this.inAVisit = true;
                        this.isVisitStartHysteresis = false;
                        reportVisitBegin(this.currentVisit);
                        this.lastTimeStampRecordedForVisit = this.currentVisit.getLastSampleTime();

                        visits.add(this.currentVisit);
                        this.addToDao(this.currentVisit);
                    }
                }

                // Ending uses the lower 0.4 limit, so scores between 0.4 and 0.5 keep a visit
                // without starting one. Both windows must be at or below 0.4. ForceEndCluster
                // makes the location detector drop its cluster too.
                if (this.inAVisit == true)
                if (this.visitAccordingToWiFi(lastTimeStamp, 0.4) == false)
                {
                    //visit to be declared ended
                    //send visit end event
                    this.inAVisit = false;
                    this.isVisitStartHysteresis = false;

                    logger.d(TAG, "Before setEndVisit");
                    this.currentVisit.setEndVisit(lastTimeStamp);
                    Visit previousTempVisit = getCurrentVisit();
                    reportVisitEnd(previousTempVisit);
                    wifiSigSetup = false;
                    ssidSigSetup = false;
                    previousVisit = previousTempVisit; //need to store here the case of combining visits starts/ends one after the other
                    locVisitDet.ForceEndCluster();
                    this.updateDao(previousTempVisit);

                    this.currentVisit = null;
                    logger.d(TAG, "After setEndVisit; Time="+Long.toString(lastTimeStamp)+" WiFiEndVisit");
                }

                // With no confirmed visit and more than 6 minutes since fusedLocStartOfVisit, an
                // established signature is discarded and the start time moves to this sample. The
                // 3-minute confirmation clock and signature setup then restart.
                if (this.inAVisit == false) {
                    if ((lastFuseLocation.getTime() - fusedLocStartOfVisit) > MIN_TIME_FOR_VISIT * 2) {
                        if (wifiSigSetup == true) {
                            fusedLocStartOfVisit = lastFuseLocation.getTime();
                            wifiSigSetup = false;
                            ssidSigSetup = false;
                        }
                    }
                }



                if (this.inAVisit == true) 
                {

                    // Periodic store, once per MIN_TIME_FOR_VISIT of sample time; it compares the
                    // last sample time from before this sample is applied.
                    if ((this.currentVisit.getLastSampleTime() - lastTimeStampRecordedForVisit) >= MIN_TIME_FOR_VISIT) {
                        lastTimeStampRecordedForVisit = this.currentVisit.getLastSampleTime();
                        this.updateDao(this.currentVisit);
                        this.lastTimeStampRecordedForVisit = this.currentVisit.getLastSampleTime();
                    }
                }

                 // Every accepted sample of a confirmed visit extends its last sample time and is
                 // stored.
                 if (this.inAVisit == true && this.currentVisit!= null) {
                     this.currentVisit.setLastSampleTime(loc.getTime());
                     this.updateDao(this.currentVisit); 
                     
                 }
            }

        } catch (Exception e) {
            // Any failure is logged and rethrown unchecked with the original as cause, so the
            // caller sees it and the rest of this sample is skipped.
            logger.e(TAG,"Exception in VisitFuseDetectorImp.onLocationRecieve: "+e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        }
    }


    @Override
    public void reportVisitBegin(Visit v) {
        logger.d(TAG,"Start of reportVisitBegin()");
        logger.d(TAG,"startTime: "+v.getStartTime()+" VISIT START");
        try {
            if (listeners == null) {
                logger.e(TAG,"Listeners are null in reportVisitBegin");// TODO - remove this debug message in the future
            } else {
                for (IVisitListener listener : listeners) {
                    listener.onVisitStarted(v);
                }
            }
        }
        catch (Exception e) {
            logger.e(TAG,"Exception in VisitFuseDetectorImp.reportVisitBegin: "+e.getMessage());
            throw new RuntimeException(e.getMessage());
        }
        logger.d(TAG,"End of reportVisitBegin()");
    }

	@Override
	public boolean isInStableVisitState() {
		return (inAVisit && (isVisitStartHysteresis == null || !isVisitStartHysteresis));
	}

    @Override
    public void reportVisitEnd(Visit v) {
        logger.d(TAG,"Start of reportVisitEnd()");
        logger.d(TAG,"endTime: "+v.getEndTime()+" VISIT END");
        try {
            if (listeners == null) {
                logger.e(TAG,"Listeners are null in reportVisitEnd");// TODO - remove this debug message in the future
            } else {
                for (IVisitListener listener : listeners) {
                    listener.onVisitEnded(v);
                }
            }
        }
        catch (Exception e) {
            logger.e(TAG,"Exception in VisitFuseDetectorImp.reportVisitBegin: "+e.getMessage());
            throw new RuntimeException(e.getMessage());
        }
        logger.d(TAG,"End of reportVisitEnd()");
    }

    @Override
    public void registerVisitListener(IVisitListener visitListener) {
        if (this.listeners == null){
            listeners = new ArrayList<IVisitListener>();
            visits = new ArrayList<Visit>(); // TODO -- clean up later
        }

        listeners.add(visitListener);
    }

    @Override
    public List<IVisitListener> getVisitListeners() {
        // Returns the live list, so changes by the caller affect notification.
        return listeners;
    }

    @Override
    public void unregisterVisitListener(IVisitListener visitListener) {

        listeners.remove(visitListener);
    }

    @Override
    public List<Visit> getVisits() {
        return visits;
    }

    @Override
    public Visit getCurrentVisit() {
        return currentVisit;
    }

    @Override
    public void rePlayVisits() {
    }

    /**
     * Replaces both transient lists, dropping every registered listener and the recorded visits.
     */
    public void restoreModule(){
        this.listeners = new ArrayList<IVisitListener>();
        this.visits = new ArrayList<Visit>();
    }

    /**
     * Merges when the centers are within max(previous radius, limit) meters and the gap from the
     * previous visit's later of end and last sample time is at most 30 minutes. For example,
     * radius 25, limit 40 and distance 35 m with a gap of 1200000 ms merges; a gap of 1860000 ms
     * does not. A negative gap also merges.
     */
    private boolean combineWithPreviousVisit(Visit curr, int radiusLimit){
        // Compare to previous visit -- we assume no multiple visits closed in short time!
        boolean bCombineWithPrev = false;
        if (previousVisit != null) {
            double distVisits = GetDistanceKM(curr.getCenterCoordinate().getLatitude(),
                    curr.getCenterCoordinate().getLongitude(),
                    previousVisit.getCenterCoordinate().getLatitude(),
                    previousVisit.getCenterCoordinate().getLongitude()) * 1000;
            double timediff = 0;
            if (distVisits <= Math.max(previousVisit.getRadius(), radiusLimit)) {
                long end = previousVisit.getEndTime();
                if (end <= previousVisit.getLastSampleTime()){
                    end = previousVisit.getLastSampleTime() ;
                }

                timediff = curr.getStartTime() - end;
                if (timediff <= TIME_LIMIT_FOR_COMBINING_VISITS) {  //only allow if close for 30 minutes!!!
                    bCombineWithPrev = true;
                }
            }
            if (bCombineWithPrev == false) {
                String classname = VisitFuseDetectorImpl.class.getSimpleName();
                logger.d(classname, "Dist=" + distVisits + " TimeDiff=" + timediff);
            }
        }

        return bCombineWithPrev;
    }

    /**
     * Picks the stored visit with the greatest start time, whether ended or open. Ties keep the
     * first one seen, and null entries are skipped. A read error is logged and yields null, as
     * does a null user id or DAO.
     */
    private Visit getLastOpenVisit(){
        Collection<DBVisit> visits = null;
        Visit lastOpenVisit = null;
        long maxEndtime = -1;

        //get last known visit
        try {
            if (userId != null && visitDao != null ) {
               visits =  visitDao.getAllObjectsByUserId(userId);
            }
        } catch (TSODBException e) {
            logger.e(TAG,"Error reading visits.repo. Continue without prev visit");
        }
        if (visits != null && visits.size() != 0) {
            for (DBVisit v : visits) {
                if  (v != null && v.getStartTime() > maxEndtime) {
                    maxEndtime = v.getStartTime();
                    lastOpenVisit = new Visit(v);
                }
            }

        }
        return lastOpenVisit;
    }

    // pass a changed sampling interval to the location visit detector
    public void sampleIntervalChanged(long intervalMS){

        locVisitDet.handleChangedSamplingInterval(intervalMS);
    }

   // check speed of sample
    private boolean checkIfValidSample(ILocationData currloc, ILocationData prevloc) {
        double dist = GetDistanceKM(currloc.getLatitude(), currloc.getLongitude(), prevloc.getLatitude(), prevloc.getLongitude()) / 1.609;
        double timediff = (currloc.getTime() - prevloc.getTime()) / 1000.0;

        double speed = 3600.0 * dist / timediff;
        if (speed > SPEED_LIMIT_FOR_INVALID_SAMPLES) {
            return false;
        }

        return true;
    }

    //reset all entries of the similarity window to moderate similarity
    public void initWiFiSimWindow (List<Similarity> simWindow ) {

        for (int i = 0; i < simWindow.size(); i ++) {
            simWindow.set(i, Similarity.ModerateSimilarity);
        }
    }

    /**
     * Weak scores 0.4, Moderate 0.75, Strong 1, and any other value, such as NoSimilarity, 0. For
     * example, Moderate, Moderate, Weak, No, No gives 1.9/5 = 0.38, below both limits. An empty
     * window returns 1.
     */
    public double getSmoothedWiFiSimilarityScore(List<Similarity> simWindow) {
        double total;
        total = 0;
        for (int i = 0; i < simWindow.size(); i++) {
            if (simWindow.get(i) == Similarity.WeakSimilarity) {
                total += 0.4;
            }
            if (simWindow.get(i) == Similarity.ModerateSimilarity) {
                total += 0.75;
            }
            if (simWindow.get(i) == Similarity.StrongSimilarity) {
                total += 1;
            }
        }

        if (simWindow.size() == 0) {
            return 1; //if not valid return 1 which means "nothing to say"
        }
        return total / simWindow.size();
    }

    /**
     * Checks only the BSSID window and the last scan time. The window gets entries only after
     * lastWifiScan is set, so it is non-null here. A scan older than 300000 ms makes Wi-Fi
     * unavailable.
     */
    public boolean isWiFiAvailable(long lasttimestamp) {
        if (simWindow.size() == 0) {
            return false;
        }

        if ((lasttimestamp - this.lastWifiScan.getTimeStamp()) > (5*60*1000)) {  //5 minutes maximum wifi validity???
            return false; //last wifi is surpassing 5 minutes validity -- hence not available
        }

        return true;
    }



    /**
     * Returns true when Wi-Fi is unavailable or when either window scores strictly above the
     * limit, so the SSID window can keep a visit alive when the BSSID window is low.
     */
    public boolean visitAccordingToWiFi(long lasttimestamp, double decisionlimit) {
        logger.d(TAG,"Time="+Long.toString(lastTimeStamp)+" visitAccordingToWiFi: "+getSmoothedWiFiSimilarityScore(simWindow)+" "+getSmoothedWiFiSimilarityScore(ssidSimWindow) );
        if (isWiFiAvailable(lasttimestamp) == false) {
            return true;//if wifi is not available declare a visit
        }

        if (getSmoothedWiFiSimilarityScore(simWindow) > decisionlimit) {
            return true;
        }

        if (getSmoothedWiFiSimilarityScore(ssidSimWindow) > decisionlimit) {
            return true;
        }

        return false;
    }
    //haversine distance calculation

    private double GetDistanceKM(double fromLat, double fromLon, double toLat, double toLon) {
        double r = 6371; // radius of the earth in km
        double dlat = (toLat - fromLat) * Math.PI / 180.0;
        double dlon = (toLon - fromLon) * Math.PI / 180.0;
        double a = Math.sin(dlat / 2) * Math.sin(dlat / 2) + Math.cos(fromLat * Math.PI / 180.0) * Math.cos(toLat * Math.PI / 180.0) * Math.sin(dlon / 2) * Math.sin(dlon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distKM = r * c;
        return distKM;
    }

}
