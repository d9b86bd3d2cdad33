package com.intel.wearable.platform.timeiq.destinationhandler;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.destinationhandler.DestinationType;
import com.intel.wearable.platform.timeiq.api.destinationhandler.IDestinationData;
import com.intel.wearable.platform.timeiq.api.destinationhandler.IDestinationHandler;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.places.TSOPlaceBuilder;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.engines.EnginesTestSupport;
import com.intel.wearable.platform.timeiq.events.IEventsEngineModule;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.places.modules.destinationsensing.IDestinationDetectionModule;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DestinationEngineTest {

    @Test
    public void destinationIsSetAndUnset() {
        new EnginesTestSupport(1_700_000_000_000L);
        EnginesTestSupport.memoryDaos(DestinationHandlerState.class);
        EnginesTestSupport.absent(IDestinationDetectionModule.class);
        EnginesTestSupport.absent(IEventsEngineModule.class);
        EnginesTestSupport.absent(IUserStateManagerModule.class);
        EnginesTestSupport.absent(ILocationProvider.class);
        EnginesTestSupport.absent(IPlaceRepo.class);
        ClassFactory cf = ClassFactory.getInstance();
        cf.register(IDestinationHandlerModule.class, DestinationHandlerModule.class);
        cf.register(IDestinationHandler.class, DestinationHandler.class);
        IDestinationHandler destinations = cf.resolve(IDestinationHandler.class);

        assertEquals(ResultCode.SUCCESS, destinations.setDestination(
                new TSOPlaceBuilder().setName("airport").setCenter(new TSOCoordinate(32.0, 34.87)).build(), MotType.CAR).getResultCode());
        IDestinationData destination = destinations.getDestination().getData();
        assertEquals(DestinationType.DEST_USER_DEFINED, destination.getDestinationType());
        assertEquals("airport", destination.getDestinationName());

        assertEquals(ResultCode.SUCCESS, destinations.unsetDestination().getResultCode());
        assertNull(destinations.getDestination().getData().getDestinationLocation());
        // Nothing left to unset.
        assertEquals(ResultCode.GENERAL_NULL_ERROR, destinations.unsetDestination().getResultCode());
    }
}
