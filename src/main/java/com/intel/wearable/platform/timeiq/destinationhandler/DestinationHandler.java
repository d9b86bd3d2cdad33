/*
 * Exposes the IDestinationHandler operations by forwarding each call to an
 * IDestinationHandlerModule and passing the returned result to IApiUsageUtil.sendAudit before
 * handing it back. The two collaborators come either from the shared ClassFactory or directly from
 * the caller.
 */
package com.intel.wearable.platform.timeiq.destinationhandler;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.destinationhandler.IDestinationData;
import com.intel.wearable.platform.timeiq.api.destinationhandler.IDestinationHandler;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit.IApiUsageUtil;

public class DestinationHandler implements IDestinationHandler {

    IDestinationHandlerModule destHandlerModule;
    IApiUsageUtil apiUsageUtil;

    /**
     * Resolves both collaborators from the process-wide ClassFactory instance through the
     * constructors below.
     */
    public DestinationHandler() {
        this(ClassFactory.getInstance());
    }

    public DestinationHandler(ClassFactory classFactory) {
        this(classFactory.resolve(IApiUsageUtil.class),classFactory.resolve(IDestinationHandlerModule.class));
    }

    /**
     * Both collaborators are required. A null for either throws IllegalStateException, so the
     * methods never need to check them later.
     */
    public DestinationHandler(IApiUsageUtil apiUsageUtil, IDestinationHandlerModule destinationHandlerModule) {
        if (destinationHandlerModule ==  null || apiUsageUtil == null)
            throw  new IllegalStateException();
        this.apiUsageUtil = apiUsageUtil;
        this.destHandlerModule = destinationHandlerModule;
    }

    @Override
    public Result setDestinationFromEvent(String eventId, MotType motType) {
        // Each method follows the same order: delegate, audit the result whatever its outcome,
        // then return that same object unchanged.
        Result result =  destHandlerModule.setDestinationFromEvent(eventId, motType);
        apiUsageUtil.sendAudit(result);
        return result;
    }

    @Override
    public Result setDestination(TSOPlace destinationPlace, MotType motType) {
        Result result =  destHandlerModule.setDestination(destinationPlace, motType);
        apiUsageUtil.sendAudit(result);
        return result;
    }

    @Override
    public Result unsetDestination() {
        Result result =  destHandlerModule.unsetDestination();
        apiUsageUtil.sendAudit(result);
        return result;
    }

    @Override
    public ResultData<IDestinationData> getDestination() {
        ResultData<IDestinationData> result =  destHandlerModule.getDestination();
        apiUsageUtil.sendAudit(result);
        return  result;
    }

}
