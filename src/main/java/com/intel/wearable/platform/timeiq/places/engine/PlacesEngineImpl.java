/*
 * Implements the places engine as a front over seven modules: motion, visits, geometric place
 * detection, semantic detection, manual places, visit-in-place and location history. Most public
 * calls forward straight to one module. Activation, deactivation and state queries dispatch on
 * ModuleType through switches that handle only some types. Geometric and semantic detection each
 * run on a new background thread per call, locked on their module object so that overlapping runs
 * of the same kind wait for each other. When the geometric module reports onDetectionFinished, a
 * listener bound in the constructor starts a semantic run. Store and restore walk the modules in a
 * fixed array order.
 */
package com.intel.wearable.platform.timeiq.places.engine;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.core.config.SDKPreferences;
import com.intel.wearable.platform.timeiq.common.db.IDaoCommonMethods;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOPlace;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IVisitEntry;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.Mot;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.places.datatypes.IMotChangeListener;
import com.intel.wearable.platform.timeiq.places.datatypes.place.IDetectedPlace;
import com.intel.wearable.platform.timeiq.places.datatypes.place.IPlaceListener;
import com.intel.wearable.platform.timeiq.places.datatypes.visit.IVisitListener;
import com.intel.wearable.platform.timeiq.places.modules.ModuleState;
import com.intel.wearable.platform.timeiq.places.modules.externalplaces.IManualPlaceListener;
import com.intel.wearable.platform.timeiq.places.modules.externalplaces.ManualPlacesModule;
import com.intel.wearable.platform.timeiq.places.modules.locationhistory.ILocationHistoryModule;
import com.intel.wearable.platform.timeiq.places.modules.locationhistory.LocationHistoryModule;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.IModule;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.ModuleType;
import com.intel.wearable.platform.timeiq.places.modules.motmodule.MotDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.PlaceDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.SemanticDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.IVisitInPlaceListener;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitInPlaceModule;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitedPlace;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.VisitDetectionModule;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * Places engine, holds all places modules
 */
public class PlacesEngineImpl implements IPlacesEngine {

    /**
     * Used by the debug and info logs; the detection threads log their errors under the literal
     * tag "PlacesEngine" instead.
     */
    private static final String TAG = PlacesEngineImpl.class.getSimpleName();

    /**
     * Used only on the remote detection path, where the audit manager is flushed before the remote
     * run.
     */
    private final IAuditManager m_auditManager;
    private final IAuthorizationManager m_authMgr;
    /**
     * Used only on the remote detection path, to sync the user's local master database with the
     * remote one before the remote run.
     */
    private final IDaoCommonMethods m_daoCommonMethods;

    private final MotDetectionModule m_motDetection;
    private final VisitDetectionModule m_visitDetection;
    private final PlaceDetectionModule m_placesDetection;
    private final SemanticDetectionModule m_semanticDetection;
    private final ManualPlacesModule m_externalPlaces;
    private final VisitInPlaceModule m_visitInPlace;
    /**
     * Held through the interface, but the constructor casts it to LocationHistoryModule when
     * building the module array.
     */
    private final ILocationHistoryModule m_locationHistory;

    /**
     * The order of this array is the order that storeModulesMemory and restoreModulesMemory visit
     * the modules: motion, visits, places, visit-in-place, manual, semantic, location history.
     */
    private IModule[] m_detectionModules;

    /**
     *  ctor
     */
    protected PlacesEngineImpl() {
        // Resolves every collaborator from the global ClassFactory instance.
        this(ClassFactory.getInstance());
    }

    /**
     *  ctor -ioc impl
     * @param classFactory class factory for ioc
     */
    protected PlacesEngineImpl(final ClassFactory classFactory) {
        // The motion, visit, place, manual and visit-in-place modules come from their own
        // getInstance singletons, while the audit, authorization, DAO, semantic and location
        // history objects are resolved through the factory. As a result, engines built through
        // this path share the same singleton module objects.
        this(classFactory.resolve(IAuditManager.class),
                classFactory.resolve(IAuthorizationManager.class),
                classFactory.resolve(IDaoCommonMethods.class),
                MotDetectionModule.getInstance(),
                VisitDetectionModule.getInstance(),
                PlaceDetectionModule.getInstance(),
                ManualPlacesModule.getInstance(),
                VisitInPlaceModule.getInstance(),
                classFactory.resolve(SemanticDetectionModule.class),
                classFactory.resolve(ILocationHistoryModule.class));
    }

