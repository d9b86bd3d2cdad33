/*
 * Extends the module contract with access to the current and previous detected entity, the
 * module's state, and the receiver that feeds it sensor data.
 */
package com.intel.wearable.platform.timeiq.places.modules.modulesapi;

import com.intel.wearable.platform.timeiq.places.modules.ModuleState;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;

public interface IDetectionModule<Entity, Listener> extends IModule<Listener>{

    Entity getCurrent();

    Entity getPrevious();

    ModuleState getModuleState();

    ISensorDataReceiver getDataReceiverListener();
}
