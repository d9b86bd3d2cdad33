package com.intel.wearable.platform.timeiq.places.modules.placesmodule;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProviderWrapper;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.ISyncMethods;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IVisitEntry;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.DBPolicyHistoryInfo;
import com.intel.wearable.platform.timeiq.dbobjects.places.visit.DBVisit;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.datatypes.place.IDetectedPlace;
import com.intel.wearable.platform.timeiq.places.datatypes.place.IPlaceListener;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.IModuleApi;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.IPeriodicDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.ModuleType;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.detection.PlaceDetector;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.Cluster;
import com.intel.wearable.platform.timeiq.protocol.request.TSOUserIdRequest;
import com.intel.wearable.platform.timeiq.protocol.response.TSORetCodeResponse;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiBaseSensorData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 *
 * This class wraps the PlaceDetector module and provides access to it in the modules framework.
 */
public class PlaceDetectionModule implements IModuleApi<IDetectedPlace, IVisitEntry>, IPeriodicDetectionModule<IDetectedPlace, IVisitEntry, IPlaceListener> {

    // Its internal DB.
    private IGenericDaoImpl<DetectedPlace> detectedPlaceDao;

    private IGenericDaoImpl<DBPolicyHistoryInfo> policyHistoryInfo;
    private IGenericDaoImpl<DBVisit> visitDao;
    private final ITSOTimeUtil timeUtil;

    // Algorithm
    private PlaceDetector placeDetector;

    // Listeners
    private List<IPlaceListener> m_listeners;

    // Singleton Instance
    private static PlaceDetectionModule s_instance = null;


    /**
     * Initializes the module.
     */
    private PlaceDetectionModule() {
        // Each DAO is looked up once here and kept for the lifetime of the instance; a new
        // instance from init() after dispose() looks them up again.
        this.detectedPlaceDao = DaoFactory.getDaoBySourceType(DetectedPlace.class);
        this.policyHistoryInfo = DaoFactory.getDaoBySourceType(DBPolicyHistoryInfo.class);
        this.visitDao = DaoFactory.getDaoBySourceType(DBVisit.class);
        this.timeUtil = ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
        // The detector is created with the time this instance is built, not the time of the first
        // detection run.
        this.placeDetector = new PlaceDetector(TSOLogger.get(), this.timeUtil.getCurrentTimeMillis());
        this.m_listeners = new ArrayList<IPlaceListener>();
    }

    /**
     * Creates the single instance of the module if it does not exist yet.
     */
    public static synchronized void init() {
        // Initialize instance
        if (null == s_instance) {
            // Repeated init() calls keep the existing instance, so detector state and registered
            // listeners survive until dispose().
            s_instance = new PlaceDetectionModule();
        }
    }

    /**
     * Disposes the module.
     */
    public static synchronized void dispose() {
        // After this, getInstance() returns null until init() is called again; listeners
        // registered on the old instance are not carried over.
        s_instance = null;
    }

    /**
     * Returns the single instance of the module.
     */
    public static PlaceDetectionModule getInstance() {
        // This method is not synchronized and returns null before init() or after dispose().
        return s_instance;
    }



