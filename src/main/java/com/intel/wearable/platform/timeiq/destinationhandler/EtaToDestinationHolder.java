/*
 * Caches the last computed ETA to the current destination and serves it to callers while it is
 * fresh. getEtaToDestination checks the cache under a shared lock. On a miss it fetches the
 * destination from IDestinationHandlerModule, the current location from ILocationProvider, and a
 * MOT recommendation and then the ETA from IRouteProviderInner, storing only a successful ETA.
 * onReceive replaces the cached destination on DESTINATION_INFO messages and drops the cached
 * route, which forces the next request to recompute. Freshness uses one age limit for
 * DEST_DEFINITE and DEST_USER_DEFINED and another for the two DS validity types.
 */
package com.intel.wearable.platform.timeiq.destinationhandler;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.destinationhandler.DestinationType;
import com.intel.wearable.platform.timeiq.api.destinationhandler.IDestinationData;
import com.intel.wearable.platform.timeiq.api.route.EtaRouteData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.internalApi.route.IRouteProviderInner;
import com.intel.wearable.platform.timeiq.internalApi.route.MotRecommenderData;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.places.locationprovider.LocationQualityInfo;
import com.intel.wearable.platform.timeiq.route.RouteProviderInnerImpl;

import java.util.concurrent.TimeUnit;

/**
 * <p></p>
 * listens to destination messages and stores the latest ETA to the destination
 */
public class EtaToDestinationHolder implements IMessageListener {


    /**
     * Cache lifetime in milliseconds for DEST_DEFINITE and DEST_USER_DEFINED: 10 minutes, or
     * 600000 ms. DS_AGE is 30 minutes, or 1800000 ms, for DEST_DS_VALIDITY_HIGH and
     * DEST_DS_VALIDITY_MEDIUM.
     */
    private final static long USER_AGE = TimeUnit.MINUTES.toMillis(10);
    private final static long DS_AGE = TimeUnit.MINUTES.toMillis(30);
    private RouteToDestination etaToDestination = new RouteToDestination();
    /**
     * getEtaToDestination and onReceive touch etaToDestination only while holding this lock.
     */
    private Object lock = new Object();

    private final IRouteProviderInner routeProviderInner;
    private final IDestinationHandlerModule destinationHandlerModule;
    private final ILocationProvider locationProvider;
    private final ITSOTimeUtil timeUtil;
    private final IInternalMessageEngine internalMessageEngine;

    public EtaToDestinationHolder() {
        this(ClassFactory.getInstance());
    }

    public EtaToDestinationHolder(ClassFactory classFactory) {
        this(classFactory.resolve(IRouteProviderInner.class), classFactory.resolve(IDestinationHandlerModule.class),
                classFactory.resolve(ILocationProvider.class),classFactory.resolve(ITSOTimeUtil.class),
                classFactory.resolve(IInternalMessageEngine.class));
    }

    public EtaToDestinationHolder(IRouteProviderInner routeProviderInner, IDestinationHandlerModule destinationHandlerModule,
                                  ILocationProvider locationProvider,ITSOTimeUtil timeUtil, IInternalMessageEngine internalMessageEngine) {
        this.routeProviderInner = routeProviderInner;
        this.destinationHandlerModule = destinationHandlerModule;
        this.locationProvider = locationProvider;
        this.timeUtil = timeUtil;
        this.internalMessageEngine = internalMessageEngine;
        // From here on, onReceive is called for messages the engine delivers, and it ignores all
        // but DESTINATION_INFO.
        internalMessageEngine.register(this);
    }

