/*
 * Debug ILocationProvider that, in fake mode, returns a location result and a place result set by
 * the caller instead of real readings. Fake mode is switched on by the constructor. When it is
 * off, location queries go to the wrapped provider, or return GENERAL_ERROR if there is none.
 * Place queries are always answered from the stored place result, whatever the fake flag says.
 * setCurrentPlace also moves the fake location to the place's coordinate, and
 * setCurrentPlaceFromCurrentLocation goes the other way, building a place from the current
 * location. Listener registration and all sensor-receiver callbacks do nothing and return null
 * where a value is expected.
 */
package com.intel.wearable.platform.timeiq.places.locationprovider;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorStatusData;
import com.intel.wearable.platform.timeiq.route.RouteProviderInnerImpl;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;
import com.intel.wearable.platform.timeiq.triggers.place.PlaceResolutionResult;

public class LocationProviderDebug implements ILocationProvider, ISensorDataReceiver {

    private boolean m_isFakeLocationActive;
    private ILocationProvider locationProvider;
    /**
     * Stays null until one of the location setters runs, so in fake mode getCurrentLocation
     * returns null before that.
     */
    private ResultData<TSOPosition> m_positionResultMoc;
    private PlaceResolutionResult currentPlaceResult;

    /**
     * With no wrapped provider, turning fake mode off makes location queries return GENERAL_ERROR.
     */
    public LocationProviderDebug() {
        this(null);
    }

    public LocationProviderDebug(ILocationProvider locationProvider) {
        this.locationProvider = locationProvider;
        setIsFakeLocationActive(true);
    }

    public void setIsFakeLocationActive(boolean isFakeLocationActive) {
        m_isFakeLocationActive = isFakeLocationActive;
    }

    /**
     * The int literal 10 picks the int-accuracy overload below, with accuracy 10 and time 10.
     */
    private void setCurrentUserLocation(final ResultCode resultCode, final TSOCoordinate coordinate) {
        setCurrentUserLocation(resultCode, coordinate, 10, 10);
    }

    private void setCurrentUserLocation(final ResultCode resultCode, final TSOCoordinate coordinate, final float accuracy, final long time) {
        TSOPosition tsoPosition = new TSOPosition(coordinate, accuracy, time);
        m_positionResultMoc = new ResultData<>(resultCode, tsoPosition);
    }

    /**
     * Int-accuracy overload; the accuracy goes to TSOPosition as an int, not cast to float.
     */
    private void setCurrentUserLocation(final ResultCode resultCode, final TSOCoordinate coordinate, final int accuracy, final long time) {
        TSOPosition tsoPosition = new TSOPosition(coordinate, accuracy, time);
        m_positionResultMoc = new ResultData<>(resultCode, tsoPosition);
    }

    public void setCurrentUserLocation(final TSOCoordinate coordinate) {
        setCurrentUserLocation(ResultCode.SUCCESS, coordinate);
    }

    /**
     * Yields a position object whose coordinate is null. setCurrentUserLocationError instead
     * leaves the data itself null.
     */
    public void setLocationIsNullWithErrorCode(final ResultCode resultCode) {
        setCurrentUserLocation(resultCode, null);
    }

    /**
     * Keeps the fake location in step with the place: a place with a coordinate sets a SUCCESS
     * location at that coordinate; any missing link (null result, place or coordinate) sets a
     * SUCCESS result whose position has a null coordinate.
     */
    public void setCurrentPlace(final PlaceResolutionResult resolutionResult) {
        currentPlaceResult = resolutionResult;
        if (currentPlaceResult != null && currentPlaceResult.getCurrentPlace() != null && currentPlaceResult.getCurrentPlace().getCoordinate() != null) {
            setCurrentUserLocation(currentPlaceResult.getCurrentPlace().getCoordinate());
        } else {
            setCurrentUserLocation(null);
        }
    }

