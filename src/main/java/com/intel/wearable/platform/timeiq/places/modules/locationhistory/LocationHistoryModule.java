/*
 * Collects fused location samples into a history that keeps about the last ten minutes, and
 * answers whether a coordinate lies near any kept sample. initEngine first restores the stored
 * history for the current user, then registers for fused samples every two minutes; each received
 * sample is appended at the end and expired ones are trimmed from the front. Queries trim before
 * reading. When the sensor policy turns static the newest sample is remembered; when it leaves
 * static that sample is re-added with the current time so the last known position stays inside the
 * window. storeModule persists the history by update, falling back to insert.
 */
package com.intel.wearable.platform.timeiq.places.modules.locationhistory;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.places.DBLocationData;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.internalApi.sensors.ISensorsEngine;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorStatusData;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.IModule;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.ModuleType;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.engine.ASensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.IPolicyChangeListener;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.SensorModeRequest;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.PolicyChangeInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationHistoryModule extends ASensorDataReceiver implements ILocationHistoryModule, IModule, IPolicyChangeListener {

    /**
     * duration to save history samples
     */
    public static final long HISTORY_DECAY_IN_MS = 10 * 60 * 1000;
    /**
     * interval in ms of the requested fused location samples
     */
    private static final long FUSE_FREQUENCY = 2 * 60 * 1000;

    private static String TAG = LocationHistoryModule.class.getSimpleName();

    private final ISensorsEngine sensorsEngine;
    /**
     * Replaced wholesale by restoreModule when a stored history exists, so code must read it
     * through this field rather than keep an old reference.
     */
    private LocationHistory curHistory = new LocationHistory();
    private final ITSOTimeUtil timeUtil;
    /**
     * Guards initEngine and disposeEngine so repeated calls do not restore, register or unregister
     * a second time.
     */
    private boolean isActive;
    private IGenericDaoImpl<LocationHistory> daoLocationHistory;
    private boolean isPolicyStatic;
    private IAuthorizationManager authMgr;

    public LocationHistoryModule() {
        this(ClassFactory.getInstance());
    }

    public LocationHistoryModule(ClassFactory classFactory) {
        this(classFactory.resolve(ISensorsEngine.class),
                classFactory.resolve(ITSOTimeUtil.class),
                classFactory.resolve(ITSOLogger.class),
                classFactory.resolve(IAuthorizationManager.class));
    }

    public LocationHistoryModule(ISensorsEngine sensorsEngine, ITSOTimeUtil timeUtil,
                                 ITSOLogger logger,
                                 IAuthorizationManager authMgr) {
        super(logger);
        this.sensorsEngine = sensorsEngine;
        this.timeUtil = timeUtil;
        // Looked up once by the persisted class and reused by both storeModule and restoreModule.
        daoLocationHistory = DaoFactory
                .getDaoBySourceType(LocationHistory.class);
        this.authMgr = authMgr;
    }

    @Override
    public void onDataReceivedInternal(BaseSensorData sensorData) {
        // Only location data is appended; any other sensor data still triggers trimming below.
        if (sensorData instanceof LocationBaseSensorData) {
            curHistory.getLocationHistory().add(((LocationBaseSensorData) sensorData).getLocationData());
        }
        removeOldSamples();
    }


    @Override
    public List<ILocationData> getHistory() {
        removeOldSamples();
        // Returns the live list, not a copy, so callers see later appends and trims and any change
        // they make alters the history.
        return curHistory.getLocationHistory();
    }

    @Override
    public List<ILocationData> getHistory(int minAccuracyMeters) {
        removeOldSamples();
        return getSamples(minAccuracyMeters);
    }

    /**
     * Keeps samples whose accuracy value is at or below the bound: with a bound of 100, samples at
     * 50 and 100 are kept and one at 150 is skipped. The result is a new list, so changing it does
     * not touch the history.
     */
    private List<ILocationData> getSamples(int minAccuracyMeters) {
        List<ILocationData> locationSet = new ArrayList<>();

        for (ILocationData location : curHistory.getLocationHistory()) {
            if (location.getAccuracy() <= minAccuracyMeters) {
                locationSet.add(location);
            }
        }

        return locationSet;
    }

    /**
     * Walks from the oldest end and stops at the first sample that is not expired, which relies on
     * samples being in time order; with a current time of 1,000,000 ms the cutoff is 400,000, so
     * samples at 300,000 and 350,000 are removed and the walk stops at the one at 500,000.
     */
    private void removeOldSamples() {
        Iterator<ILocationData> iterator = curHistory.getLocationHistory().iterator();
        while (iterator.hasNext()
                && iterator.next().getTime() < timeUtil.getCurrentTimeMillis() - HISTORY_DECAY_IN_MS) {
            iterator.remove();
        }
    }

    @Override
    public void onSampleIntervalChanged(SensorType sensorType, long newSamplingInterval) {

    }

    @Override
    public synchronized void initEngine() {
        // Without this check a second call would restore over the live history and register the
        // receiver again.
        if (isActive) {
            return;
        }
        // Restoring before registering means new samples are appended to the restored list rather
        // than to a list that is about to be replaced.
        restoreModule();
        registerLocationListener();
        isActive = true;
    }


    @Override
    public synchronized void disposeEngine() {
        if (!isActive) {
            return;
        }

        // Disposing does not store the history; persisting it is left to storeModule.
        unregisterLocationListener();
        isActive = false;
    }

    private void unregisterLocationListener() {
        // Removes this receiver from every sensor, not only the fused one it registered on.
        sensorsEngine.unRegisterReceiverFromAllSensors(this);
    }

    private void registerLocationListener() {
        logger.d(TAG, "initLocationListener()");
        sensorsEngine.registerReceiverOnSpecificSensors(this, generateReceiverSensorsRequest());
    }

    @Override
    public ReceiverSensorsRequest generateReceiverSensorsRequest() {
        ReceiverSensorsRequest receiverSensorsRequest = new ReceiverSensorsRequest();
        // Requests the FUSED sensor only, at the FUSE_FREQUENCY interval.
        receiverSensorsRequest.addSensorSingleRequest(SensorType.FUSED, new SensorModeRequest(FUSE_FREQUENCY));
        return receiverSensorsRequest;
    }

    @Override
    public void onStatusDataReceived(BaseSensorStatusData sensorStatusData) {

    }


    /**
     * @param fencePoint           the coordinate to check
     * @param maxLocationRangeMeter the maximum allowed distance (in meters) where the point is assumed to be close to a history sample.
     * @return true if the user was close to the point, false otherwise (even if we don't have locations)
     */
    @Override
    public boolean isPointCloseToPointInHistory(TSOCoordinate fencePoint, double maxLocationRangeMeter) {
        // The first sample strictly closer than the range returns true; a sample exactly at the
        // range does not count, and an empty history gives false.
        removeOldSamples();
        for (ILocationData location : curHistory.getLocationHistory()) {
            // A coordinate is built per sample to match the coordinate-based distance overload.
            TSOCoordinate locationHistoryCoordinate = new TSOCoordinate(location.getLatitude(), location.getLongitude());
            if (TSOCoordinateUtils.getHaversineDistanceInMeters(fencePoint, locationHistoryCoordinate) < maxLocationRangeMeter) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param fencePoint           the coordinate to check
     * @param maxLocationRangeMeter the maximum allowed distance (in meters) where the point is assumed to be close to a history sample.
     * @return true if the user was close to the point, false otherwise (even if we don't have locations)
     */
    @Override
    public boolean isPointCloseToPointInHistory(TSOCoordinate fencePoint, double maxLocationRangeMeter, int minAccuracyMeters) {
        removeOldSamples();
        // Only samples whose accuracy value is at or below minAccuracyMeters are compared, so this
        // can return false even when a less accurate sample lies near the point.
        for (ILocationData location : getHistory(minAccuracyMeters)) {
            if (TSOCoordinateUtils.getHaversineDistanceInMeters(fencePoint.getLatitude(), fencePoint.getLongitude(), location.getLatitude(), location.getLongitude()) < maxLocationRangeMeter) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void storeModule() {
        // Update first: the first store for a user has no stored row, so the update reports
        // NO_SUCH_ELEMENT and the insert creates it; later stores only update.
        try {
            //try to update first
            QueryResult updateQueryResult = (QueryResult) daoLocationHistory.updateObject(curHistory).get();
            // get() waits for the update to finish; its result is cast to QueryResult, whose
            // result is in turn cast to DBResponse.
            DBResponse updateResponse = (DBResponse) updateQueryResult.getResult();
            if (updateResponse.getRetCode().equals(RetCode.NO_SUCH_ELEMENT)) {
                //update failed, try to insert
                daoLocationHistory.addObject(curHistory);
            }
        } catch (Exception e) {
            // Any failure here, including a failed cast or wait, is logged and swallowed, so no
            // error reaches the caller and the in-memory history is unchanged.
            logger.e(TAG, "Failed to store state", e);
        }
    }

    @Override
    public void restoreModule() {
        // The user id is read outside the try, so only database errors of type TSODBException are
        // caught below.
        String userId = authMgr.getUserInfo().getIdentifier();
        try {
            List<LocationHistory> locationHistoryList = daoLocationHistory.getAllObjectsByUserId(userId);
            if (locationHistoryList != null && !locationHistoryList.isEmpty()) {
                // Only the first stored history is used; if none exists the in-memory history is
                // kept as it is.
                this.curHistory = locationHistoryList.get(0);
            }
        } catch (TSODBException e) {
            logger.e(TAG, "Failed to restore state", e);
        }
    }

    public boolean isActive() {
        return isActive;
    }

    @Override
    public void registerListener(Object listener) {
        // Throws for any listener; this module is only queried.
        throw new IllegalStateException("Location history module does not allow registering listeners");
    }

    @Override
    public void unregisterListener(Object listener) {
        throw new IllegalStateException("Location history module does not allow registering listeners");
    }

    @Override
    public ModuleType getModuleType() {
        return ModuleType.LocationHistory;
    }

    @Override
    public void onPolicyChange(PolicyChangeInfo policyChangeInfo) {
        // Entering static: remember the newest sample, or null when the history is empty, as the
        // position held while stationary.
        if (policyChangeInfo.getNewPolicy().getPolicyMode().equals(PolicyMode.STATIC)) {
            isPolicyStatic = true;
            curHistory.setFuseWhileStatic(curHistory.getLocationHistory().isEmpty() ? null : curHistory.getLocationHistory().getLast());
        } else {
            isPolicyStatic = false;
            // Leaving static: re-add the remembered sample with a fresh timestamp.
            updateTimestampOfLastSampleBeforeStatic();
        }
    }

    @Override
    public void onLocationSampleChange(boolean fuseWhileStaticEnabled) {

    }

    /**
     * Replaces the remembered sample in the list with a copy stamped with the current time and
     * appended at the newest end; entering static with a sample at 0 ms and leaving at 900,000 ms,
     * that sample is past the 600,000 ms window, but the copy at 900,000 stays. The remembered
     * sample itself is not changed, so a later exit re-adds the same coordinates again.
     */
    private void updateTimestampOfLastSampleBeforeStatic() {
        if (curHistory != null && curHistory.getFuseWhileStatic() != null) {
            // remove drops only the first sample equal to the remembered one; if it was already
            // trimmed nothing is removed and the copy is still added.
            if (curHistory.getLocationHistory().contains(curHistory.getFuseWhileStatic())) {
                curHistory.getLocationHistory().remove(curHistory.getFuseWhileStatic());
            }
            // Latitude, longitude, accuracy and speed are copied; only the time changes.
            ILocationData locationData = new DBLocationData(timeUtil.getCurrentTimeMillis(), curHistory.getFuseWhileStatic().getLatitude(),
                    curHistory.getFuseWhileStatic().getLongitude(), curHistory.getFuseWhileStatic().getAccuracy(), curHistory.getFuseWhileStatic().getSpeed());
            curHistory.getLocationHistory().add(locationData);
        }
    }

    @Override
    public void onResetReceiver() {
    }
}