    /**
     * ctor for ioc
     * @param auditManager audit manager
     * @param authMgr authorization manager
     * @param daoCommonMethods DAO common methods
     * @param motDetectionModule motion detection
     * @param visitsModule visits module
     * @param placesModule places module
     * @param externalPlacesModule external places
     * @param visitedInPlaceModule visited in place module
     * @param semanticDetectionModule semantic detection module
     * @param locationHistoryModule location history module
     */
    public PlacesEngineImpl(final IAuditManager auditManager, final IAuthorizationManager authMgr,
                            final IDaoCommonMethods daoCommonMethods, final MotDetectionModule motDetectionModule,
                            final VisitDetectionModule visitsModule, final PlaceDetectionModule placesModule,
                            final ManualPlacesModule externalPlacesModule,final VisitInPlaceModule visitedInPlaceModule,
                            final SemanticDetectionModule semanticDetectionModule, final ILocationHistoryModule locationHistoryModule) {
        m_auditManager = auditManager;
        m_authMgr = authMgr;
        m_daoCommonMethods = daoCommonMethods;
        m_motDetection = motDetectionModule;
        m_visitDetection = visitsModule;
        m_placesDetection = placesModule;
        m_semanticDetection = semanticDetectionModule;
        m_externalPlaces = externalPlacesModule;
        m_visitInPlace = visitedInPlaceModule;
        m_locationHistory = locationHistoryModule;

        // The cast means any ILocationHistoryModule that is not a LocationHistoryModule makes
        // construction throw ClassCastException.
        m_detectionModules = new IModule[]{m_motDetection, m_visitDetection, m_placesDetection, m_visitInPlace,
                                            m_externalPlaces, m_semanticDetection, (LocationHistoryModule)m_locationHistory};

        //bind the 2 detection modules. once the geometric detection is finished, semantic will start running.
        m_placesDetection.registerListener(new IPlaceListener() {
            @Override
            public void onDetectionFinished() {
                startSemanticPlacesDetection();
            }
        });
    }

    @Override
    public void activateAllModules(){
        // Every ModuleType value is passed in, but activateModule acts only on Visits,
        // VisitInPlaces, Motion and LocationHistory; any other value does nothing.
        for (ModuleType type: ModuleType.values()) {
            activateModule(type);
        }
    }

    @Override
    public void deactivateModule(){
        // Mirrors activateAllModules: deactivateModule(type) runs for every ModuleType value, and
        // only the four handled types have any effect.
        for (ModuleType type: ModuleType.values()) {
            deactivateModule(type);
        }
    }

