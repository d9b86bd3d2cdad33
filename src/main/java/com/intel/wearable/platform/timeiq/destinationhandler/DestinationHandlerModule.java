package com.intel.wearable.platform.timeiq.destinationhandler;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.destinationhandler.DestinationType;
import com.intel.wearable.platform.timeiq.api.destinationhandler.IDestinationData;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.userstate.IUserStateChangeListener;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateChanges;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateType;
import com.intel.wearable.platform.timeiq.api.userstate.VisitedPlaces;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.events.IEventsEngineModule;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.places.locationprovider.LocationQualityInfo;
import com.intel.wearable.platform.timeiq.places.modules.destinationsensing.IDestinationDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.destinationsensing.IDestinationSensingCandidate;
import com.intel.wearable.platform.timeiq.places.modules.destinationsensing.IDestinationSensingChangeListener;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

//This class handles all the logic regarding the Intent of the user.
public class DestinationHandlerModule implements IUserStateChangeListener, ITSOAlarmListener, IDestinationHandlerModule, IDestinationSensingChangeListener {


    /**
     * Inclusive radius, compared against the haversine distance in isNearDestination.
     */
    private static final Double AT_DESTINATION_RADIUS_IN_METERS = 250D;
    private static final String TAG = "DEST_HANDLER";
    private static final String WAIT_DRIVE_ALARM_ACTION = "WAIT_FOR_DRIVE";
    private static final String WAIT_AFTER_STOP_DRIVE_ALARM_ACTION = "WAIT_AFTER_STOP_DRIVE";
    /**
     * 600,000 ms. This is both the alarm delay and the restart threshold for a GO NOW destination.
     */
    private static final long WAIT_FOR_DRIVE_DELAY = 1000 * 60 * 10; // 10 minutes    // TODO: move into configurations
    private static final long WAIT_FOR_DRIVE_DELAY_PT = 1000 * 60 * 20; // 20 minutes    // TODO: move into configurations
    /**
     * 120,000 ms. This is both the wait-after-stop alarm delay and its restart threshold.
     */
    private static final long WAIT_AFTER_STOP_DRIVE_DELAY = 1000 * 60 * 2; // 2 minutes    // TODO: move into configurations


    private final ITSOLogger logger;
    private final IDestinationDetectionModule destSensingModule;
    private final IUserStateManagerModule userStateManagerModule;
    private final ITSOAlarmManager alarmManager;
    private final IInternalMessageEngine msgHandler;
    private final ILocationProvider locationProvider;
    private final ITSOTimeUtil timeUtil;
    private final IPlaceRepo placeRepo;
    private final IEventsEngineModule eventsEngineModule;
    private DestinationHandlerState currentState;
    private IGenericDaoImpl destHandlerStateDao;


    DestinationHandlerModule() {
        this(ClassFactory.getInstance());
    }

    DestinationHandlerModule(ClassFactory cfCallLate) {
        this(cfCallLate.resolve(IDestinationDetectionModule.class),
                cfCallLate.resolve(IInternalMessageEngine.class),
                cfCallLate.resolve(IEventsEngineModule.class),
                cfCallLate.resolve(ITSOLogger.class),
                cfCallLate.resolve(ITSOTimeUtil.class),
                cfCallLate.resolve(IUserStateManagerModule.class),
                cfCallLate.resolve(ITSOAlarmManager.class),
                cfCallLate.resolve(ILocationProvider.class),
                cfCallLate.resolve(IPlaceRepo.class));
    }

    /**
     * c'tor
     */
    DestinationHandlerModule(IDestinationDetectionModule destSensingModule,
                             IInternalMessageEngine msgHandler,
                             IEventsEngineModule eventsEngineModule,
                             ITSOLogger logger,
                             ITSOTimeUtil timeUtil,
                             IUserStateManagerModule userStateManagerModule,
                             ITSOAlarmManager alarmManager,
                             ILocationProvider locationProvider,
                             IPlaceRepo placeRepo) {
        // All collaborators are set before the state restore at the end of the constructor, which
        // uses the logger, time util, user state manager and alarm manager.
        this.destSensingModule = destSensingModule;
        this.msgHandler = msgHandler;
        this.eventsEngineModule = eventsEngineModule;
        this.logger = logger;
        this.timeUtil = timeUtil;
        this.userStateManagerModule = userStateManagerModule;
        this.alarmManager = alarmManager;
        this.locationProvider = locationProvider;
        this.placeRepo = placeRepo;
        // initiate dao object
        this.destHandlerStateDao = DaoFactory.getDaoBySourceType(DestinationHandlerState.class);

        // The listener is registered only when a detection module is present.
        if (this.destSensingModule != null) {
            this.destSensingModule.registerListener(this);
        }

        // make sure to read last state after engine start is initiated
        initCurrentDestination();
    }

