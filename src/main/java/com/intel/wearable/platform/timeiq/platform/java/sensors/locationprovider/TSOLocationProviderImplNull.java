/*
 * Location provider that never reads a device: it always reports the fixed DEFAULT_COORDINATE with
 * an accuracy in metres-style units and a timestamp taken from the inherited m_timeUtil. Tests can
 * change only the accuracy, through modifyAccuracy, which also refreshes the timestamp.
 */
package com.intel.wearable.platform.timeiq.platform.java.sensors.locationprovider;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorStatusData;
import com.intel.wearable.platform.timeiq.places.locationprovider.TSOLocationProviderImplBase;

/**
 * Mock platform location provider
 */
public class TSOLocationProviderImplNull extends TSOLocationProviderImplBase {
    public static final float DEFAULT_ACCURACY = 30;
    private static final String TAG = TSOLocationProviderImplNull.class.getSimpleName();
    public static final TSOCoordinate DEFAULT_COORDINATE =
    new TSOCoordinate(32.0639843, 34.7970593);
    public float accuracy; 
    public TSOPosition m_mockPlatformPosition;
    
    /**
     * super() runs first because m_timeUtil comes from the base class; the starting position uses
     * accuracy 30 and the construction time.
     */
    public TSOLocationProviderImplNull(){
    	super();
    	 m_mockPlatformPosition = new TSOPosition(DEFAULT_COORDINATE, DEFAULT_ACCURACY, m_timeUtil.getCurrentTimeMillis());
    }

	@Override
	public ResultData<TSOPosition> getPlatformLastKnownLocation() {
		TSOLogger.get().d(TAG, "Get Last known MOCK Location");
		return new ResultData<TSOPosition>(ResultCode.SUCCESS, m_mockPlatformPosition);
	}
	

	/**
	 * Replaces the stored position; for example, modifyAccuracy(100) yields DEFAULT_COORDINATE
	 * with accuracy 100 and the current time.
	 */
	public void modifyAccuracy(float newAccuracy){
			  m_mockPlatformPosition = new TSOPosition(DEFAULT_COORDINATE, newAccuracy, m_timeUtil.getCurrentTimeMillis());
		  }

	/**
	 * Left empty: this provider has no engines to check.
	 */
	@Override
	protected void checkEngines() {		
	}

	@Override
	public void onStatusDataReceived(BaseSensorStatusData engineStatusData) {		
	}

}
