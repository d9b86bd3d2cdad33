/*
 * Backend contract that saves or loads a single map, with a Class argument used as the key that
 * chooses where that map is kept.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.memory;

import com.intel.wearable.platform.timeiq.exception.TSODBException;

import java.io.NotSerializableException;
import java.util.Map;

public interface IMemoryRepositoryImpl {

     <K,V,T> void storeMemoryObject(Map<K, V> map,Class<T> clazz) throws TSODBException, NotSerializableException;
     <K,V,T> Map<K,V> restoreMemoryObject(Class<T> clazz) throws TSODBException, NotSerializableException;

}