    // get the destination state persistent data
    private void initCurrentDestination() {
        // first try to read state persistence
        currentState = getFromPersistence();
        // if not found, create a new object with default data
        if (currentState == null) {
            logger.d(TAG, "Nothing in persistancy. Creating a new Dest Handler State");
            // The default state has no location and no name. It is kept in memory even if the
            // insert fails.
            currentState = new DestinationHandlerState(new DestinationData(DestinationType.DEST_NOT_ON_THE_WAY, null, null), timeUtil.getCurrentTimeMillis());
            try {
                destHandlerStateDao.addObject(currentState);
            } catch (TSODBException e) {
                logger.e(TAG, "Couldn't add dest handler state object to persistancy.");
            }
        } else {

            // IMPORTANT - We do not want to JUST  continue and assume we are still in the correct state of things AFTER RESTART!!!

            logger.d(TAG, "Managed to upload state from persistancy. " + currentState.toString());
            //it is possible that the engine had a complete restart - and it was down for a period of time and was restarted,
            //you need to also make sure that you act according to the state in which the engine was started

        }


        //make sure that after a restart - we continue to act what we did before the restart.
        updateHandlerAccordingToStateOnStartup();

    }


    /**
     * Registration is attempted on every startup, even with no destination set. On failure,
     * unsetDestination returns an error and changes nothing unless a destination location was
     * saved.
     */
    private void updateHandlerAccordingToStateOnStartup() {
        //make sure to register for mot changes again after restart
        logger.d(TAG, "After RESTART. Registering for MOT changes again.");
        ResultData<UserState> res = userStateManagerModule.registerForStateChanges(this);

        logger.d(TAG, "Registered again for MOT changes. ResultCode: " + res.getResultCode().toString() + "Result Data: " + (res.getData() != null ? res.getData().toString() : "null"));
        if (!res.isSuccess()) {
            //we should unset destination.
            logger.e(TAG, "Dest Handler couldn't register for MOT changes. Unsetting destination: " + currentState.toString());
            //this will unset current Destination State!
            unsetDestination();
        } else {


            //check what destination type are we handling according to the persistency of the session prior to restart
            DestinationType type = DestinationType.DEST_NOT_ON_THE_WAY;
            // Missing destination data is treated as not on the way.
            if (currentState.getCurrentDestinationData() != null) {
                type = currentState.getCurrentDestinationData().getDestinationType();
            }

            long currentTime = timeUtil.getCurrentTimeMillis();

            // fix destination current MOT to current MOT - if neccessary
            MotType userStateMot = getMotFromUserState();
            // Resync when the saved MOT differs from the user state MOT, or when only the user
            // state has one. A null user state MOT goes through updateState and keeps the saved
            // MOT.
            if ((currentState.getCurrentMot() != null && !currentState.getCurrentMot().equals(userStateMot)) || (userStateMot != null && currentState.getCurrentMot() == null)) {
                logger.d(TAG, "Mot change on startup. Saved mot was: " + currentState.getCurrentDestinationData() + " current mot is " + userStateMot);
                updateState(currentState.getCurrentDestinationData(), userStateMot);
            }

            switch (type) {
                case DEST_NOT_ON_THE_WAY:
                    //nothing to do here!
                    break;
                case DEST_USER_DEFINED:
                    //we just need to check if currentTime - changeTime > 10 min (which is the alarm we should have got) then unset destination
                    if (currentTime - currentState.getChangeTimeStamp() < WAIT_FOR_DRIVE_DELAY) {
                        // the 10 min since went now was not elapsed

                        logger.d(TAG, "Uploaded from persistancy. State is " + type + " mot is: " + currentState.getCurrentMot() + " Continue wait for drive logic");
                        //we will register again for waiting drive  - meaning we will set alarm again and register for car/pt mot changes
                        waitForDriveAfterGoNow(currentState.getCurrentMot());


                    } else {
                        // 10 min have passed we should have got the event but didn't

                        logger.d(TAG, "Uploaded from persistancy. State is " + type + " but more than 10 has passed. Unsetting Dest.");
                        unsetDestination();
                    }

                    break;

                case DEST_DEFINITE:
                case DEST_DS_VALIDITY_MEDIUM:
                case DEST_DS_VALIDITY_HIGH:

                    //check if we are in a state of waiting after a drive stop

                    MotType mot = currentState.getCurrentMot();
                    // While the engine was down, a stop would not have raised a MOT change, so a
                    // saved non-driving MOT here means the trip is over.
                    if (!currentState.isWaitAfterDriveStop()) {
                        logger.d(TAG, "Uploaded from persistancty. We are not in a state of 'waiting after drive stop'. Currently on the way to dest. Current mot is: " + mot);

                        if (mot == null || mot.equals(MotType.CAR) || mot.equals(MotType.PUBLIC_TRANSPORT)) {

                            logger.d(TAG, "Currently on the way to dest. Current mot is: " + mot);
                        } else {
                            //we have stopped driving while the engine was down and will NOT be notified of this stop by a mot change.

                            logger.d(TAG, "Mot is currently " + mot + ". We uploaded from persistency to see this mot change and we are unsetting the Drive to Dest.");

                            //for simplicity, we will just unset Destination.
                            unsetDestination();
                        }
                    } else {
                        //we need to check if we waited too long while the engine was in restart.
                        if (currentTime - currentState.getChangeTimeStamp() < WAIT_AFTER_STOP_DRIVE_DELAY) {
                            // the 2 min (default) that was set for waiting after stop drive was not elapsed

                            logger.d(TAG, "Uploaded from persistancy. State is " + type + " mot we saved was + " + currentState.getCurrentMot() + ". Continue wait after drive stop logic");
                            //set the wait after stop alarm again
                            alarmManager.setExactAlarm(this, WAIT_AFTER_STOP_DRIVE_ALARM_ACTION, WAIT_AFTER_STOP_DRIVE_ALARM_ACTION, null, WAIT_AFTER_STOP_DRIVE_DELAY);
                        } else {
                            // wait period for stop has finished. We are unsetting the Drive to Dest.

                            //we unset destination only if the user isn't driving
                            if (mot != null && !mot.equals(MotType.CAR) && !mot.equals(MotType.PUBLIC_TRANSPORT)) {

                                logger.d(TAG, "Startup. Loaded from persistancy. State was " + type + ". Mot is currently " + mot + ". Wait period for stop has finished. We are unsetting the Drive to Dest.");
                                unsetDestination();

                            }


                        }
                    }
                    break;
            }


        }
    }

