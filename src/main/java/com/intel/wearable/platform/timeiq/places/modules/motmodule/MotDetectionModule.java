/*
 * Tracks the user's mode of transport by passing activity, fused-location and Bluetooth samples to
 * an IMotDetector and publishing what it returns. Static init and dispose manage one shared
 * instance. activateModuleAndSensors resets the value to UNKNOWN, restores the detector,
 * subscribes to the three sensors and registers as a resource-manager elector.
 * deactivateModuleAndSensors undoes these steps and stores the detector. Each sample goes through
 * onDataReceivedInternal to the detector, and the result goes through updateMotValue, which
 * notifies change listeners and the audit on a change and forwards a time-stamped copy to the
 * update listener. currentMot is also read by the policy vote.
 */
package com.intel.wearable.platform.timeiq.places.modules.motmodule;

import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.Mot;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.internalApi.sensors.ISensorsEngine;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorStatusData;
import com.intel.wearable.platform.timeiq.places.datatypes.IMotChangeListener;
import com.intel.wearable.platform.timeiq.places.datatypes.IMotUpdateListener;
import com.intel.wearable.platform.timeiq.places.modules.ModuleState;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.IDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.ModuleType;
import com.intel.wearable.platform.timeiq.places.modules.motmodule.algs.IMotDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.motmodule.algs.IMotDetector;
import com.intel.wearable.platform.timeiq.places.modules.motmodule.algs.MotDetectorV2;
import com.intel.wearable.platform.timeiq.places.modules.motmodule.algs.MotDetectoriPhone;
import com.intel.wearable.platform.timeiq.places.modules.persistence.memory.IMemoryRepository;
import com.intel.wearable.platform.timeiq.places.modules.persistence.memory.MemoryRepository;
import com.intel.wearable.platform.timeiq.sensors.datatypes.activity.ActivitySensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth.BluetoothDeviceSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.engine.ASensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.IResourceManager;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.SensorModeRequest;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.IPolicyElector;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.PolicyElectorVote;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One object serves as the sensor receiver handed out by getDataReceiverListener and as the policy
 * elector, so the same instance is registered with both the sensors engine and the resource
 * manager.
 */
