package com.intel.wearable.platform.timeiq.places.engine;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOPlace;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IVisitEntry;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.places.datatypes.IMotChangeListener;
import com.intel.wearable.platform.timeiq.places.datatypes.place.IDetectedPlace;
import com.intel.wearable.platform.timeiq.places.datatypes.place.IPlaceListener;
import com.intel.wearable.platform.timeiq.places.datatypes.visit.IVisitListener;
import com.intel.wearable.platform.timeiq.places.modules.ModuleState;
import com.intel.wearable.platform.timeiq.places.modules.externalplaces.IManualPlaceListener;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.ModuleType;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.IVisitInPlaceListener;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitedPlace;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * Places engine interface.
 * <p>
 * holds all places modules
 */
public interface IPlacesEngine {

    /**
     * Listen to Mot change
     *
     * @param listener  MOT listener to register
     */
    void registerMotListener(IMotChangeListener listener);

    /**
     * unregister MOT listener
     *
     * @param listener listener to unregister
     */
    void unregisterMotListener(IMotChangeListener listener);

    /**
     * Get Last detected mot
     *
     * @return Mot type - if enabled, null otherwise.
     */
    ResultData<MotType> getCurrentMOT();

    /**
     * Listen to visit start and end events
     *
     * @param listener  visit listener to register
     */
    void registerVisitListener(IVisitListener listener);
    /**
     * Unregister a visits listener
     *
     * @param listener visit listener
     */
    void unregisterVisitListener(IVisitListener listener);

    /**
     * Get current visit entry if inside visit
     *
     * @return current visit entry, null otherwise
     */
    IVisitEntry getCurrentVisit();

    /**
     * Get all collected visits
     *
     * @return all visits
     */
    Vector<IVisitEntry> getAllVisits();

    /**
     * Listen to Visited place change event (visit in place)
     *
     * @param listener visit in place listener to register
     */
    void registerVisitedPlaceListener(IVisitInPlaceListener listener);

    /**
     * Unregister a visits in place listener
     *
     * @param listener visit in place listener
     */
    void unregisterVisitedPlaceListener(IVisitInPlaceListener listener);
    /**
     * Get all collected places
     *
     * @return all places
     */
    List<ITSOPlace> getAllPlaces();

    /**
     * Get current visits in place if any
     *
     * @return current visits.
     */
    Collection<VisitedPlace> getCurrentVisitsInPlace();

    /**
     * Start places detection on a background thread.
     * The flag is passed on to the remote detection.
     */
    void startPlacesDetection(boolean onDemand);

    /**
     * start running the Semantic Detection analysis for current area.
     */
    void startSemanticPlacesDetection();

    /**
     * get all detected places
     *
     * @return Vector of all detected places
     */
    Vector<IDetectedPlace> getAllDetectedPlaces();
    /**
     * listen to semantic detected places
     *
     * @param listener a listener to the detection process
     */
    void registerSemanticPlaceDetectionListener(IPlaceListener listener);

    /**
     * Unregister from semantic detected places
     *
     * @param listener a listener to the detection process
     */
    void unregisterSemanticPlaceDetectionListener(IPlaceListener listener);
    /**
     * listen to detected places
     *
     * @param listener a listener to the detection process
     */
    void registerPlaceDetectionListener(IPlaceListener listener);
    /**
     * Unregister from detected places
     *
     * @param listener place detection listener to unregister
     */
    void unregisterPlaceDetectionListener(IPlaceListener listener);

    /**
     * register a listener for manual places changes
     *
     * @param listener listener to register
     */
    void registerOnExternalPlaceChange(IManualPlaceListener listener);

    /**
     * Unregister from some listener
     *
     * @param listener to unregister
     */
    void unregisterOnExternalPlaceChange(IManualPlaceListener listener);

    /**
     * Get all collected external places
     *
     * @return external places collection
     */
    Vector<ManualPlace> getAllExternalPlaces();

    /**
     * activate module - in case it was de-activated
     *
     * @param moduleType the module type to activate
     */
    void activateModule(ModuleType moduleType);

    /**
     * de-activate module
     *
     * @param moduleType the module type to de-activate
     */
    void deactivateModule(ModuleType moduleType);

    /**
     * get the module's current state
     *
     * @param moduleType the module type
     * @return the state of the module
     */
    ModuleState getModuleState(ModuleType moduleType);

    /**
     * activate all modules - in case it was de-activated
     */
    void activateAllModules();

    /**
     * de-activate the modules
     */
    void deactivateModule();

    /**
     * Store each module current memory.
     */
    void storeModulesMemory();

    /**
     * Restore each module memory.
     */
    void restoreModulesMemory();
}