    // return the current destination state data
    protected synchronized DestinationHandlerState getCurrentDestinationState() {
        return currentState;

    }

    @Override
    public Result setDestinationFromEvent(String eventId, MotType preferredData) {
        Result res = Result.SUCCESS;

        // get event data by id
        ResultData<IEvent> resultData = eventsEngineModule.getEvent(eventId);
        if (resultData.isSuccess()) {
            //check that location is valid
            IEvent event = resultData.getData();
            TSOPlace location = event.getLocation();
            if (location != null) {
                // The event subject takes precedence over the place name as the destination name.
                handleGoNow(location, event.getSubject() != null ? event.getSubject() : location.getName(), preferredData);
            } else {
                //event doesn't have location, we can't set it as destination
                logger.d(TAG, "GO NOW for event without location. Returning Error message. No message will be sent to listeners for this destination");
                res = new Result(ResultCode.ERROR_EVENT_LOCATION_INVALID, "Error: GO NOW for event without location");
            }
        } else {
            // any other failure means we couldn't find the event
            res = new Result(resultData.getResultCode(), "Couldn't perform GO NOW for event: " + eventId + " since we couldn't find the event");
            logger.e(TAG, "Couldn't perform GO NOW for event: " + eventId + " since we couldn't find the event");
        }

        return res;
    }

    @Override
    public Result setDestination(TSOPlace place, MotType preferredData) {
        Result res = Result.SUCCESS;
        if (place != null) {
            handleGoNow(place, place.getName(), preferredData);
        } else {
            logger.d(TAG, "GO NOW for event without location. Returning Error message. No message will be sent to listeners for this destination");
            // A null place reports the same error code as an event without a location.
            res = new Result(ResultCode.ERROR_EVENT_LOCATION_INVALID, "Error: GO NOW for event without location");
        }
        return res;
    }


    /**
     * Unset the current destination - resets the driveToDest
     */
    @Override
    public Result unsetDestination() {
        // currentState is assigned only during construction, so it works as a stable lock object
        // for the whole lifetime.
        synchronized (currentState) {
            Result res;
            // get destination name before unset
            TSOPlace destination = currentState.getCurrentDestinationData().getDestinationLocation();

            // A null location means no destination is set. The call then returns
            // GENERAL_NULL_ERROR without sending a message or re-enabling sensing.
            if (destination != null) {
                logger.d(TAG, "Unset Destination: " + destination.getName());
                //no matter which stage were in - we should unregister
                userStateManagerModule.unregisterForStateChanges(this);

                //cancel currently running alarm for this destination (we allow only one for now)
                alarmManager.cancelAlarm(this, destination.getName());
                // reset current state values
                DestinationData destData = new DestinationData(DestinationType.DEST_NOT_ON_THE_WAY, null, null);
                // A new DestinationData replaces the old one, and the preferred MOT is reset to
                // UNKNOWN.
                updateState(destData, getMotFromUserState(), MotType.UNKNOWN);
                // send message to listeners
                MessageImpl msg = new MessageImpl<>(InnerMessageType.DESTINATION_INFO, destData);
                msgHandler.addMessage(msg);
                logger.d(TAG, "unsetDestination Msg sent: " + msg.toString());
                // Sensing is turned back on here after being disabled in handleDriveToDest.
                destSensingModule.enableModule();
                res = Result.SUCCESS;

            } else {
                logger.e(TAG, "Couldn't unset destination. Current destination is null");
                res = new Result(ResultCode.GENERAL_NULL_ERROR, "Couldn't unset destination. Current destination is null");
            }
            return res;
        }
    }