    /**
     * get ETA to destination, using the stored ETA if it is recent enough and for the same transport type, otherwise calculating a new one.
     * @param scheduledEventId the scheduled event id passed to the ETA calculation
     * @param transportType the requested transport type
     * @return destination ETA route data
     */
    public ResultData<EtaRouteData> getEtaToDestination(MotType transportType,String scheduledEventId){

        ResultData<EtaRouteData> result;

        // Read once, before waiting on the lock. The same value is used for the freshness check,
        // both route queries and the cache timestamp.
        long currentTimeMillis = timeUtil.getCurrentTimeMillis();
        // The whole computation, route calls included, holds the lock. Concurrent callers wait,
        // then reuse whatever was just cached for the same transport type.
        synchronized (lock){
            // A cache hit needs both a fresh route and the same transport type as the cached one.
            // Asking for another type recomputes the ETA and replaces the cache.
            if (etaToDestination.hasValidRouteToDestination(currentTimeMillis) && transportType == etaToDestination.transportType){
                result = new ResultData<>(ResultCode.SUCCESS,etaToDestination.routeData);
            }else {

                ResultData<IDestinationData> destinationDataRes = destinationHandlerModule.getDestination();

                // Each failure branch below builds an error ResultData with null data and leaves
                // the cache untouched.
                if (destinationDataRes != null  && destinationDataRes.isSuccess()){

                    ResultData<TSOPosition> curLocation = locationProvider.getCurrentLocation(new LocationQualityInfo(RouteProviderInnerImpl.USER_LOCATION_ACCURACY,
                            RouteProviderInnerImpl.USER_LOCATION_MAX_AGE));
                    if (curLocation !=null && curLocation.isSuccess()){

                        TSOCoordinate userLocation = curLocation.getData().getCoordinate();
                        IDestinationData destinationData = destinationDataRes.getData();


                        DestinationType destinationType = destinationData.getDestinationType();
                        // Returns an error without calling the route provider at all.
                        if (destinationType == DestinationType.DEST_NOT_ON_THE_WAY){
                            result = new ResultData<>(ResultCode.GENERAL_ERROR,"user not on the way",null);
                        }else {
                            // The recommendation uses the same user location, destination
                            // coordinate and time as the ETA, with CAR and the requested type. Its
                            // MotType is then passed on to getETA.
                            ResultData<MotRecommenderData> motRecommendation = routeProviderInner.getMotRecommendationForETA(userLocation,destinationData.getDestinationLocation().getCoordinate(),
                                    currentTimeMillis, TransportType.CAR,transportType);
                            if (motRecommendation!=null && motRecommendation.isSuccess()){

                                result = routeProviderInner.getETA(userLocation,destinationData.getDestinationLocation().getCoordinate(),
                                        currentTimeMillis,transportType, motRecommendation.getData().getMotType(),
                                        TransportType.CAR, scheduledEventId);


                                // Only a successful ETA updates the cache. A failed or null result
                                // is returned to the caller as it is, and the previous cache entry
                                // stays.
                                if (result != null && result.isSuccess()){
                                    etaToDestination.setDestinationData(destinationData);
                                    etaToDestination.setRouteData(result.getData());
                                    etaToDestination.setTimestamp(currentTimeMillis);
                                    etaToDestination.transportType = transportType;
                                }
                            }else {
                                result =  new ResultData<>(ResultCode.GENERAL_ERROR,"fail to get mot",null);
                            }

                        }
                    }else {
                        result =  new ResultData<>(ResultCode.GENERAL_NULL_ERROR,"no currentLocation",null);
                    }
                }else {
                    result =  new ResultData<>(ResultCode.GENERAL_NULL_ERROR,"no destination",null);
                }
            }
        }
        return result;
    }

    @Override
    public void onReceive(IMessage message) {
        // Messages of any other type are ignored.
        if (InnerMessageType.DESTINATION_INFO.equals(message.getType())){
            synchronized (lock) {
                // Clearing the route and timestamp makes hasValidRouteToDestination false, so the
                // next getEtaToDestination call recomputes even though the new destination is
                // already stored. The cached transport type is not reset, but without a route it
                // cannot produce a hit.
                etaToDestination.clear();
                etaToDestination.setDestinationData((IDestinationData) message.getData());
            }
        }
    }


    /**
     * A single cache entry, read and written only under the holder's lock.
     */
    class RouteToDestination{
        long timestamp;
        IDestinationData destinationData;
        EtaRouteData routeData;
        MotType transportType;

        public void clear(){
            destinationData = null;
            routeData = null;
            timestamp =0;
        }

        /**
         * Fresh means both destination and route are present and the age is below the limit for
         * the type. With DEST_DEFINITE stored at 1000000, a check at 1500000 gives 500000 <
         * 600000, so it is valid; a check at 1700000 gives 700000, so it is stale. A
         * DEST_DS_VALIDITY_HIGH entry stored at the same time stays valid while the current time
         * is below 2800000.
         */
        public boolean hasValidRouteToDestination(long currentTime){
            if (destinationData == null || routeData == null)
                return false;

            DestinationType destinationType = destinationData.getDestinationType();

            if (destinationType == DestinationType.DEST_DEFINITE || destinationType == DestinationType.DEST_USER_DEFINED){
                return currentTime - timestamp < USER_AGE;
            }
            if (destinationType == DestinationType.DEST_DS_VALIDITY_HIGH || destinationType == DestinationType.DEST_DS_VALIDITY_MEDIUM){
                return currentTime - timestamp < DS_AGE ;
            }
            // Any other destination type is never fresh, so its ETA is recomputed on every
            // request.
            return false;
        }

        public void setDestinationData(IDestinationData destinationData) {
            this.destinationData = destinationData;
        }

        public void setRouteData(EtaRouteData routeData) {
            this.routeData = routeData;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }
}