    /**
     * This method runs detection.
     * It retrieves all the data to be processed locally from the DBs, runs Detection, performs Home-Work Detection and writes the result back to the DB.
     * This is done locally on the client.
     */
    @Override
    public synchronized void runDetection() {

        // Get current userId from auth manager.
        String userId = ClassFactory.getInstance().resolve(IAuthorizationManager.class).getUserInfo().getIdentifier();


        // Every DAO call in this block can throw TSODBException, which is handled below by
        // clearing this user's detected places.
        try {

            // Get all relevant data.
            List<Cluster> oldClusters    = PlaceDetectionModule.convertDetectedPlacesListToClusterList(detectedPlaceDao.getAllObjectsByUserId(userId));
            // Sensor DAOs are resolved on every run rather than kept as fields like the place and
            // visit DAOs.
            List<FuseSensorData> fuseSensorData = DaoFactory.getDaoBySourceType(FuseSensorData.class).getAllObjectsByUserId(userId);
            List<WifiBaseSensorData> wifiSensorData = DaoFactory.getDaoBySourceType(WifiBaseSensorData.class).getAllObjectsByUserId(userId);
            List<DBPolicyHistoryInfo> policyHistoryInfoList = this.policyHistoryInfo.getAllObjectsByUserId(userId);
            List<DBVisit> dbVisits = this.visitDao.getAllObjectsByUserId(userId);

            // Run detection & write result to DB.
            placeDetector.doDetection(this.timeUtil.getCurrentTimeMillis(), fuseSensorData, null, wifiSensorData, dbVisits, oldClusters, policyHistoryInfoList);
            // The result is only available after doDetection has run, and it can be null.
            List<DetectedPlace> detectionResult = placeDetector.getDBClusters();
            if (null != detectionResult) {
                for (DetectedPlace p : detectionResult) {
                    // Results are stamped with the current user before being stored, since
                    // deleteAllObjectsByUserId and getAllObjectsByUserId select by this id.
                    p.setUserId(userId);
                }
            }
            // Run HomeWork detection.
            HomeWorkDetectionModule homeWorkDetectionModule = new HomeWorkDetectionModule(timeUtil.getCurrentTimeMillis());
            // This must follow doDetection because it uses the new clusters and the detector's
            // resampled fuse data from that same run. A null result becomes an empty cluster list
            // here.
            homeWorkDetectionModule.updateHomeAndWork(PlaceDetectionModule.convertDetectedPlacesListToClusterList(detectionResult), placeDetector.getResampledFuseSensorData());


            // Write results to DB.
            detectedPlaceDao.deleteAllObjectsByUserId(userId);
            // The stored set is replaced rather than merged: all of this user's places are deleted
            // just before these are added.
            detectedPlaceDao.addObjects(detectionResult);

        }
        catch (TSODBException e) {
            // A DB failure at any earlier step, including after the delete, leaves this user with
            // no stored detected places. A failure of this cleanup delete is ignored.
            try {
                // On error - delete db.
                detectedPlaceDao.deleteAllObjectsByUserId(userId);
            }
            catch (TSODBException ee) {
                // Error cannot be handled, swallow....
            }
        }
        finally {
            // Notify listeners that detection is over.
            for(IPlaceListener h : m_listeners){
                // Listeners are notified whether detection succeeded or failed, and while this
                // instance's lock is still held.
                h.onDetectionFinished();
            }
        }

    }


    /**
     * Retrieves DetectedPlaces generated by the remote Place Detection Service and stores them in the local DB.
     */
    public synchronized void runRemoteDetection(boolean wakeServer) {

        // Get current userId from auth manager.
        String userId = ClassFactory.getInstance().resolve(IAuthorizationManager.class).getUserInfo().getIdentifier();

        // HTTP provider used to trigger the remote detection.
        IHttpProviderWrapper httpProvider = ClassFactory.getInstance().resolve(IHttpProviderWrapper.class);

        // Only the listed checked exceptions are swallowed; runtime exceptions still reach the
        // caller after listeners are notified.
        try {

            // This defaults to true, so the local DB is synced when the server is not woken or
            // when the provider returns no future.
            boolean syncDb = true;

            // Trigger server side detection.
            if (wakeServer) {

                TSOUserIdRequest triggerDetectionRequest = new TSOUserIdRequest();
                triggerDetectionRequest.setUserId(userId);

                // Both provider timeouts are 600000 ms, which is 10 minutes and matches the wait
                // below.
                Future<?> res = httpProvider.sendAndReceive(triggerDetectionRequest, TSORetCodeResponse.class,
                        HttpProviderSettings.m_TSOCloudDaemonPlaceDetectionURL, 600000, 600000);

                // A null future skips the wait and keeps syncDb true.
                if (res != null) {

                    // Wait 10 minutes max.
                    ResultData triggerResult = (ResultData) res.get(10 * 60, TimeUnit.SECONDS);

                    // A null or unsuccessful server result skips the local sync entirely.
                    syncDb = triggerResult != null && triggerResult.isSuccess();
                }
            }


            // The sync starts from timestamp 0, so it covers this user's full remote set rather
            // than only recent changes.
            if (syncDb) {

                // Sync local DB.
                ((ISyncMethods) DaoFactory
                        .getDaoBySourceType(DetectedPlace.class))
                        .syncFromRemoteMasterToLocalSlave(userId, 0L);

            }

        }
        catch (TSODBException  e) {
            // Error cannot be handled, swallow....
        }
        catch (InterruptedException e) {
            // Error cannot be handled, swallow....
        }
        catch (ExecutionException e) {
            // Error cannot be handled, swallow....
        }
        catch (TimeoutException e) {
            // Error cannot be handled, swallow....
        }
        finally {
            // Notify listeners that detection is over.
            for(IPlaceListener h : m_listeners){
                // Listeners are notified after a remote run as well, whether it succeeded, failed
                // or timed out.
                h.onDetectionFinished();
            }
        }

    }