    @Override
    public void activateModule(final ModuleType type) {
        // For LocationHistory, getModuleState returns Unknown, which never equals Active, so
        // initEngine is called on every activation request, including repeated ones.
        if (!getModuleState(type).equals(ModuleState.Active)) {
            TSOLogger.get().d(TAG, "Activating module: " + type);
            switch (type) {
                case Visits:
                    m_visitDetection.activateModuleAndSensors();
                    break;
                case VisitInPlaces:
                    m_visitInPlace.activateModuleAndSensors();
                    break;
                case Motion:
                    m_motDetection.activateModuleAndSensors();
                    break;
                case LocationHistory:
                    m_locationHistory.initEngine();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void deactivateModule(final ModuleType type) {
        // Logged before the state check, so the message also appears when nothing is deactivated.
        TSOLogger.get().d(TAG, "De-Activating module: " + type);
        // LocationHistory skips the state check because getModuleState always reports Unknown for
        // it; without the explicit type test, disposeEngine would never be reached. The three
        // sensor modules are deactivated only while they are Active.
        if (type == ModuleType.LocationHistory || getModuleState(type).equals(ModuleState.Active)) {
            switch (type) {
                case Visits:
                    m_visitDetection.deactivateModuleAndSensors();
                    break;
                case VisitInPlaces:
                    m_visitInPlace.deactivateModuleAndSensors();
                    break;
                case Motion:
                    m_motDetection.deactivateModuleAndSensors();
                    break;
                case LocationHistory:
                    m_locationHistory.disposeEngine();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public ModuleState getModuleState(final ModuleType type) {
        // Stays Unknown for LocationHistory and for any type other than the three listed cases.
        ModuleState state = ModuleState.Unknown;
        switch (type) {
            case Visits:
                state = m_visitDetection.getModuleState();
                break;
            case VisitInPlaces:
                state = m_visitInPlace.getModuleState();
                break;
            case Motion:
                state = m_motDetection.getModuleState();
                break;
            default:
                break;
        }
        return state;
    }

    @Override
    public void registerVisitListener(IVisitListener listener) {
        m_visitDetection.registerListener(listener);
    }

    @Override
    public void unregisterVisitListener(IVisitListener listener) {
        m_visitDetection.unregisterListener(listener);
    }

    @Override
    public IVisitEntry getCurrentVisit() {
        return m_visitDetection.getCurrent();
    }

    @Override
    public Vector<IVisitEntry> getAllVisits() {
        return m_visitDetection.getAll();
    }

    @Override
    public void registerVisitedPlaceListener(final IVisitInPlaceListener listener) {
        m_visitInPlace.registerListener(listener);
    }

    @Override
    public void unregisterVisitedPlaceListener(final IVisitInPlaceListener listener) {
        m_visitInPlace.unregisterListener(listener);
    }

    /**
     * The place list comes from the visit-in-place module, not from the place detection module.
     */
    @Override
    public List<ITSOPlace> getAllPlaces() {
        return m_visitInPlace.getAllPlaces();
    }

    @Override
    public Collection<VisitedPlace> getCurrentVisitsInPlace() {
        return m_visitInPlace.getCurrentVisitsInPlace();
    }

    //holds callback registration
    @Override
    public void registerMotListener(IMotChangeListener listener) {
        m_motDetection.registerListener(listener);
    }

    @Override
    public void unregisterMotListener(IMotChangeListener listener) {
        m_motDetection.unregisterListener(listener);
    }

    @Override
    public ResultData<MotType> getCurrentMOT() {
        // There are three outcomes. If the module is not Active, the result is
        // MOT_MODULE_IS_DISABLED with null. If it is Active but the conversion yields null, the
        // result is MOT_IS_NULL. Otherwise it is SUCCESS with the mapped type. For example, an
        // Active module whose current Mot is RUNNING gives SUCCESS with WALK.
        MotType motType = null;
        ResultCode resultCode = ResultCode.MOT_MODULE_IS_DISABLED;
        if (m_motDetection.getModuleState().equals(ModuleState.Active)){
            motType = convertMotInfoToMotType(m_motDetection.getCurrent());
            resultCode = (motType == null) ? ResultCode.MOT_IS_NULL : ResultCode.SUCCESS;
        }
        return new ResultData<>(resultCode,motType);
    }

    @Override
    public void startPlacesDetection(final boolean rebuild) {

        // Returns at once; the result reaches callers only through the place detection listeners,
        // never through this method.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Locking on the module serializes runs: a second call made during a run
                    // blocks its own thread until the first run finishes, then runs in full.
                    synchronized (m_placesDetection) {
                        // The preference is read inside the lock on each run, so a change takes
                        // effect from the next run. The audit flush and database sync finish
                        // before runRemoteDetection is called.
                        if (SDKPreferences.isEnabledRemotePlaceDetection()) {
                            m_auditManager.flush();
                            m_daoCommonMethods.syncAllUserLocalMasterDBWithRemote();
                            m_placesDetection.runRemoteDetection(rebuild);
                        } else {
                            m_placesDetection.runDetection();
                        }
                    }
                } catch (Exception e) {
                    TSOLogger.get().e("PlacesEngine", "place detection has thrown an exception!", e);
                }
            }
        }).start();
    }

    @Override
    public void startSemanticPlacesDetection(){
        // A new thread is made for every call, including the calls from the constructor-bound
        // listener, which fires on whatever thread the places module reports completion on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Serializes semantic runs in the same way as the geometric lock, but on a
                    // separate monitor, so a geometric run and a semantic run can proceed at the
                    // same time.
                    synchronized (m_semanticDetection) {
                            m_semanticDetection.runDetection();
                    }
                } catch (Exception e) {
                    TSOLogger.get().e("PlacesEngine", "semantic place detection has thrown an exception!", e);
                }
            }
        }).start();
    }

    @Override
    public Vector<IDetectedPlace> getAllDetectedPlaces() {
        return m_placesDetection.getAll();
    }

    @Override
    public void registerSemanticPlaceDetectionListener(IPlaceListener listener) {
        m_semanticDetection.registerListener(listener);
    }

    @Override
    public void unregisterSemanticPlaceDetectionListener(IPlaceListener listener) {
        m_semanticDetection.unregisterListener(listener);
    }

    @Override
    public void registerPlaceDetectionListener(IPlaceListener listener) {
        m_placesDetection.registerListener(listener);
    }

    @Override
    public void unregisterPlaceDetectionListener(IPlaceListener listener) {
        m_placesDetection.unregisterListener(listener);
    }

    @Override
    public void registerOnExternalPlaceChange(IManualPlaceListener listener) {
        m_externalPlaces.registerListener(listener);
    }

    @Override
    public void unregisterOnExternalPlaceChange(IManualPlaceListener listener) {
        m_externalPlaces.unregisterListener(listener);
    }

    @Override
    public Vector<ManualPlace> getAllExternalPlaces() {
        return m_externalPlaces.getAll();
    }

    //a singleton can't be cloned
    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Any call to clone, including from a subclass through super.clone(), fails with this
        // exception.
        throw new CloneNotSupportedException("Places Engine is a singleton and cant be cloned!");
    }

    @Override
    public void storeModulesMemory() {
        TSOLogger.get().i(TAG, "storeModulesMemory()");
        // An exception from one module's storeModule stops the loop, so the modules after it in
        // the array are not stored. The log line that follows therefore marks completion for that
        // module.
        for(IModule module : m_detectionModules){
            module.storeModule();
            TSOLogger.get().i(TAG, "storeModulesMemory() for module" + module.getClass().getName());
        }
        TSOLogger.get().i(TAG, "storeModulesMemory() - done.");
    }

    @Override
    public void restoreModulesMemory() {
        TSOLogger.get().i(TAG, "restoreModulesMemory()");
        // Restores in the same array order as storing; as with storing, an exception from one
        // module leaves the later modules unrestored.
        for(IModule module : m_detectionModules){
            module.restoreModule();
            TSOLogger.get().i(TAG, "restoreModulesMemory() for module" + module.getClass().getName());
        }
        TSOLogger.get().i(TAG, "restoreModulesMemory() - done.");
    }

    /**
     * Collapses the detailed Mot values into the coarser public MotType. For example, WALKING,
     * RUNNING and CYCLING all become WALK, and BUS and TRAIN both become PUBLIC_TRANSPORT.
     */
    private MotType convertMotInfoToMotType(MotInfo motInfo) {
        MotType result = null;
        // Guards against both a missing MotInfo and a MotInfo without a Mot; either case yields
        // null.
        if (motInfo != null && motInfo.getMot() != null) {
            Mot mot = motInfo.getMot();
            switch (mot) {
                case STATIONARY:
                    result = MotType.STATIONARY;
                    break;
                case WALKING:
                case RUNNING:
                case CYCLING:
                    result = MotType.WALK;
                    break;
                case DRIVING:
                    result = MotType.CAR;
                    break;
                case BUS:
                case TRAIN:
                    result = MotType.PUBLIC_TRANSPORT;
                    break;
                // Any Mot value not listed maps to null, which getCurrentMOT then reports as
                // MOT_IS_NULL even though the module is active.
                default:
                    break;
            }
        }
        return result;
    }

}
