/*
 * Replays recorded sensor data offline through visit-in-place processing and collects the visit
 * events it reports. run wraps the SensorsData in a SensorsDataSim, which also serves as the
 * clock, and seeds in-memory DAOs with the manual and detected places. It builds optional MOT and
 * visit detection modules and a VisitInPlaceModule wired to them and to one VisitedPlaceCallback,
 * then dispatches each simulated sample by sensor type. A CRASH sample rebuilds the modules but
 * reuses the DAOs, persistence and callback. The callback's sorted events are returned, and enrich
 * can then add place type and timezone to them.
 */
package com.intel.wearable.platform.timeiq.places.utils;

import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.ITimeZoneResolver;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.DataBaseControl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IPolicyHistoryInfo;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;
import com.intel.wearable.platform.timeiq.dbobjects.places.visit.DBVisit;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.places.datatypes.GeofenceAuditObj;
import com.intel.wearable.platform.timeiq.places.datatypes.visit.TSOVisitEvent;
import com.intel.wearable.platform.timeiq.places.modules.datatypes.SensorsData;
import com.intel.wearable.platform.timeiq.places.modules.motmodule.MotDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.persistence.IStatePersistence;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.memory.GenericMemoryDao;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.State;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VipModuleRes;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VipStatePersistence;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitInPlaceModule;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitInPlaceModuleState;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitedPlaceCallback;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.VisitDetectionModule;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.PolicyChangeInfo;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.SDKPolicy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class VipLogic {

    /**
     * Passed to VisitedPlaceCallback as its visit-signal lookback: five minutes, which is 300000
     * ms.
     */
    private static final long VISIT_SIGNAL_LOOKBACK_MLLISECONDS = TimeUnit.MINUTES.toMillis(5);

    private final ITSOLogger logger;
    /**
     * When false, crash timestamps are withheld from the simulator.
     */
    private final boolean enableCrashes;
    /**
     * Passed to SensorsDataSim as is.
     */
    private final boolean filterOnStatic;
    /**
     * Recorded MOT samples reach the VIP module only when this is true and enableMotLogic is
     * false.
     */
    private final boolean enableMot;
    /**
     * Controls whether a VisitDetectionModule is built and fed WIFI, FUSE and POLICY samples.
     */
    private final boolean enableVisitDetection;
    /**
     * When true, a MotDetectionModule is built and fed activity data, and recorded MOT samples are
     * ignored; when false, activity data is withheld from the simulator.
     */
    private final boolean enableMotLogic;
    /**
     * When false, TSO visit start and end events are dropped instead of going to the callback.
     */
    private final boolean enableTsoVisits;

    /**
     * Default setup: recorded MOT samples and visit detection are on; crashes, static filtering,
     * MOT logic and TSO visits are off.
     */
    public VipLogic(ITSOLogger logger){
        this(logger,false,false,true,true,false,false);
    }

    public VipLogic(ITSOLogger logger, boolean enableCrashes, boolean filterOnStatic, boolean enableMot, boolean enableVisitDetection, boolean enableMotLogic, boolean enableTsoVisits){
        this.logger = logger;
        this.enableCrashes = enableCrashes;
        this.filterOnStatic = filterOnStatic;
        this.enableMot = enableMot;
        this.enableVisitDetection = enableVisitDetection;
        this.enableMotLogic = enableMotLogic;
        this.enableTsoVisits = enableTsoVisits;
    }

    /**
     * Adds the place type and, where missing, the timezone to each {@link VipModuleRes}.
     * Returns the detected places by their object id, or null if there are none.
     */
    public static Map<String, DetectedPlace> enrich(List<VipModuleRes> vipResults, List<DetectedPlace> detectedPlaces, List<ManualPlace> manualPlaces, ITimeZoneResolver timeZoneResolver) {
        // Returns null for a null or empty result list even when detected places are given.
        if (vipResults == null || vipResults.isEmpty()) {
            return null;
        }
        Map<String,DetectedPlace> placeByIdMap = null;
        if(detectedPlaces != null && !detectedPlaces.isEmpty()){
            // Sized at twice the place count so that filling it stays under the default load
            // factor; if two places share an object id, the later one wins.
            placeByIdMap = new HashMap(Math.round(detectedPlaces.size()*2f));
            for(DetectedPlace p : detectedPlaces){
                placeByIdMap.put(p.getObjectId(),p);
            }
        }

        for(VipModuleRes vipRes : vipResults) {
            // placeByIdMap is null when there are no detected places, and findPlaceType receives
            // it as null.
            vipRes.findPlaceType(detectedPlaces, manualPlaces, placeByIdMap);
            // An existing timezone is kept. Otherwise the zone is resolved from the center at the
            // result's start time; a result whose place was not found has no center and keeps none.
            if(vipRes.getTimezone() == null && vipRes.getCenter() != null){
                Coord center = vipRes.getCenter();
                // timeZoneResolver must be non-null whenever a result has a center but no
                // timezone.
                vipRes.setTimezone(timeZoneResolver.getTimeZone(center.getLatitude(),center.getLongitude(),vipRes.getStart()));
            }
        }
        return placeByIdMap;
    }

    /**
     * Returns null when MOT logic is off, so callers must null-check the result; a built module is
     * activated before it is returned.
     */
    private MotDetectionModule createMotDetectionModule(SensorsDataSim dataSim) {
        MotDetectionModule motDetectionModule = null;
        if (enableMotLogic) {
            motDetectionModule = new MotDetectionModule(logger, dataSim, null, null, null,null);
            motDetectionModule.activateModuleAndSensors();
        }
        return motDetectionModule;
    }

    /**
     * Returns null when visit detection is off; otherwise the module is built on the shared visit
     * DAO and activated.
     */
    private VisitDetectionModule createVisitDetectionModule(IGenericDaoImpl<DBVisit> visitDao, String userId) {
        VisitDetectionModule visitDetectionModule = null;
        if (enableVisitDetection) {
            visitDetectionModule = new VisitDetectionModule(visitDao, userId, null, null, logger,null);
            visitDetectionModule.activateModuleAndSensors();
        }
        return visitDetectionModule;
    }

    /**
     * Every VIP module built here, including after a crash, registers the same callback, so events
     * from all instances collect in one list.
     */
    private VisitInPlaceModule createVisitInPlaceModule(SensorsDataSim dataSim, MotDetectionModule motModule, VisitDetectionModule visitModule, IStatePersistence<VisitInPlaceModuleState> vipPersistence, String userId, IGenericDaoImpl<DetectedPlace> detectedDao, IGenericDaoImpl<ManualPlace> manualDao, VisitedPlaceCallback callback) {
        VisitInPlaceModule visitInPlaceModule = new VisitInPlaceModule(dataSim, motModule, visitModule, null, null,null, logger, vipPersistence, userId, detectedDao, manualDao);
        visitInPlaceModule.activateModuleAndSensors();
        visitInPlaceModule.registerListener(callback);
        return visitInPlaceModule;
    }

    public List<VipModuleRes> run(SensorsData sensorsData) throws TSODBException{
        String userId = sensorsData.getUserId();
        List<VipModuleRes> results = null;
        // Activity data is passed only when MOT logic is on, and crash timestamps only when
        // crashes are enabled.
        SensorsDataSim dataSim = new SensorsDataSim(sensorsData.getTsoVisitData(), sensorsData.getGeofenceData(), enableMotLogic ? sensorsData.getActivityData() : null, sensorsData.getFuseData(), sensorsData.getWifiData(),sensorsData.getMotData(),sensorsData.getPolicyHistory(), enableCrashes ? sensorsData.getCrashTimestamps():null,filterOnStatic,userId);
        MotDetectionModule motModule = createMotDetectionModule(dataSim);
        // Starts empty and outlives CRASH rebuilds, so visits stored before a crash stay visible
        // to the new visit module.
        IGenericDaoImpl<DBVisit> visitDao = createDao(null, DBVisit.class);
        VisitDetectionModule visitModule = createVisitDetectionModule(visitDao, userId);
        List<ManualPlace> manualPlaces = sensorsData.getManualPlaces();
        IGenericDaoImpl<ManualPlace> manualDao = createDao(manualPlaces, ManualPlace.class);
        List<DetectedPlace> detectedPlaces = sensorsData.getDetectedPlaces();
        IGenericDaoImpl<DetectedPlace> detectedDao = createDao(detectedPlaces, DetectedPlace.class);
        // dataSim is the time source here, so the persistence start time is simulated time rather
        // than wall-clock time.
        IStatePersistence<VisitInPlaceModuleState> persistence = createVipStatePersistence(dataSim);
        VisitedPlaceCallback callback = new VisitedPlaceCallback(logger, VISIT_SIGNAL_LOOKBACK_MLLISECONDS, manualPlaces, detectedPlaces);
        VisitInPlaceModule visitInPlaceModule = createVisitInPlaceModule(dataSim, motModule, visitModule, persistence, userId, detectedDao, manualDao, callback);
        // Tracks the last policy mode seen; each POLICY sample builds its change from this value.
        PolicyMode currentPolicyMode = PolicyMode.REGULAR;
        while(dataSim.hasNext()) {
            SensorsDataSim.SimulatedSensorData simulatedSensorData = dataSim.next();

            //just in case
            if (simulatedSensorData == null || simulatedSensorData.data == null || simulatedSensorData.sensorType == null) {
                // Samples missing their data or type are skipped rather than dispatched.
                continue;
            }
            switch (simulatedSensorData.sensorType) {
                case TSO_VISIT_EVENT:
                    if (!enableTsoVisits) {
                        break;
                    }
                    TSOVisitEvent tsoVisitEvent = (TSOVisitEvent)simulatedSensorData.data;
                    State state = tsoVisitEvent.getState();
                    switch (state) {
                        case START: {
                            callback.onVisitSignalCollectStart(tsoVisitEvent);
                            break;
                        }
                        case END: {
                            callback.onVisitSignalCollectEnd(tsoVisitEvent);
                            break;
                        }
                        default: {
                            // Any state other than START or END throws and aborts the whole run.
                            throw new RuntimeException("unknown state: " + state);
                        }
                    }
                    break;
                case GEO_FENCE: {
                    GeofenceAuditObj audit = (GeofenceAuditObj) simulatedSensorData.data;
                    // Only geofence exits reach the VIP module; entries are ignored.
                    if (audit.isExit()) {
                        visitInPlaceModule.onGeofenceExit(audit.getCenter(), (float)audit.getRadiusInMeters(), audit.getTimestamp());
                    }
                    break;
                }
                case ACTIVITY:
                    // motModule is null when MOT logic is off, and activity data is then also
                    // withheld from the simulator.
                    if (motModule != null) {
                        motModule.onDataReceived((BaseSensorData) simulatedSensorData.data);
                    }
                    break;
                case WIFI:
                    // WIFI and FUSE samples go to the visit detection module first, when it
                    // exists, and then always to the VIP module.
                    if (visitModule != null) {
                        visitModule.onDataReceived((WifiBaseSensorData) simulatedSensorData.data);
                    }
                    visitInPlaceModule.onDataReceived((WifiBaseSensorData) simulatedSensorData.data);
                    break;
                case FUSE:
                    if (visitModule != null) {
                        visitModule.onDataReceived((FuseSensorData) simulatedSensorData.data);
                    }
                    visitInPlaceModule.onDataReceived((FuseSensorData) simulatedSensorData.data);
                    break;
                case MOT:
                    // Recorded MOT is used only when no MOT module computes it; with both MOT
                    // flags off, MOT samples are dropped.
                    if (!enableMotLogic && enableMot) {
                        visitInPlaceModule.onMotChange((MotInfo) simulatedSensorData.data);
                    }
                    break;
                case POLICY: {
                    // For example, the first POLICY sample switching to mode X yields a REGULAR to
                    // X change, because currentPolicyMode still holds its initial value.
                    SDKPolicy oldPolicy = new SDKPolicy(currentPolicyMode);
                    PolicyMode newPolicyMode = ((IPolicyHistoryInfo)simulatedSensorData.data).getNewPolicy();
                    SDKPolicy newPolicy = new SDKPolicy(newPolicyMode);
                    PolicyChangeInfo change = new PolicyChangeInfo(oldPolicy, newPolicy, simulatedSensorData.data.getTimestamp());
                    if (visitModule != null) {
                        visitModule.onPolicyChange(change);
                    }
                    visitInPlaceModule.onPolicyChange(change);
                    // Updated only after both modules are notified, so the next change starts from
                    // this mode.
                    currentPolicyMode = newPolicyMode;
                    break;
                }
                case CRASH: {
                    // Fresh modules replace the old ones; the new VIP module gets the same
                    // persistence, DAOs and callback, so whatever the old instance stored is
                    // available to it.
                    motModule = createMotDetectionModule(dataSim);
                    visitModule = createVisitDetectionModule(visitDao, userId);
                    visitInPlaceModule = createVisitInPlaceModule(dataSim, motModule, visitModule, persistence, userId, detectedDao, manualDao, callback);
                    break;
                }
                default:
                    // Any sensor type not handled above throws and aborts the run.
                    throw new RuntimeException("unknown sensor type: " + simulatedSensorData.sensorType);
            }
        }
        // Read only after the simulator is exhausted, so it holds events from every module
        // instance created during the run.
        results = callback.getVipEventsListSorted();
        return results;
    }

    private IStatePersistence<VisitInPlaceModuleState> createVipStatePersistence(ITSOTimeUtil timeUtil) {
        // The state is kept in an in-memory DAO; a null time source gives a start time of 0.
        return new VipStatePersistence(createDao(null, VisitInPlaceModuleState.class), timeUtil != null ? timeUtil.getCurrentTimeMillis() : 0L, logger);
    }

    /**
     * Builds an in-memory DAO with DataBaseControl.NA, seeded with objs; a null or empty list
     * gives an empty DAO, and a failing insert is rethrown unchecked.
     */
    public static <T extends ITSOBaseDBObject> IGenericDaoImpl<T> createDao(List<T> objs, Class<T> clazz) {
        GenericMemoryDao<T> res = new GenericMemoryDao<>(DataBaseControl.NA, clazz);
        if (objs != null && !objs.isEmpty()) {
            try {
                res.addObjects(objs);
            }
            catch (TSODBException e) {
                throw new RuntimeException(e); // this should never happen
            }
        }
        return res;
    }

}
