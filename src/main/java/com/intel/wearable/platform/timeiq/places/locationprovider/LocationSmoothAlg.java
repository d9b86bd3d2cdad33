package com.intel.wearable.platform.timeiq.places.locationprovider;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;

import java.util.concurrent.TimeUnit;

/**
 * The class is responsible on a smoothing mechanism for positions.
 * When it is called to smooth, it gets a wrapper object for the position it wants to smooth.
 * The class keeps smoothArray of TSOPosition and when requested updates it and output the smoothed location.
 * The smoothed location is the average of all previous samples combined with the new location, formulated as
 * n * avg (previous samples) + 1-n * newLocation where n = 0.8
 * In REGULAR policy mode the class filters old locations out of the smoothArray by the MAX_AGE_BEFORE_STALE value.
 * By default locations older than 10 min are filtered out.
 */

public class LocationSmoothAlg {

    /**
     * Samples whose accuracy value is 200 or more are never smoothed. The check is strict, so
     * exactly 200 is rejected too.
     */
    private static final float MAX_ACC_FOR_SMOOTH = 200;
    private static final String TAG = LocationSmoothAlg.class.getSimpleName();
    private static final long MAX_AGE_BEFORE_STALE = TimeUnit.MINUTES.toMillis(10); //in millis

    private PolicyMode m_policyMode;
    private ITSOTimeUtil m_timeUtil;
    private int m_maxWinElements = 20;
    private int m_elemCount = 0;
    /**
     * The window holds at most 20 samples, oldest at index 0 and newest at m_elemCount-1. The
     * array is sized from m_maxWinElements once, so changing that field later does not resize it.
     */
    private TSOPosition[] m_smoothArray = new TSOPosition[m_maxWinElements];
    private TSOPosition m_smoothedPosition = null;

    public LocationSmoothAlg(ITSOTimeUtil timeUtil){
        m_timeUtil = timeUtil;
    }

    /**
     * Only stationary samples (speed exactly 0) with accuracy under 200 enter the window. A
     * rejected sample leaves the window untouched and the previous result is returned, which is
     * null until a first sample is accepted.
     */
    public TSOPosition addNewSample(float speed, TSOPosition tsoPos, PolicyMode policyMode){

        if (speed == 0 && tsoPos.getAccuracy() < MAX_ACC_FOR_SMOOTH) { //if speed is not 0 don't smooth. Don't smooth bad accuracy samples
            m_policyMode = policyMode;
            runSmoothAlgOnLocationSamples(tsoPos);
        }
        else
            TSOLogger.get().d(TAG,"Location was filtered on smoothing, acc: "+tsoPos.getAccuracy() + ", speed: "+speed);
        return m_smoothedPosition;
    }

    public TSOPosition getSmoothedPosition(){return m_smoothedPosition;}

    private void runSmoothAlgOnLocationSamples(TSOPosition tsoPos){
        // Stale filtering runs before the new sample is added, so that sample is kept even if its
        // own timestamp is older than 10 minutes.
        if (m_policyMode.equals(PolicyMode.REGULAR)) //stale sample removal is done only in REGULAR mode
            filterStaleSamples();

        addSample(tsoPos);
        updateSmoothedPosition();
    }

    private void filterStaleSamples(){
        int removeCount=0;

        int i,j;
        for (i = 0; i<m_elemCount;++i){
            if (m_smoothArray[i].getTimeStamp() < m_timeUtil.getCurrentTimeMillis() - MAX_AGE_BEFORE_STALE) {
                TSOLogger.get().d(TAG,"Stale found: "+ PlacesTimeFormatUtil.convertTimeStampToDateString(m_smoothArray[i].getTimeStamp()));
                ++removeCount;
            }
        }

        if (removeCount==m_elemCount){
            for (i = 0; i<m_elemCount;++i){
                m_smoothArray[i] = null;
            }
            m_elemCount = 0;

        }
        else if (removeCount > 0) {
            // Stale samples are removed as one block from the front, which relies on the window
            // being in arrival order as addSample keeps it. Example: 5 samples with 2 stale,
            // indexes 2..4 move to 0..2 and slots 3..4 are cleared.
            for (i = 0; i < m_elemCount - removeCount; ++i)
                m_smoothArray[i] = m_smoothArray[i + removeCount];

            for (j = i; j < m_elemCount; ++j)
                m_smoothArray[j] = null;

            m_elemCount -= removeCount;
        }
        TSOLogger.get().d(TAG,"Post Stale filter "+m_elemCount + " remained");
    }

    private void addSample(TSOPosition tsoPos){
        // When the window is full, every sample shifts left one slot, dropping the oldest, and the
        // new sample overwrites the last slot. Otherwise the count grows first, so the last slot
        // is a fresh index.
        if (m_elemCount == m_maxWinElements){
            for (int i=0 ; i<m_elemCount-1;++i)
                m_smoothArray[i] = m_smoothArray[i+1];
        }
        else
            ++m_elemCount;

        m_smoothArray[m_elemCount-1] = tsoPos; //add the new sample on the last position in the array
    }

    private void updateSmoothedPosition(){
        double latitude=0;
        double longitude=0;
        float accuracy=0;

        if (m_elemCount==0)
            m_smoothedPosition = null;
        else if (m_elemCount==1)
            m_smoothedPosition = m_smoothArray[0];
        else if (m_elemCount>1){
            // The newest sample is left out of the sum and weighted separately. Example: earlier
            // latitudes 10 and 20, newest 30, gives 0.8*15 + 0.2*30 = 18. Accuracy is blended the
            // same way, and the result takes the newest timestamp.
            for (int i=0; i<m_elemCount-1; ++i) {
                latitude += m_smoothArray[i].getCoordinate().getLatitude();
                longitude += m_smoothArray[i].getCoordinate().getLongitude();
                accuracy += m_smoothArray[i].getAccuracy();
            }

            latitude = 0.8 * (latitude/(m_elemCount -1)) + 0.2 * m_smoothArray[m_elemCount-1].getCoordinate().getLatitude();
            longitude = 0.8 * (longitude/(m_elemCount -1)) + 0.2 * m_smoothArray[m_elemCount-1].getCoordinate().getLongitude();
            accuracy = (float)(0.8 * (accuracy/(m_elemCount -1)) + 0.2 * m_smoothArray[m_elemCount-1].getAccuracy());

            m_smoothedPosition = new TSOPosition(new TSOCoordinate(latitude,longitude),
                    accuracy, m_smoothArray[m_elemCount-1].getTimeStamp());
        }
    }

}