    // get current destination data instance
    @Override
    public ResultData<IDestinationData> getDestination() {
        ResultData<IDestinationData> res;

        if (currentState != null) {
            // set result with current destination data
            res = new ResultData<>(ResultCode.SUCCESS, currentState.getCurrentDestinationData());
        } else {
            // destination state was null, strange!
            logger.e(TAG, "Requested destination from Destination Sensing Handler but destination state is null");
            res = new ResultData<>(ResultCode.GENERAL_NULL_ERROR, "Destination is currently N/A", null);
        }
        return res;
    }

    //***************************************************************************************/
    //******************************* DESTINATION HANDLER LOGIC *****************************/
    //***************************************************************************************/

    /**
     * generate update destination state - and message to destination listeners with the details of the current destination state and type.
     */
    private void handleGoNow(TSOPlace destinationLocation, String name, MotType preferredMotType) {
        synchronized (currentState) {

            // set current destination - broadcast to others.
            DestinationData destdata = new DestinationData(DestinationType.DEST_USER_DEFINED, destinationLocation, name);

            // The MOT is read once and used both for the saved state and for deciding whether
            // driving has already started.
            MotType currentMot = getMotFromUserState();
            // A new destination ends any wait after a drive stop for the previous one.
            currentState.setWaitAfterDriveStop(false);
            alarmManager.cancelAlarm(this, WAIT_AFTER_STOP_DRIVE_ALARM_ACTION);
            // The state, including the preferred MOT, is saved before waitForDriveAfterGoNow runs,
            // because that method reads the preferred transport and the destination name from
            // currentState.
            updateState(destdata, currentMot, preferredMotType);

            // create a message with the current destination state
            MessageImpl msg = new MessageImpl<>(InnerMessageType.DESTINATION_INFO, destdata);

            // add message to internal queue to send to all registered listeners
            msgHandler.addMessage(msg);
            logger.d(TAG, "GO NOW for event. Sending message to listeners. Msg: " + destdata.toString());


            waitForDriveAfterGoNow(currentMot);
        }

    }


    /**
     * Update the wait after drive stop flag and the mot
     *
     * @param waitFor
     * @param mot
     */
    private void updateState(Boolean waitFor, MotType mot) {
        synchronized (currentState) {
            // The flag is set before the delegate saves, so it is written in the same save.
            currentState.setWaitAfterDriveStop(waitFor);
            updateState(currentState.getCurrentDestinationData(), mot);
        }
    }

    /**
     * Update the destination data and the mot
     *
     * @param destinationData
     * @param mot
     */
    private void updateState(DestinationData destinationData, MotType mot) {
        synchronized (currentState) {
            currentState.setCurrentDestinationData(destinationData);
            // A null MOT keeps the previously saved MOT instead of clearing it, so "unknown" never
            // overwrites a known value here.
            if (mot != null) {
                currentState.setCurrentMot(mot);
            } else {
                //this means that our mot is unknown we will know next time we get a mot change and will handle it then
                logger.d(TAG, "Update mot to NULL. Not updating mot in state. Waiting to get a valid mot change");
            }
            // The change time is refreshed on every update, including ones that only correct the
            // MOT, so the restart checks measure elapsed time from the latest update rather than
            // from GO NOW or from the drive stop.
            currentState.setChangeTimeStamp(timeUtil.getCurrentTimeMillis());
            // save the new state immediately
            savePersistantState();
            logger.d(TAG, "Current Dest. Handler State: " + currentState.toString());

        }
    }

    /**
     * Update the preferred transport type, the destination data and the mot
     *
     * @param destinationData
     * @param mot
     * @param preferredMot
     */
    private void updateState(DestinationData destinationData, MotType mot, MotType preferredMot) {
        synchronized (currentState) {
            // The preferred type is set before the delegate saves, so it is written in the same
            // save.
            currentState.setPreferredTransportType(preferredMot);
            updateState(destinationData, mot);
        }
    }


    //***************************************************************************************/
    //******************************* DESTINATION HANDLER Persistency logic *****************************/
    //***************************************************************************************/

