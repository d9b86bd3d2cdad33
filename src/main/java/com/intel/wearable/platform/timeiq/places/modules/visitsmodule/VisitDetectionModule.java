/*
 * Receives fused-location and Wifi sensor samples and feeds them to a fuse-based visit detector,
 * which produces visits for registered listeners. Before each new fused sample, gaps of up to two
 * minutes since the previous one are filled with generated samples spaced near 30 seconds. Long
 * gaps report a low-rate interval to the detector, and the next short gap reports a return to 30
 * seconds. A reset replaces the active detector with a fresh one, keeps the old one for
 * stable-visit checks, and moves the listeners across. The module is a singleton built by init
 * from ClassFactory, and it starts receiving data only after activateModuleAndSensors registers
 * it.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule;

import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IVisitEntry;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;
import com.intel.wearable.platform.timeiq.dbobjects.places.visit.DBVisit;
import com.intel.wearable.platform.timeiq.internalApi.sensors.ISensorsEngine;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorStatusData;
import com.intel.wearable.platform.timeiq.places.datatypes.place.IDetectedPlace;
import com.intel.wearable.platform.timeiq.places.datatypes.visit.IVisitListener;
import com.intel.wearable.platform.timeiq.places.modules.ModuleState;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.ModuleType;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.FuseSampleGenerator;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs.IVisitDetectorImpl;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs.VisitFuseDetectorImpl;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs.VisitWifiDetectorImpl;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common.WifiScan;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiNetworkFingerprint;
import com.intel.wearable.platform.timeiq.sensors.engine.ASensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.IResourceManager;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.SensorModeRequest;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.PolicyChangeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Visit detection module. Module will get fuse and wifi sensors data and run core visits detection algorithm
 * Will get the resulted visits and will notify interested listeners
 * 
 */
public class VisitDetectionModule extends ASensorDataReceiver implements IVisitDetectionModule
{ 
    /**
     * Log tag used by every debug message in this class.
     */
    public static final String TAG = VisitDetectionModule.class.getSimpleName();
    /**
     * Set by init and cleared by dispose; getInstance returns null outside that span.
     */
    private static VisitDetectionModule s_instance; 
    
    /**
     * The detector that the last reset replaced; it is null until the first reset and is still
     * consulted by isInStableVisit.
     */
    IVisitDetectorImpl resumeVisitDetectorAlg;
    
    /**
     * Active detector: it receives every fused and Wifi sample and backs getCurrent and getAll.
     */
    IVisitDetectorImpl visitDetectorAlg = null;
    /**
     * Makes sure each switch to low rate, and each switch back, is reported only once rather than
     * on every sample.
     */
    private Boolean changedToLowRate = false;

	/**
	 * Most recent fused sample, used as the starting point for gap filling; updateFuse casts it to
	 * FuseSensorData.
	 */
	LocationBaseSensorData lastFuseSensorData ;
	WifiBaseSensorData lastWiFiSensorData;
	
	private static final long MAX_FUSE_AGE_FOR_STATIC_SWITCH = 2 * 60 * 1000; //2 minutes
	/**
	 * Fused gaps this long or longer are not filled; this value is also the requested Wifi
	 * sampling interval.
	 */
	private static final long SENSOR_SAMPLE_MAX_AGE = 2 * 60 * 1000; //2 minutes
	/**
	 * Requested fused interval, target spacing for generated samples, and the interval reported
	 * when returning to high rate.
	 */
	private static final long SENSOR_RESAMPLING_RATE = 30 * 1000; //30 seconds
	
