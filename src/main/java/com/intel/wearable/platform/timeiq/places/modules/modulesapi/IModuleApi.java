/*
 * Lookup contract: find one entity by a reference object, or get all entities.
 */
package com.intel.wearable.platform.timeiq.places.modules.modulesapi;

import java.util.Vector;

public interface IModuleApi<Entity, RefEntity> {
    Entity find(RefEntity object);

    Vector<Entity> getAll();
}