    /**
     * getFromPersistence
     *
     * @return the persisted state, or null if none or more than one was found
     */
    public DestinationHandlerState getFromPersistence() {
        try {
            if (destHandlerStateDao != null) {
                logger.d(TAG, "Getting Dest. Handler State from persistance on startup");
                // A null user id is passed for both reading and deleting the state rows.
                Collection<DestinationHandlerState> persistedDHS = destHandlerStateDao.getAllObjectsByUserId(null);
                // Exactly one stored row is expected. More than one clears the table and returns
                // null, so the caller starts from the default state.
                if ((persistedDHS != null) && (persistedDHS.size() > 0)) {
                    // Should be single event in DHS table, if more than one return error
                    if (persistedDHS.size() == 1) {
                        return persistedDHS.iterator().next();
                    } else if (persistedDHS.size() > 1) {
                        logger.e(TAG, "Error in Dest Handler State Persistancy. More than 1 object was saved. Starting from scratch");

                        // some error happened, dump database data
                        destHandlerStateDao.deleteAllObjectsByUserId(null);
                    }
                } else {
                    logger.d(TAG, "Persistancy is empty");
                }
            }
        } catch (TSODBException e) {
            // A database error also yields null, which makes the caller create a fresh state.
            logger.e(TAG, "Caught TSODBException", e);
        }
        return null;

    }

    private void savePersistantState() {
        synchronized (currentState) {
            try {
                // A failed save is only logged, and the in-memory state stays authoritative until
                // the next update.
                destHandlerStateDao.updateObject(currentState);
            } catch (TSODBException e) {
                logger.e(TAG, "Couldn't save Dest Handler State To Persistancy. Caught TSODBException", e);
            }

        }
    }


    //***************************************************************************************/
    //******************************* INTERNAL HELPERS  *****************************/
    //***************************************************************************************/

    /**
     * get Mot Type from user state
     *
     * @return the current mot, or null if unavailable
     */
    private MotType getMotFromUserState() {
        ResultData<UserState> state = userStateManagerModule.getCurrentState();
        // Null is returned when the query fails, when there is no user state or when it has no
        // MOT. Callers treat null as an unknown MOT.
        if (state.isSuccess() && state.getData() != null) {
            UserStateData<MotType> mot = state.getData().getMot();
            if (mot != null) {
                return mot.getData();
            }
            logger.d(TAG, "User State returned MOT = null");
        }

        return null;
    }


    private void waitForDriveAfterGoNow(MotType currentMotType) {
        // we can already be in car or public transport

        if (currentMotType != null && (currentMotType.equals(MotType.CAR) || currentMotType.equals(MotType.PUBLIC_TRANSPORT))) {
            //assume we are already driving to the destination, continue as a drive from now.
            logger.d(TAG, "User is driving. Immediately initiate driveToDest logic - don't wait for 10 min");

            handleDriveToDest(currentMotType);

        } else {
            // wait for 10 minutes for a drive to start
            long delayToSet = WAIT_FOR_DRIVE_DELAY;

            MotType preferredTrsType = currentState.getPreferredTransportType();
            // Preferred public transport doubles the wait: 20 min = 1,200,000 ms instead of 10 min
            // = 600,000 ms.
            if (preferredTrsType != null && preferredTrsType.equals(MotType.PUBLIC_TRANSPORT)) {
                delayToSet = WAIT_FOR_DRIVE_DELAY_PT; //for PT wait for 20 minutes
            }

            // The alarm id is the destination name. onAlarm compares it with the current name, and
            // the start-driving path in handleMotChange cancels by the same name.
            alarmManager.setExactAlarm(this, WAIT_DRIVE_ALARM_ACTION, currentState.getCurrentDestinationData().getDestinationName(), null, delayToSet);

            logger.d(TAG, "Start waiting for drive after GO NOW pressed");
        }

        // register to MOT events,we want to listen for drive start  DRIVE, or PT.
        userStateManagerModule.registerForStateChanges(this);
        logger.d(TAG, "Register for Mot changes after GO NOW pressed");
    }

    /**
     * handleDriveToDest
     */
    private void handleDriveToDest(MotType mot) {
        synchronized (currentState) {
            // go to 'on the way' state
            DestinationData currDestData = currentState.getCurrentDestinationData();
            // The DestinationData held by the state is mutated in place, and the same instance is
            // persisted and sent in the message.
            currDestData.setDestinationType(DestinationType.DEST_DEFINITE);
            updateState(currDestData, mot);

            // send message to listeners
            MessageImpl msg = new MessageImpl<>(InnerMessageType.DESTINATION_INFO, currDestData);
            msgHandler.addMessage(msg);
            logger.d(TAG, "Drive To Destination! Msg sent: " + msg.toString());

            //disable destination sensing while on the way
            // will be enabled again once the destination is unset
            destSensingModule.disableModule();
        }
    }


    //***************************************************************************************/
    //******************************* DESTINATION SENSING  *****************************/
    //***************************************************************************************/

