/*
 * Exercises the destination handler with its state kept in memory and its neighbours replaced by
 * proxies. It covers a plain set and unset, a new destination set soon after a driving stop, and a
 * sensed destination ended by arriving. handlerWhileDriving gives the handler a user state module
 * driven through shared one-element arrays, so a test changes the reported mode of transport and
 * calls the registered listener itself. The alarm clock from EnginesTestSupport moves time so that
 * timers the handler set can ring.
 */
package com.intel.wearable.platform.timeiq.destinationhandler;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.destinationhandler.DestinationType;
import com.intel.wearable.platform.timeiq.api.destinationhandler.IDestinationData;
import com.intel.wearable.platform.timeiq.api.destinationhandler.IDestinationHandler;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.TSOPlaceBuilder;
import com.intel.wearable.platform.timeiq.api.userstate.IUserStateChangeListener;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateChanges;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.engines.EnginesTestSupport;
import com.intel.wearable.platform.timeiq.events.IEventsEngineModule;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.places.modules.destinationsensing.DestinationCandidate;
import com.intel.wearable.platform.timeiq.places.modules.destinationsensing.DestinationCandidateType;
import com.intel.wearable.platform.timeiq.places.modules.destinationsensing.IDestinationDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.destinationsensing.IDestinationSensingChangeListener;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class DestinationEngineTest {

    @Test
    public void destinationIsSetAndUnset() {
        // Constructed only for its side effect of clearing the factories and fixing the clock.
        new EnginesTestSupport(1_700_000_000_000L);
        EnginesTestSupport.memoryDaos(DestinationHandlerState.class);
        EnginesTestSupport.absent(IDestinationDetectionModule.class);
        EnginesTestSupport.absent(IEventsEngineModule.class);
        EnginesTestSupport.absent(IUserStateManagerModule.class);
        EnginesTestSupport.absent(ILocationProvider.class);
        EnginesTestSupport.absent(IPlaceRepo.class);
        ClassFactory cf = ClassFactory.getInstance();
        // Registered by class after the proxies above are in place, so resolving the handler
        // builds it over them.
        cf.register(IDestinationHandlerModule.class, DestinationHandlerModule.class);
        cf.register(IDestinationHandler.class, DestinationHandler.class);
        IDestinationHandler destinations = cf.resolve(IDestinationHandler.class);

        assertEquals(ResultCode.SUCCESS, destinations.setDestination(
                new TSOPlaceBuilder().setName("airport").setCenter(new TSOCoordinate(32.0, 34.87)).build(), MotType.CAR).getResultCode());
        IDestinationData destination = destinations.getDestination().getData();
        // With the user state module absent, its getCurrentState answers a failed result and the
        // destination comes out as user defined; the driving test below gets DEST_DEFINITE for the
        // same call.
        assertEquals(DestinationType.DEST_USER_DEFINED, destination.getDestinationType());
        assertEquals("airport", destination.getDestinationName());

        assertEquals(ResultCode.SUCCESS, destinations.unsetDestination().getResultCode());
        // After unsetting, getDestination still returns data, but with no location.
        assertNull(destinations.getDestination().getData().getDestinationLocation());
        // Nothing left to unset.
        assertEquals(ResultCode.GENERAL_NULL_ERROR, destinations.unsetDestination().getResultCode());
    }

    private static UserState moving(MotType mot, long now) {
        // Builds a user state that carries only the mode of transport, timed at now; the other
        // fields are left null.
        return new UserState(null, new UserStateData<>(mot, now), now, null);
    }

    /** The user state part's place: the user moves by mot[0]; a listener is kept while registered. */
    private static IDestinationHandler handlerWhileDriving(final MotType[] mot, final IUserStateChangeListener[] listener, final long now) {
        // The arrays act as shared cells. The answers read mot[0] when called, so changing it
        // later changes what the module reports, and the registered listener is handed back to the
        // test.
        Map<String, Object> userState = new HashMap<>();
        userState.put("getCurrentState", (EnginesTestSupport.Answer) args -> new ResultData<>(ResultCode.SUCCESS, moving(mot[0], now)));
        userState.put("registerForStateChanges", (EnginesTestSupport.Answer) args -> {
            listener[0] = (IUserStateChangeListener) args[0];
            return new ResultData<>(ResultCode.SUCCESS, moving(mot[0], now));
        });
        // The assignment also yields null, which is the answer unregister returns.
        userState.put("unregisterForStateChanges", (EnginesTestSupport.Answer) args -> listener[0] = null);
        EnginesTestSupport.standIn(IUserStateManagerModule.class, userState);
        ClassFactory cf = ClassFactory.getInstance();
        cf.register(IDestinationHandlerModule.class, DestinationHandlerModule.class);
        cf.register(IDestinationHandler.class, DestinationHandler.class);
        return cf.resolve(IDestinationHandler.class);
    }

    @Test
    public void goNowRightAfterADriveStopKeepsTheNewDestination() {
        final long now = 1_700_000_000_000L;
        EnginesTestSupport engines = new EnginesTestSupport(now);
        EnginesTestSupport.memoryDaos(DestinationHandlerState.class);
        EnginesTestSupport.absent(IDestinationDetectionModule.class);
        EnginesTestSupport.absent(IEventsEngineModule.class);
        EnginesTestSupport.absent(ILocationProvider.class);
        EnginesTestSupport.absent(IPlaceRepo.class);
        final MotType[] mot = {MotType.CAR};
        final IUserStateChangeListener[] listener = new IUserStateChangeListener[1];
        IDestinationHandler destinations = handlerWhileDriving(mot, listener, now);

        // Driving to the airport, the user stops away from it.
        destinations.setDestination(new TSOPlaceBuilder().setName("airport").setCenter(new TSOCoordinate(32.0, 34.87)).build(), MotType.CAR);
        // With the user state module reporting driving, the set destination is definite rather
        // than user defined.
        assertEquals(DestinationType.DEST_DEFINITE, destinations.getDestination().getData().getDestinationType());
        // Set before the listener is called, so anything the handler asks the module while
        // handling the change already sees walking.
        mot[0] = MotType.WALK;
        listener[0].onStateChanged(moving(MotType.CAR, now), moving(MotType.WALK, now),
                new UserStateChanges(Collections.singletonList(UserStateType.MOT)));

        // A minute later GO NOW for the office; the wait after the stop is over.
        engines.alarms.advanceTo(now + TimeUnit.MINUTES.toMillis(1));
        destinations.setDestination(new TSOPlaceBuilder().setName("office").setCenter(new TSOCoordinate(32.1, 34.8)).build(), MotType.CAR);
        // Moves the clock to four minutes after the stop and rings every alarm due by then, so
        // timers started by the stop or by the new destination run before the check.
        engines.alarms.advanceTo(now + TimeUnit.MINUTES.toMillis(4));

        IDestinationData destination = destinations.getDestination().getData();
        // The office destination must still be set with a location after those alarms ring; a
        // cleared destination would have a null location.
        assertNotNull(destination.getDestinationLocation());
        assertEquals("office", destination.getDestinationName());
    }

    @Test
    public void sensedDestinationEndsOnArrival() {
        final long now = 1_700_000_000_000L;
        new EnginesTestSupport(now);
        EnginesTestSupport.memoryDaos(DestinationHandlerState.class);
        EnginesTestSupport.absent(IEventsEngineModule.class);
        EnginesTestSupport.absent(IPlaceRepo.class);
        final TSOCoordinate office = new TSOCoordinate(32.1, 34.8);
        Map<String, Object> location = new HashMap<>();
        // The current location is the office's own coordinate, so the user is at the candidate
        // place when the stop is reported.
        location.put("getCurrentLocation", new ResultData<>(ResultCode.SUCCESS, new TSOPosition(office, 20f, now)));
        EnginesTestSupport.standIn(ILocationProvider.class, location);
        final IDestinationSensingChangeListener[] sensing = new IDestinationSensingChangeListener[1];
        Map<String, Object> detection = new HashMap<>();
        // Captures the listener the handler registers for sensing, so the test can report a
        // candidate itself.
        detection.put("registerListener", (EnginesTestSupport.Answer) args -> sensing[0] = (IDestinationSensingChangeListener) args[0]);
        EnginesTestSupport.standIn(IDestinationDetectionModule.class, detection);
        final MotType[] mot = {MotType.CAR};
        final IUserStateChangeListener[] listener = new IUserStateChangeListener[1];
        IDestinationHandler destinations = handlerWhileDriving(mot, listener, now);

        // An earlier destination, set and unset.
        destinations.setDestination(new TSOPlaceBuilder().setName("airport").setCenter(new TSOCoordinate(32.0, 34.87)).build(), MotType.CAR);
        // Unsetting the earlier destination first means the sensed one below starts from an unset
        // state.
        destinations.unsetDestination();

        // Destination sensing finds the office while the user drives.
        DestinationCandidate candidate = new DestinationCandidate("office", "office",
                new TSOPlaceBuilder().setName("office").setCenter(office).build(), DestinationCandidateType.MANUAL_PLACE);
        // The candidate is marked as the destination before it is reported, and the handler then
        // gives it high validity.
        candidate.setIsDestination(true);
        sensing[0].onDestinationSensed(candidate);
        assertEquals(DestinationType.DEST_DS_VALIDITY_HIGH, destinations.getDestination().getData().getDestinationType());

        // The user stops at the office: the user state part tells the handler, which ends the trip.
        mot[0] = MotType.WALK;
        // The handler must still be registered for state changes after the earlier unset, or the
        // stop below would never reach it.
        assertNotNull(listener[0]);
        listener[0].onStateChanged(moving(MotType.CAR, now), moving(MotType.WALK, now),
                new UserStateChanges(Collections.singletonList(UserStateType.MOT)));
        // Arriving ends the sensed destination: the data remains, but its location is cleared.
        assertNull(destinations.getDestination().getData().getDestinationLocation());
    }
}