    /**
     * Helper function - to pass from the data type returned by the Dao to the type that is required for the detection algorithm.
     */
    public static List<Cluster> convertDetectedPlacesListToClusterList(Collection<DetectedPlace> detectedPlaceClusters) {
        // This never returns null: a null input yields an empty list.
        List<Cluster> args = new ArrayList<Cluster>();
        if (detectedPlaceClusters != null) {
            for (DetectedPlace cluster : detectedPlaceClusters) {
                // Each DetectedPlace is wrapped in a new Cluster, so changes to the returned
                // clusters do not touch the DAO objects.
                args.add(new Cluster(cluster));
            }
        }
        return args;
    }

    /**
     * Returns the internal place detector object.
     */
    public PlaceDetector getPlaceDetector() {
        // The same detector instance is reused across runs for the lifetime of this module.
        return placeDetector;
    }



    /*
     * IModuleApi methods
     */

    /**
     * Retrieves all Places detected by the module from the DB, or null on a DB error.
     */
    @Override
    public Vector<IDetectedPlace> getAll() {

        try {
            // The user id is read on each call, so the current user's places are returned.
            String userId = ClassFactory.getInstance().resolve(IAuthorizationManager.class).getUserInfo().getIdentifier();
            return new Vector<IDetectedPlace>(PlaceDetectionModule.convertDetectedPlacesListToClusterList(detectedPlaceDao.getAllObjectsByUserId(userId)));
        }
        catch (TSODBException e) {
            // swallow
        }

        // Null here means a DB error, which is different from an empty result.
        return null;
    }

    /**
     * Finds a place that a given Visit is associated with.
     *
     * @param visit - A visit.
     */
    @Override
    public IDetectedPlace find(IVisitEntry visit) {
        // The first place whose area contains the visit's center coordinate wins. The cast holds
        // because getAll builds every element as a Cluster.
        TSOCoordinate coordinate = visit.getCenterCoordinate();
        Vector<IDetectedPlace> places = getAll();
        if (places == null) {
            return null;
        }
        for (IDetectedPlace place : places) {
            if (((Cluster) place).isPointInPlace(coordinate)) {
                return (Cluster) place;
            }
        }
        return null;
    }

    /**
     * Nothing is persisted; state lives in the DAOs.
     */
    @Override
    public void storeModule() {
    }

    /**
     * Nothing is restored; state is read from the DAOs on each call.
     */
    @Override
    public void restoreModule() {
    }

    /**
     * Returns the type PlaceDetection.
     */
    @Override
    public ModuleType getModuleType() {
        return ModuleType.Places;
    }



    /*
    Listeners handling
 */


    @Override
    public void registerListener(IPlaceListener o) {
        // Duplicates are not checked, so a listener registered twice is notified twice.
        m_listeners.add(o);
    }


    @Override
    public void unregisterListener(IPlaceListener o) {
        // This removes only one occurrence of a listener registered more than once.
        m_listeners.remove(o);
    }





}