    @Override
    public void onDestinationSensed(IDestinationSensingCandidate destCandidate) {
        if (destCandidate != null) {
            logger.d(TAG, "Recieved winner from DS Engine: " + destCandidate);

            // handle status change
            if (destCandidate.isDestination() && destCandidate.getPlace() != null) {

                // update destination state and send message
                DestinationData currDestData = currentState.getCurrentDestinationData();

                currDestData.setDestinationLocation(destCandidate.getPlace());

                // if name wasn't set in sensed destination, use place name instead
                String name = destCandidate.getName() != null && !destCandidate.getName().isEmpty() ? destCandidate.getName() : destCandidate.getPlace().getName();
                currDestData.setDestinationName(name);


                // A sensed destination is always stored as high validity, replacing the type and
                // location of the current data in place.
                currDestData.setDestinationType(DestinationType.DEST_DS_VALIDITY_HIGH);

                updateState(currDestData, getMotFromUserState());

                // listen for MOT and visit changes to detect arrival
                userStateManagerModule.registerForStateChanges(this);

                MessageImpl msg = new MessageImpl<>(InnerMessageType.DESTINATION_INFO, currDestData);
                msgHandler.addMessage(msg);
                logger.d(TAG, "DS Engine generated Drive To Destination! Msg sent: " + msg.toString());

            } else {
                //should never happen
                logger.w(TAG, "Recieved winner from DS Engine that is not a destination - should not happen. Ignoring....");
            }


        } else {
            //we get a notification that we have no winner - if we were on the way to a sensed destination, we will unset since we are not sure were we are going anymore.
            DestinationData currDestData = currentState.getCurrentDestinationData();

            // An empty result unsets only destinations that came from sensing. GO NOW and definite
            // destinations are kept.
            if (currDestData != null && (DestinationType.DEST_DS_VALIDITY_HIGH.equals(currDestData.getDestinationType()) || DestinationType.DEST_DS_VALIDITY_MEDIUM.equals(currDestData.getDestinationType()))) {

                //we have a current destination asigned as such - we should unset it.

                logger.d(TAG, "Recieved NULL winner from DS Engine - Unsetting Dest!");
                unsetDestination();

            } else {
                logger.d(TAG, "Recieved NULL winner from DS Engine - But we are currently not on the way to a previous WINNER, ignoring....");
            }


        }
    }


    //***************************************************************************************/
    //******************************** STATE CHANGE HANDLER  *****************************/
    //***************************************************************************************/
    @Override
    public void onStateChanged(UserState oldState, UserState newState, UserStateChanges changes) {
        // check if last state had been changed
        if (changes.isChanged(UserStateType.MOT) && newState != null && newState.getMot() != null && newState.getMot().getData() != null) {
            // The visit branch is an else-if, so an update that changes both MOT and visits is
            // handled only as a MOT change.
            handleMotChange(oldState, newState);

        } else if (changes.isChanged(UserStateType.VISIT) && newState != null && newState.getVisits() != null && newState.getVisits().getData() != null
                && !newState.getVisits().getData().isEmpty()) {

            if (currentState != null && currentState.getCurrentDestinationData() != null) {

                DestinationType type = currentState.getCurrentDestinationData().getDestinationType(); //TODO Persistence - make sure this information is read from persistence.

                switch (type) {

                    // Visits do not end a GO NOW destination before driving has started.
                    case DEST_USER_DEFINED:
                        break;

                    case DEST_DEFINITE:
                    case DEST_DS_VALIDITY_HIGH:
                    case DEST_DS_VALIDITY_MEDIUM:

                        TSOPlace destination = currentState.getCurrentDestinationData().getDestinationLocation();
                        VisitedPlaces vip = newState.getVisits().getData();


                        MotType preferredTrsType = currentState.getPreferredTransportType();
                        // On public transport any non-empty visit counts as arrival. The break
                        // leaves the switch, so the place-matching loop is skipped.
                        if (preferredTrsType != null && preferredTrsType.equals(MotType.PUBLIC_TRANSPORT)) {
                            //on public transport any visit counts as reaching a destination
                            if (vip != null && !vip.isEmpty()) {

                                logger.d(TAG, "PUBLIC TRANSPORT DRIVE TO DEST Detected VIP started! Current Dest: " + destination.toString() + " VIP: " + vip.toString());
                                logger.d(TAG, "We have reached some destination. Unsetting...");
                                unsetDestination();
                                break;
                            }
                        }

                        // Places whose lookup fails are skipped. The break stops the loop at the
                        // first match, so unsetDestination runs at most once per update.
                        for (PlaceID visitedPlaceId : vip) {
                            ResultData<TSOPlace> visitedPlaceRes = placeRepo.getPlace(visitedPlaceId);

                            if (visitedPlaceRes.isSuccess()) {

                                final TSOPlace place = visitedPlaceRes.getData();

                                if (destination.isSamePlace(place)) {

                                    logger.d(TAG, "Detected VIP started at destination! Current Dest: " + destination.toString() + " VIP: " + place.toString());
                                    logger.d(TAG, "We have reached destination. Unsetting...");
                                    unsetDestination();
                                    break;

                                }
                            }
                        }


                        break;


                }

            }


        }


    }

