/*
 * Routes each module's memory map to one shared backend, using the module's class
 * (MotDetectionModule, VisitDetectionModule or PlaceDetectionModule) as the storage key, so each
 * module reads back what it last stored under its own key. One instance, backed by
 * MemoryRepositoryFileImpl, is built when the class loads and handed out by getInstance; the
 * private constructor keeps callers from building others. The methods keep no state beyond the
 * backend reference and pass its exceptions through unchanged.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.memory;

import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.motmodule.MotDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.PlaceDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.VisitDetectionModule;

import java.io.NotSerializableException;
import java.util.Map;

public final class MemoryRepository implements IMemoryRepository {
    private IMemoryRepositoryImpl m_memoryRepositoryImpl;
    /**
     * Created eagerly at class load, so every caller of getInstance shares the same file backend.
     */
    private static final MemoryRepository m_memoryRepo = new MemoryRepository(new MemoryRepositoryFileImpl());

    private MemoryRepository(IMemoryRepositoryImpl memoryImpl) {
        m_memoryRepositoryImpl = memoryImpl;
    }

    public static MemoryRepository getInstance() {
        return m_memoryRepo;
    }


    @Override
    public <K, V> void storeMotModuleMemory(Map<K, V> object) throws TSODBException, NotSerializableException {
        // The key class here must match the one used in restoreMotModuleMemory, or the stored map
        // will not be found.
        m_memoryRepositoryImpl.storeMemoryObject(object, MotDetectionModule.class);
    }

    @Override
    public <K, V> Map<K, V> restoreMotModuleMemory() throws TSODBException, NotSerializableException {
        return m_memoryRepositoryImpl.restoreMemoryObject(MotDetectionModule.class);
    }

    @Override
    public <K, V> void storeVisitModuleMemory(Map<K, V> object) throws TSODBException, NotSerializableException {
        m_memoryRepositoryImpl.storeMemoryObject(object,VisitDetectionModule.class);
    }

    @Override
    public <K, V> Map<K, V> restoreVisitModuleMemory() throws TSODBException, NotSerializableException {
        return m_memoryRepositoryImpl.restoreMemoryObject(VisitDetectionModule.class);
    }

    @Override
    public <K, V> void storePlacesModuleMemory(Map<K, V> object) throws TSODBException, NotSerializableException {
        m_memoryRepositoryImpl.storeMemoryObject(object,PlaceDetectionModule.class);
    }

    @Override
    public <K, V> Map<K, V> restorePlacesModuleMemory() throws TSODBException, NotSerializableException {
        return m_memoryRepositoryImpl.restoreMemoryObject(PlaceDetectionModule.class);
    }
}