    /**
     * Reads the location through this object's own getCurrentLocation, so in fake mode the place
     * is built from the preset position and otherwise from the wrapped provider.
     */
    public void setCurrentPlaceFromCurrentLocation() {
        TSOPosition realCurrentLocation = getCurrentLocation(new LocationQualityInfo(RouteProviderInnerImpl.USER_LOCATION_ACCURACY, RouteProviderInnerImpl.USER_LOCATION_MAX_AGE)).getData();

        if (realCurrentLocation != null && realCurrentLocation.getCoordinate() != null) {
            // The name, address and id strings are fixed, so every place made here is identical
            // apart from its coordinate.
            final TSOPlace place = new TSOPlace("HERE_PLACE", realCurrentLocation.getCoordinate(), "address", new PlaceID("id", SourceDataType.USER_DEFINED), ManualPlaceSource.HERE);
            currentPlaceResult = new PlaceResolutionResult(place, false);
        } else {
            currentPlaceResult = null;
        }
    }

    /**
     * The cast sends the accuracy through the float overload, unlike the private path at 288 that
     * keeps it as an int.
     */
    public void setCurrentUserLocation(final TSOCoordinate coordinate, final int accuracy, final long time) {
        setCurrentUserLocation(ResultCode.SUCCESS, coordinate, (float) accuracy, time);
    }

    public void setCurrentUserLocation(final TSOCoordinate coordinate, final float accuracy, final long time) {
        setCurrentUserLocation(ResultCode.SUCCESS, coordinate, accuracy, time);
    }

    /**
     * Sets the given error code with null data, so getData returns null and not an empty position.
     */
    public void setCurrentUserLocationError(final ResultCode errors) {
        m_positionResultMoc = new ResultData<>(errors, null);
    }

    /**
     * Checks the fake flag first, then the wrapped provider, then falls back to GENERAL_ERROR; in
     * fake mode the requested quality is ignored.
     */
    @Override
    public ResultData<TSOPosition> getCurrentLocation(LocationQualityInfo requestedLocationQualityInfo) {
        return (m_isFakeLocationActive ? m_positionResultMoc :
                locationProvider != null ? locationProvider.getCurrentLocation(requestedLocationQualityInfo) : new ResultData<TSOPosition>(ResultCode.GENERAL_ERROR, null));
    }

    /**
     * Chooses its result in the same order as getCurrentLocation.
     */
    @Override
    public ResultData<TSOPosition> getRecentRawLocation() {
        return (m_isFakeLocationActive ? m_positionResultMoc :
                locationProvider != null ? locationProvider.getRecentRawLocation() : new ResultData<TSOPosition>(ResultCode.GENERAL_ERROR, null));    }

    /**
     * Keeps no listener and returns null, so no change is ever reported.
     */
    @Override
    public ResultData<TSOPosition> registerLocationChangeListener(ILocationChangeListener listener, long requiredAccuracyMeters) {
        return null;
    }

    @Override
    public ResultData<TSOPosition> registerContinuousLocationChangeListener(ILocationChangeListener listener, long changeDistance) {
        return null;
    }

    @Override
    public void unRegisterLocationChangeListener(ILocationChangeListener listener) {

    }

    /**
     * Passes false, but the mock never reads that flag.
     */
    @Override
    public ResultData<PlaceResolutionResult> getCurrentPlace() {
        return getCurrentPlace(false);
    }

    /**
     * SUCCESS only when a place result is stored and holds a non-null place; otherwise
     * GENERAL_ERROR with a message and null data.
     */
    @Override
    public ResultData<PlaceResolutionResult> getCurrentPlace(boolean ignoreAccuracyAndAge) {
        return ((currentPlaceResult != null && currentPlaceResult.getCurrentPlace() != null) ?
                new ResultData<>(ResultCode.SUCCESS, currentPlaceResult) :
                new ResultData<PlaceResolutionResult>(ResultCode.GENERAL_ERROR,
                        "This is a mock. Please use setCurrentPlace before using this method", null));    }

    /**
     * Sensor-receiver callbacks ignore their input and change no state.
     */
    @Override
    public <T extends BaseSensorData> void onDataReceived(T data) {

    }

    @Override
    public void onResetReceiver() {

    }

    @Override
    public void onSampleIntervalChanged(SensorType sensorType, long sampleInterval) {

    }

    /**
     * No sensor request is produced.
     */
    @Override
    public ReceiverSensorsRequest generateReceiverSensorsRequest() {
        return null;
    }

    @Override
    public void onStatusDataReceived(BaseSensorStatusData statusData) {

    }
}
