/*
 * Declares store and restore pairs for three module memories (Mot, Visit and Places), each kept as
 * a generic map. Each pair saves one map and reads it back, and any call may fail with
 * TSODBException or with NotSerializableException when the map cannot be serialized.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.memory;

import com.intel.wearable.platform.timeiq.exception.TSODBException;

import java.io.NotSerializableException;
import java.util.Map;

public interface IMemoryRepository {

    <K,V> void storeMotModuleMemory(Map<K, V> object) throws TSODBException, NotSerializableException;
    <K,V> Map<K,V> restoreMotModuleMemory() throws TSODBException, NotSerializableException;

    <K,V> void storeVisitModuleMemory(Map<K, V> object) throws TSODBException, NotSerializableException;
    <K,V> Map<K,V> restoreVisitModuleMemory() throws TSODBException, NotSerializableException;

    <K,V>void storePlacesModuleMemory(Map<K, V> object) throws TSODBException, NotSerializableException;
    <K,V> Map<K,V> restorePlacesModuleMemory() throws TSODBException, NotSerializableException;
}