    /**
     * Handle Mot Change Detected and currentDestinationState is relevant...
     *
     * @param oldState
     * @param newState
     */
    private void handleMotChange(UserState oldState, UserState newState) {
        logger.d(TAG, "Mot has changed. Old state: " + (oldState != null ? oldState.getMot() : "null") + " New State: " + newState.getMot());


        if (currentState != null && currentState.getCurrentDestinationData() != null) {


            DestinationType type = currentState.getCurrentDestinationData().getDestinationType();
            MotType currentMot = newState.getMot().getData();
            switch (type) {

                case DEST_USER_DEFINED:

                    logger.d(TAG, "Mot has changed. MOT = " + currentMot + ". Saved mot was: " + currentState.getCurrentMot());


                    // user pressed on go now button
                    if (hasStartedDriving(oldState, newState)) {
                        logger.d(TAG, "MOT changed to DRIVING after GO NOW was pressed");
                        alarmManager.cancelAlarm(this, currentState.getCurrentDestinationData().getDestinationName());
                        logger.d(TAG, "Canceled alarm for destination: " + currentState.getCurrentDestinationData().getDestinationName() + "Drive to Dest has started.");
                        handleDriveToDest(currentMot);
                    }

                    break;

                case DEST_DEFINITE:
                case DEST_DS_VALIDITY_MEDIUM:
                case DEST_DS_VALIDITY_HIGH:

                    MotType preferredTrsType = currentState.getPreferredTransportType();
                    // With public transport preferred, MOT changes never end the trip. Arrival is
                    // detected only through visits in onStateChanged.
                    if (preferredTrsType != null && preferredTrsType.equals(MotType.PUBLIC_TRANSPORT)) {
                        //mot changes are ignored while on the way by public transport
                        logger.d(TAG, "MOT changed during PUBLIC TRANSPORT drive to destination. Ignore.");
                        break;
                    }

                    logger.d(TAG, "Dest Type is: " + type + " Mot has changed. MOT = " + currentMot + ". Saved mot was: " + currentState.getCurrentMot());


                    if (hasStoppedDriving(oldState, newState)) {
                        // A failed or missing location counts as not near, so the user gets the 2
                        // minute wait instead of an immediate unset.
                        if (isNearDestination()) {

                            logger.d(TAG, "User has stopped driving and we are near the destination: " + currentState.getCurrentDestinationData().getDestinationLocation().getName() +
                                    ". We have reached the destination. Unset!");
                            unsetDestination();

                        } else {
                            //stopped away from the destination - wait before unsetting
                            synchronized (currentState) {

                                logger.d(TAG, "Stopped driving when " + type + ". Setting wait after stop alarm for 2 min");

                                // The wait flag is persisted before the alarm is armed, so a
                                // restart within the 2 minutes re-arms the alarm from the saved
                                // flag and timestamp.
                                updateState(true, currentMot);
                                alarmManager.setExactAlarm(this, WAIT_AFTER_STOP_DRIVE_ALARM_ACTION, WAIT_AFTER_STOP_DRIVE_ALARM_ACTION, null, WAIT_AFTER_STOP_DRIVE_DELAY);

                            }
                        }
                    } else if (hasStartedDriving(oldState, newState)) {

                        synchronized (currentState) {

                            logger.d(TAG, "Started driving again while " + type + ". Cancel wait after stop alarm");
                            updateState(false, currentMot);
                            // The wait-after-stop alarm uses its action string as its id, so it is
                            // cancelled by that string.
                            alarmManager.cancelAlarm(this, WAIT_AFTER_STOP_DRIVE_ALARM_ACTION);

                        }

                    } else {

                        // Other MOT changes during the wait leave the pending alarm to decide.
                        if (currentState.isWaitAfterDriveStop()) {

                            //we are already in a wait after drive stop we will keep waiting
                            logger.d(TAG, "Mot has changed. Irrelevant since we are already waiting after stop. Continue. ");

                        } else {
                            //error state - shouldn't happen
                            logger.d(TAG, "State doesn't fit logic. Error. Dest Type is: " + type + " Mot has changed. MOT = " + currentMot + ". Saved mot was: " + currentState.getCurrentMot());
                        }
                    }
                    break;


            }


        }
    }