    /**
     * Receives listener registrations alongside the active detector but is given no sensor data
     * here.
     */
    private IVisitDetectorImpl wifiDetectorAlg = null;
    private final IGenericDaoImpl<DBVisit> visitsDao;
	private final ITSOTimeUtil timeUtil;
	private final String userId;
	private ModuleState m_moduleState;
	private final ISensorsEngine m_sensorsEngine;
	private final IResourceManager m_resourceManager;
	/**
	 * Timestamp of the last sample passed to updateSingleFuse, generated samples included; it
	 * starts at 0.
	 */
	private long lastTimeDataSent;
    
    
    /**
     * Resolves every dependency through ClassFactory; this constructor is used only by init.
     */
    private VisitDetectionModule() {
        this(DaoFactory.<DBVisit>getDaoBySourceType(DBVisit.class),
                ClassFactory.getInstance().resolve(IAuthorizationManager.class)
               ,ClassFactory.getInstance().resolve(ISensorsEngine.class),
               ClassFactory.getInstance().resolve(IResourceManager.class),
                 ClassFactory.getInstance().resolve(ITSOLogger.class),
                 ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
    }

    
    public VisitDetectionModule(IGenericDaoImpl<DBVisit> visitsDao, IAuthorizationManager authorizationManager,
    		ISensorsEngine sensorsEngine, IResourceManager resourceManager,
            ITSOLogger logger, ITSOTimeUtil timeUtil) {
        this(visitsDao, authorizationManager.getUserInfo().getIdentifier(), sensorsEngine, resourceManager, logger, timeUtil);
    }

    /**
     * The superclass constructor stores the logger first, so this.logger is set before the
     * detectors are built with it.
     */
    public VisitDetectionModule(IGenericDaoImpl<DBVisit> visitsDao,String userIdentifier,
            ISensorsEngine sensorsEngine, IResourceManager resourceManager,
            ITSOLogger logger, ITSOTimeUtil timeUtil) {
        super(logger);
        this.visitsDao = visitsDao;
        this.timeUtil = timeUtil;
        this.userId = userIdentifier;
        m_sensorsEngine = sensorsEngine;
        m_resourceManager = resourceManager;
        m_moduleState = ModuleState.NonActive;
        visitDetectorAlg = createVisitDetectorImpl();
        wifiDetectorAlg =  new VisitWifiDetectorImpl(this.logger, this.userId);
    }

    /**
     * get instance
     * 
     * @return instance
     */
    public static VisitDetectionModule getInstance() {
        return s_instance;
    }

    /**
     * init the singleton
     */
    public static synchronized void init() {
        // Synchronized check so that concurrent init calls create one instance only.
        if (s_instance == null) {
            s_instance = new VisitDetectionModule();
        }
    }

    /**
     * dispose the singleton
     */
    public static synchronized void dispose() {
    	// Only clears the static reference; a later init builds a new instance with new detectors.
    	s_instance = null;
    }
    
    /**
     * Marks the module Active, then subscribes to fused samples at 30 s and Wifi samples at 2 min,
     * and to policy changes; any null dependency is skipped.
     */
    public void activateModuleAndSensors() {
        m_moduleState = ModuleState.Active;
        if (m_sensorsEngine != null) {
            m_sensorsEngine.registerReceiverOnSpecificSensors(this,generateReceiverSensorsRequest());
        }
        
        if (m_resourceManager!=null) {
            m_resourceManager.registerListener(this);
        }
    }

    public void deactivateModuleAndSensors() {
        m_moduleState = ModuleState.NonActive;
        if (m_sensorsEngine != null) {
            m_sensorsEngine.unRegisterReceiverFromAllSensors(this);
        }
        
        if (m_resourceManager!=null) {
            m_resourceManager.unRegisterListener(this);
        }
    }

    @Override
    public IVisitEntry getPrevious() {
        return null;
    }

    @Override
    public IVisitEntry getCurrent() {
        // Reads from the active detector, so after a reset it reflects the new detector only.
        return visitDetectorAlg.getCurrentVisit();
    }

    @Override
    public Vector<IVisitEntry> getAll() {
        return new Vector<>(visitDetectorAlg.getVisits());
    }
    
	@Override
	public IVisitEntry find(IDetectedPlace detectedPlace) {
		return null;
	}

    @Override
    public void registerListener(IVisitListener listener) {
        // Registered on both detectors so the listener hears visits from either one.
        visitDetectorAlg.registerVisitListener(listener);
        wifiDetectorAlg.registerVisitListener(listener);
    }

    @Override
    public void unregisterListener(IVisitListener listener) {
        visitDetectorAlg.unregisterVisitListener(listener);
        wifiDetectorAlg.unregisterVisitListener(listener);
    }
    
    @Override
    public ISensorDataReceiver getDataReceiverListener() {
        return this;
    }   
	
	/**
	 * Moves every listener from the old detector to the new one; the old detector ends with none
	 * registered.
	 */
	public void swapVisitListeners( IVisitDetectorImpl oldDetector , IVisitDetectorImpl newDetector ){
    	
		// The listeners are copied first so that unregistering them does not change the iterable
		// being walked.
		List<IVisitListener> listenerListCopy = new ArrayList<>();
		
		//creating a list from the iterable
		for (IVisitListener visitListener : oldDetector.getVisitListeners()) {
			listenerListCopy.add(visitListener);
		}
		
    	logger.d(TAG, "visit Listeners List has : " + listenerListCopy.size() + " listeners");

    	//firs loop is for unregister listeners
		for (IVisitListener visitListener : listenerListCopy) {
    		logger.d(TAG, "UN - Register: " + visitListener.getClass().getSimpleName());
    		oldDetector.unregisterVisitListener(visitListener);
    	}
    	
		//second loop is for register listeners
    	for (IVisitListener visitListener : listenerListCopy) {
    		logger.d(TAG, "RE - Register: " + visitListener.getClass().getSimpleName());
    		newDetector.registerVisitListener(visitListener);
    	}
    }	
	
	@Override
    public synchronized void onDataReceivedInternal(BaseSensorData sensorData) {
        if (sensorData != null) {
            SensorType sensorType = sensorData.getSensorType();
            if (sensorType.equals( SensorType.FUSED )) {
                LocationBaseSensorData newFuseSensorData = (LocationBaseSensorData) sensorData;
                updateFuse(newFuseSensorData);
            } else if (sensorType.equals(SensorType.WIFI)) {
                updateWifi((WifiBaseSensorData) sensorData);
            }
        }
    }
    
    
    /**
     * Reports rate changes before forwarding the sample. Example: with lastTimeDataSent at
     * 1000000, a sample at 1200000 gives a gap of 200000, which is over 181000, so an interval of
     * 200000 is reported once; a later 30000 gap reports 30000.
     */
    private void updateSingleFuse(LocationBaseSensorData newFuseSensorData) {
    	
    	//if time elapsed from last data sent is bigger than 181 seconds, switch to low rate
        if (newFuseSensorData.getTimestamp() - lastTimeDataSent > 181000L) {
        	if (!changedToLowRate) {
        		changedToLowRate = true;
        		onSampleIntervalChanged(SensorType.FUSED, newFuseSensorData.getTimestamp() - lastTimeDataSent);
        		logger.d(TAG, "IntervalChange, to low rate: " + newFuseSensorData.getTimestamp());
        	}
        } else {
        	//we are in low rate mode, but we want to return to normal rate
        	if (changedToLowRate) {
        		changedToLowRate = false;
        		onSampleIntervalChanged(SensorType.FUSED, SENSOR_RESAMPLING_RATE);
        		logger.d(TAG, "IntervalChange, to high rate: " + newFuseSensorData.getTimestamp());
        	}
         }
        
        // Updated even when the sample has no location, so rate decisions always use the last
        // arrival time.
        lastTimeDataSent = newFuseSensorData.getTimestamp();
        // Only samples with location data reach the detector or replace lastFuseSensorData.
        if (newFuseSensorData.getLocationData() != null) {
            ILocationData location = newFuseSensorData.getLocationData();
            visitDetectorAlg.onLocationRecieve(location);
            lastFuseSensorData = newFuseSensorData;
        }
    }
    
    
    //add sensor data, and fill gaps from the last sample with generated samples
    public void updateFuse(LocationBaseSensorData newFuseSensorData){   	
    	// A copy is taken because updateSingleFuse overwrites lastFuseSensorData with each
    	// generated sample, and the fill must start from the real previous sample.
    	FuseSensorData lastFuse = (lastFuseSensorData == null) ? null : new FuseSensorData((FuseSensorData)lastFuseSensorData);
    	float time_diff;
    	long currentTime = newFuseSensorData.getTimestamp();
    	// Gaps are filled only when the previous sample is newer than two minutes before the
    	// current one.
    	if (lastFuse != null && (lastFuse.getTimestamp() > currentTime - SENSOR_SAMPLE_MAX_AGE)){
    			time_diff = currentTime - lastFuse.getTimestamp();
    			long startTime = lastFuse.getTimestamp();
    			if ( time_diff > SENSOR_RESAMPLING_RATE) {
    				//split the gap into evenly spaced generated samples
    				int numberOfExpectedSamples = Math.round( time_diff / SENSOR_RESAMPLING_RATE );
    				long rateBetweenSamples = (long)(time_diff / numberOfExpectedSamples);
    				long maxSampleTime = currentTime - rateBetweenSamples;
    				// The loop stops one interval before currentTime, so the real sample is not
    				// duplicated by a generated one.
    				for (long sampleTime = startTime + rateBetweenSamples; sampleTime <= maxSampleTime; sampleTime = sampleTime + rateBetweenSamples) {
    					updateSingleFuse(FuseSampleGenerator.generateFuseSample(lastFuse, newFuseSensorData, currentTime, time_diff, sampleTime));
    				}
    			}
    	}
		// Set after the loop so the generated samples are not kept as the last sample;
		// updateSingleFuse then forwards the real one.
		lastFuseSensorData = newFuseSensorData;
		updateSingleFuse(newFuseSensorData);
    }
    
    private void updateWifi(WifiBaseSensorData newWiFiSensorData) {
        // A null fingerprint list skips detection, and a scan with no sources is not forwarded;
        // the sample is still kept as the last Wifi data.
        List<WifiNetworkFingerprint> wifiFingerprint = newWiFiSensorData.getWifiNetworkFingerprints();
        if (wifiFingerprint != null) {
            WifiScan wifiScan = new WifiScan(wifiFingerprint, newWiFiSensorData.getTimestamp(), newWiFiSensorData.getSsid()    );
            if (wifiScan.getSources().size() !=0 )
                visitDetectorAlg.onWifiRecieve(wifiScan); 
        }
        
        this.lastWiFiSensorData = newWiFiSensorData;
    }

    @Override
    public void storeModule() {
    }

    @Override
    public void restoreModule() {
    }

    /**
     * Used both at construction and on each reset, so every active detector is a
     * VisitFuseDetectorImpl.
     */
    private IVisitDetectorImpl createVisitDetectorImpl() {
        return new VisitFuseDetectorImpl(logger, visitsDao, userId);
    }

    @Override
    public ModuleType getModuleType() {
        return ModuleType.Visits;
    }

    @Override
    public ReceiverSensorsRequest generateReceiverSensorsRequest() {
        ReceiverSensorsRequest receivedSensorsReq = new ReceiverSensorsRequest();
        // Registered with the sensors engine on activation: fused at the resampling rate, Wifi at
        // the two-minute interval.
        receivedSensorsReq.addSensorSingleRequest(SensorType.FUSED, new SensorModeRequest(SENSOR_RESAMPLING_RATE));
        receivedSensorsReq.addSensorSingleRequest(SensorType.WIFI, new SensorModeRequest(SENSOR_SAMPLE_MAX_AGE));
        return receivedSensorsReq;
    }

    @Override
    public void onStatusDataReceived(BaseSensorStatusData sensorStatusData) {
        //do nothing
    }

	@Override
	public boolean isInStableVisit() {
		// True if either the active detector or the detector replaced at the last reset reports a
		// stable visit.
		return (
				(this.visitDetectorAlg!=null && 
					this.visitDetectorAlg.isInStableVisitState()) ||
				(this.resumeVisitDetectorAlg!=null && 
					this.resumeVisitDetectorAlg.isInStableVisitState())
				); 
	}
	
	@Override
	public void onResetReceiver() {
        // The old detector is saved before the new one is created, so both exist when the
        // listeners are moved.
        resumeVisitDetectorAlg = visitDetectorAlg;
        visitDetectorAlg = createVisitDetectorImpl();        
        swapVisitListeners(resumeVisitDetectorAlg, visitDetectorAlg );
	}

	@Override
	public void onSampleIntervalChanged(SensorType sensorType, long sampleInterval) {
		logger.d(TAG, "Got sensor interval change: " + sensorType + " : " + sampleInterval);
		// Forwarded only for fused data, and only when the active detector's class is exactly
		// VisitFuseDetectorImpl; updateSingleFuse also calls this for its own rate switches.
		if ((sensorType == SensorType.FUSED) && (visitDetectorAlg.getClass() == VisitFuseDetectorImpl.class)) {
			((VisitFuseDetectorImpl)visitDetectorAlg).sampleIntervalChanged(sampleInterval);
		}
	}
	
	@Override
	public ModuleState getModuleState() {
		return m_moduleState;
	}


	@Override
	public void onPolicyChange(final PolicyChangeInfo policyChangeInfo) {
    	// Logs the new policy mode on every change.
    	logger.d(TAG, "Got policy change on visit detection module: " + policyChangeInfo.getNewPolicy().getPolicyMode().toString());
		if ((policyChangeInfo.getNewPolicy().getPolicyMode() == PolicyMode.REGULAR) &&
			((policyChangeInfo.getPreviousPolicy().getPolicyMode() == PolicyMode.POWER_CRITICAL_STATIC) ||
			(policyChangeInfo.getPreviousPolicy().getPolicyMode() == PolicyMode.POWER_SAVE_STATIC) ||
			(policyChangeInfo.getPreviousPolicy().getPolicyMode() == PolicyMode.STATIC))) {

			if (lastFuseSensorData != null) {
				lastFuseSensorData.getTimestamp();
			}
			if (lastWiFiSensorData != null) {
				lastWiFiSensorData.getTimestamp();
			}
		}
	}

    @Override
    public void onLocationSampleChange(boolean usePassiv) {
    }



}