public class MotDetectionModule extends ASensorDataReceiver implements IDetectionModule<MotInfo, IMotChangeListener> ,
        IMotDetectionModule, ISensorDataReceiver, IPolicyElector
{
    public static final String TAG = MotDetectionModule.class.getSimpleName();

    /**
     * Set only by init and cleared only by dispose, so getInstance returns null before init and
     * after dispose.
     */
    private static MotDetectionModule s_instance;
    /**
     * Replaced by initMotDetector in the constructor, in onResetReceiver and in
     * dbgUseAndroidMotDetector; each replacement is a new detector object.
     */
    private IMotDetector m_motDetector;
    private IMotUpdateListener m_updateListener;
    /**
     * Read only by initMotDetector: true picks MotDetectorV2, false picks MotDetectoriPhone.
     */
    private boolean m_useAndroidMotDetector = true;
    /**
     * Notified in registration order; duplicates are allowed and each copy is called, and
     * unregisterListener removes only the first match.
     */
    private List<IMotChangeListener> m_listeners = new ArrayList<>();
    private final IMemoryRepository memoryRepository;
    private ModuleState m_moduleState;
    private final ISensorsEngine m_sensorsEngine;
    private final IResourceManager m_resourceManager;
    private final ITSOTimeUtil timeUtil;
    private final IAuditManager auditManager;
    /**
     * Never null after construction, because it starts as UNKNOWN with confidence -1 and is only
     * ever replaced by non-null values.
     */
    private MotInfo currentMot;


    //  constructor:
    public MotDetectionModule(ITSOLogger logger, ITSOTimeUtil timeUtil,
                              ISensorsEngine sensorsEngine, IResourceManager resourceManager,
                              IAuditManager auditManager, IMemoryRepository memoryRepository) {
        super(logger);

        this.memoryRepository = memoryRepository;
        m_moduleState = ModuleState.NonActive;
        m_sensorsEngine = sensorsEngine;
        m_resourceManager = resourceManager;
        this.timeUtil = timeUtil;
        this.auditManager = auditManager;

        // default is UNKNOWN
        currentMot = new MotInfo(Mot.UNKNOWN, -1, this.timeUtil.getCurrentTimeMillis());

        //  create instance of mot detector:
        initMotDetector();
    }

    /**
     * Resolves every dependency from ClassFactory and takes the memory repository singleton; only
     * init calls it.
     */
    private MotDetectionModule(){
        this(
                ClassFactory.getInstance().resolve(ITSOLogger.class),
                ClassFactory.getInstance().resolve(ITSOTimeUtil.class),
                ClassFactory.getInstance().resolve(ISensorsEngine.class),
                ClassFactory.getInstance().resolve(IResourceManager.class),
                ClassFactory.getInstance().resolve(IAuditManager.class),
                MemoryRepository.getInstance());
    }

    // return inst:
    public static MotDetectionModule getInstance(){
        return s_instance;
    }

    public static synchronized void init(){
        if (s_instance == null) {
            // Later calls keep the first instance, so dependencies are resolved only once until
            // dispose.
            s_instance = new MotDetectionModule();
        }
    }

    public static synchronized void dispose(){
        if (s_instance != null) {
            // Deactivating before dropping the reference unregisters from the resource manager and
            // sensors engine and stores the detector state.
            s_instance.deactivateModuleAndSensors();
            s_instance = null;
        }
    }


    /**
     * activateModuleAndSensors
     *
     * called when module & sensors demand to be activated
     */
    public void activateModuleAndSensors(){

        //  reset current mot value:
        currentMot = new MotInfo(Mot.UNKNOWN, -1, timeUtil.getCurrentTimeMillis());

        //  restore the detector:
        m_motDetector.restore();

        //
        //  activate sensors
        //
        if (m_sensorsEngine != null) {
            // Subscribes with the request built by generateReceiverSensorsRequest: activity and
            // Bluetooth every 10 s, fused location every 30 s.
            m_sensorsEngine.registerReceiverOnSpecificSensors(this, generateReceiverSensorsRequest());
        }


        //  register to resource manager as elector
        if (m_resourceManager != null){
            // From here on the resource manager can call getElectorVoteForStaticPolicy on this
            // module.
            m_resourceManager.registerElector(this);
        }

        //  set module state flag to be active
        m_moduleState = ModuleState.Active;
    }

    /**
     * deactivateModuleAndSensors
     *
     * called when module & sensors demand to be deactivated
     */
    public void deactivateModuleAndSensors()
    {
        //  unregister from resource manager
        if (m_resourceManager != null){
            m_resourceManager.unRegisterElector(this);
        }

        //  set module state flag to be non active
        m_moduleState = ModuleState.NonActive;

        //  deactivate sensors
        if (m_sensorsEngine != null) {
            m_sensorsEngine.unRegisterReceiverFromAllSensors(this);
        }

        // Pairs with the restore call in activateModuleAndSensors, so detector state can carry
        // over a deactivate and activate cycle.
        m_motDetector.store();
    }

    //
    //  IDetectionModule implementation:
    //
    @Override
    public MotInfo getCurrent()
    {
        return currentMot;
    }

    @Override
    public MotInfo getPrevious()
    {
        // No previous value is kept, so callers always get null.
        return null;
    }

    @Override
    public void registerListener(IMotChangeListener motChangeListener)
    {
        m_listeners.add(motChangeListener);
    }

    @Override
    public void unregisterListener(IMotChangeListener motChangeListener)
    {
        m_listeners.remove(motChangeListener);
    }

    @Override
    public ISensorDataReceiver getDataReceiverListener()
    {
        return this;
    }

    @Override
    public void storeModule() {

    }

    @Override
    public void restoreModule() {

    }


    //
    //  Sensor data receiver implementation:
    //
    @Override
    public void onDataReceivedInternal(BaseSensorData sensorData )
    {
        // Stays null for sensor types other than the three handled; updateMotValue then changes
        // nothing and only re-sends the current value to the update listener.
        MotInfo mot = null;

        // What sensor data came?
        switch (sensorData.getSensorType())
        {
            case ACTIVITY:
                // The cast relies on ACTIVITY samples being ActivitySensorData; a mismatch throws
                // ClassCastException, and FUSED and BLUETOOTH depend on the same match.
                ActivitySensorData acticityData = (ActivitySensorData) sensorData;
                // pass sensor data to the mot detector
                mot = m_motDetector.onActivityReceived(acticityData);
                break;

            case FUSED:
                LocationBaseSensorData locationData = (LocationBaseSensorData) sensorData;
                // pass sensor data to the mot detector
                mot = m_motDetector.onLocationReceived(locationData);
                break;

            case BLUETOOTH:
                BluetoothDeviceSensorData btData = (BluetoothDeviceSensorData)sensorData;
                mot = m_motDetector.onBluetoothDataReceived(btData);
                break;

            default:
                break;
        }

        //  in case it was requested from the detector, update the new mot in all the listeners
        updateMotValue(mot);
    }

    // update the current value of mot
    @Override
    public void updateMotValue(MotInfo motValue)
    {
        // check if a mot change happened
        if (motValue != null &&
            motValue.getMot() != currentMot.getMot())
        {
            //  set new current mot value:
            currentMot = motValue;

            //  go and notify all other listener:
            for (IMotChangeListener listener : m_listeners)
            {
                // Listeners see the new value before the audit entry is written; a listener that
                // throws an unchecked exception stops the remaining listeners and the audit.
                listener.onMotChange(currentMot);
            }

            // Audit the change.
            if (auditManager != null){
                auditManager.audit(currentMot, eAuditLabels.MOT_CHANGE);
            }
        }

        //  update current mot
        if(null != motValue) {
            // Even when the Mot is unchanged, the newer MotInfo replaces the stored one, so
            // confidence and timestamp stay current; for example WALKING followed by WALKING
            // notifies no change listener but still updates currentMot.
            currentMot = motValue;
        }

        //  if mot update listener exists, pass current mot value
        if (m_updateListener != null
                && null != currentMot) {
            // Runs on every call once a listener is set, including calls with null input, and
            // stamps the copy with the current time rather than the detection time.
            MotInfo mot = new MotInfo(currentMot.getMot(), currentMot.getCurrentMotConfidnce(),timeUtil.getCurrentTimeMillis());
            m_updateListener.updateMotValue(mot);
        }
    }

    @Override
    public void onResetReceiver()
    {
        //  re-init mot detector
        initMotDetector();
    }


    @Override
    public ModuleType getModuleType()
    {
        return ModuleType.Motion;
    }

    @Override
    public ModuleState getModuleState()
    {
        return m_moduleState;
    }

    /******
     Sensor Abstract Method
     ******/

    @Override
    public void onSampleIntervalChanged(SensorType sensorType, long newIntervalTime)
    {
        // not in use
    }

    @Override
    public ReceiverSensorsRequest generateReceiverSensorsRequest()
    {

        ReceiverSensorsRequest receiverSensorsRequest = new ReceiverSensorsRequest();

        // Activity and Bluetooth are sampled every 10 s (10000 ms) and fused location every 30 s
        // (30000 ms).
        receiverSensorsRequest.addSensorSingleRequest(SensorType.ACTIVITY, new SensorModeRequest(TimeUnit.SECONDS.toMillis(10)));

        // add sensors
        receiverSensorsRequest.addSensorSingleRequest(SensorType.FUSED, new SensorModeRequest(TimeUnit.SECONDS.toMillis(30)));

        //  add bluetooth:
        receiverSensorsRequest.addSensorSingleRequest(SensorType.BLUETOOTH, new SensorModeRequest(TimeUnit.SECONDS.toMillis(10)));

        return receiverSensorsRequest;
    }

    @Override
    public void onStatusDataReceived(BaseSensorStatusData sensorData)
    {
    }

    public void setUpdateListener(IMotUpdateListener listener) {
        //  reset current mot value:
        currentMot = new MotInfo(Mot.UNKNOWN, -1, timeUtil.getCurrentTimeMillis());

        // Resetting to UNKNOWN means the next detection of any other Mot counts as a change and
        // reaches the change listeners and the audit.
        m_updateListener = listener;
    }

/************
        IPolicyElector implementation
 ************/

    @Override
    public PolicyElectorVote getElectorVoteForStaticPolicy()
    {
        // DISALLOW is the default, which also covers a null currentMot.
        PolicyElectorVote vote = PolicyElectorVote.DISALLOW;

        // allow unless currentMot is DRIVING or UNKNOWN
        if (currentMot != null  &&
            currentMot.getMot() != Mot.DRIVING &&
            currentMot.getMot() != Mot.UNKNOWN){
            // Any Mot besides DRIVING and UNKNOWN, for example WALKING, yields ALLOW.
            vote = PolicyElectorVote.ALLOW;
        }
        Mot currentMotValue = (currentMot != null) ? currentMot.getMot() : null;
        logger.d(TAG, "voting " + vote + "; this.currentMot=" + currentMot + "; currentMotValue=" + currentMotValue);
        return vote;
    }


    //
    //      private methods:
    //
    private void initMotDetector()
    {
        //  switch between detectors:
        if (m_useAndroidMotDetector)
        {
            // The V2 detector gets the memory repository as well as this module; the other
            // detector gets only this module.
            m_motDetector = new MotDetectorV2(this, memoryRepository);
        }
        else
        {
            m_motDetector = new MotDetectoriPhone(this);
        }
    }

    //
    //  this method is meant for debug purpose only:
    //          set a flag in the module to use one of the detectors (android or iphone logic)
    //
    public void dbgUseAndroidMotDetector(boolean useAndroidMotDetector)
    {
        m_useAndroidMotDetector = useAndroidMotDetector;
        // Rebuilds the detector at once, so the new flag takes effect without waiting for a reset.
        initMotDetector();
    }

}