    /**
     * Check if we are Near the destination
     *
     * @return true if the current location is within the destination radius
     */
    private boolean isNearDestination() {
        boolean isNear = false;

        // 5 minutes is 300,000 ms.
        ResultData<TSOPosition> locationResult = locationProvider.getCurrentLocation(new LocationQualityInfo(250L, TimeUnit.MINUTES.toMillis(5)));//TODO: manual testing 5minutes and 250m -> change to someting more meaningful
        if (locationResult != null && locationResult.isSuccess()) {
            TSOPosition currentPosition = locationResult.getData();

            //check distance from destination.
            Double distance = TSOCoordinateUtils.getHaversineDistanceInMeters(currentPosition.getCoordinate(), currentState.getCurrentDestinationData().getDestinationLocation().getCoordinate());


            // The comparison is inclusive: a distance of exactly 250 m counts as at the
            // destination.
            if (distance <= AT_DESTINATION_RADIUS_IN_METERS) {
                logger.d(TAG, "User is near the destination. Distance is: " + distance);

                isNear = true;
            }

        }

        return isNear;
    }

    // TODO: put also in user state?? many consumers... & redundent changes....
    // check if we moved from some other state to a driving
    private boolean hasStartedDriving(UserState oldState, UserState newState) {
        logger.d(TAG, "Checking has started driving. Saved mot: " + (currentState.getCurrentMot() != null ? currentState.getCurrentMot() : "null") + " Old state: " + ((oldState != null && oldState.getMot() != null) ? oldState.getMot() : "null") + " New state: " + ((newState != null && newState.getMot() != null) ? newState.getMot() : "null"));
        if (newState != null && newState.getMot() != null && (newState.getMot().getData().equals(MotType.CAR) || newState.getMot().getData().equals(MotType.PUBLIC_TRANSPORT))) {
            //check if previous state or saved mot is not driving - then this is an actual change
            if ((oldState == null || oldState.getMot() == null || (!oldState.getMot().getData().equals(MotType.CAR) && !oldState.getMot().getData().equals(MotType.PUBLIC_TRANSPORT))) || (currentState.getCurrentMot() == null || (!currentState.getCurrentMot().equals(MotType.CAR) && !currentState.getCurrentMot().equals(MotType.PUBLIC_TRANSPORT )))) {

                logger.d(TAG, "Detected start driving");
                return true;
            }
        }
        return false;
    }

    // check if we moved from driving to some other state
    private boolean hasStoppedDriving(UserState oldState, UserState newState) {
        logger.d(TAG, "Checking has stopped driving. Saved mot: " + (currentState.getCurrentMot() != null ? currentState.getCurrentMot() : "null") + " Old mot: " + ((oldState != null && oldState.getMot() != null) ? oldState.getMot() : "null") + " New mot: " + ((newState != null && newState.getMot() != null) ? newState.getMot() : "null"));
        if (newState == null || newState.getMot() == null || (!newState.getMot().getData().equals(MotType.CAR) && !newState.getMot().getData().equals(MotType.PUBLIC_TRANSPORT))) {

            // check if previous state or saved mot is driving - then this is an actual change
            if ((oldState != null && oldState.getMot() != null && (oldState.getMot().getData().equals(MotType.CAR)|| oldState.getMot().getData().equals(MotType.PUBLIC_TRANSPORT) )) || ( currentState.getCurrentMot() != null && (  currentState.getCurrentMot().equals(MotType.CAR) || currentState.getCurrentMot().equals(MotType.PUBLIC_TRANSPORT )))) {

                logger.d(TAG, "Detected stopped driving");
                return true;
            }
        }
        return false;
    }

    //***************************************************************************************/
    //******************************* ALARM HANDLER ALARM *****************************/
    //***************************************************************************************/
    @Override
    public void onAlarm(String action, String id, String data) {

        if (action != null && action.equals(WAIT_DRIVE_ALARM_ACTION)) {
            // TODO: get data according to id?
            if (id != null && id.equals(currentState.getCurrentDestinationData().getDestinationName())) {

                // no drive has started in time
                logger.d(TAG, "Wait for Drive after GO NOW has IDLE. No drive has started. Un-setting this destination!!!");
                unsetDestination();
            } else {
                logger.d(TAG, "Recieved alarm but not for current destination. Should have unregistered. Ignoring....");
            }

        }

        if (action != null && action.equals(WAIT_AFTER_STOP_DRIVE_ALARM_ACTION)) {
            synchronized (currentState) {
                // The alarm is acted on only while the wait flag is still set and a destination is
                // active. A drive restart clears the flag, so a stale alarm does nothing.
                if (currentState.isWaitAfterDriveStop() && !currentState.getCurrentDestinationData().getDestinationType().equals(DestinationType.DEST_NOT_ON_THE_WAY)) {
                    updateState(false, currentState.getCurrentMot());

                    // stop period after drive to destination has finished, unset destination
                    unsetDestination();
                }
            }
        }


    }


}
