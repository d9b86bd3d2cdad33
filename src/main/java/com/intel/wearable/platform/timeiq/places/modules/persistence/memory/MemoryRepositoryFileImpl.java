/*
 * Keeps each map as a Java-serialized file in the system repository folder, with the file name
 * supplied by PlacesConfig from the key class's full name. Storing replaces any earlier file;
 * restoring reads the file and then deletes it, so each stored map can be restored once.
 * Serialization failures are logged and rethrown as NotSerializableException, and any other
 * failure is logged and wrapped in TSODBException.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.memory;

import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.system.SystemUtilsHelper;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.utils.PlacesConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

public class MemoryRepositoryFileImpl implements IMemoryRepositoryImpl {

    @Override
    public <K, V,T> void storeMemoryObject(Map<K, V> map,Class<T> clazz) throws TSODBException, NotSerializableException {
        if(clazz==null)
            return;
        // A null name means no file is configured for this class, and the store is skipped without
        // any error.
        String fileName = PlacesConfig.getMemoryFile(clazz.getName());
        if(fileName==null)
            return;
        File objectFile = new File(SystemUtilsHelper.getSystemRepositoryFolder(), fileName);
        ObjectOutputStream oos = null;
        try {
            // Any earlier file is removed and an empty one created before writing, so only the
            // latest map is kept.
            if (objectFile.exists())
                objectFile.delete();
            objectFile.createNewFile();
            oos = new ObjectOutputStream(new FileOutputStream(objectFile));
            oos.writeObject(map);
        } catch (final NotSerializableException e) {
            // NotSerializableException is an IOException, so it must be caught before the general
            // Exception handler to reach callers unwrapped; for example, a map value whose type
            // does not implement Serializable ends up here.
            TSOLogger.get().e(MemoryRepositoryFileImpl.class.getSimpleName(),
                    "was unable to store memory to file- " + objectFile.getAbsolutePath() + " Class is not fully serialized!!", e);
            throw e;
        }catch (final Exception e) {
            TSOLogger.get().e(MemoryRepositoryFileImpl.class.getSimpleName(),
                    "was unable to store memory to file- " + objectFile.getAbsolutePath(), e);
            throw new TSODBException("was unable to store memory to file-"+fileName, e);

        } finally {
            if (oos != null)
                try {
                    oos.close();
                } catch (final IOException e) {}
        }
    }


    @Override
    public <K, V, T> Map<K, V> restoreMemoryObject(Class<T> clazz) throws TSODBException, NotSerializableException {
         Map<K, V> map = null;
         ObjectInputStream ois = null;
        // Null, not an empty map, is returned when there is no key class, no configured file name
        // or no file yet, so callers must handle null.
        if(clazz==null)
            return map;
        String fileName = PlacesConfig.getMemoryFile(clazz.getName());
        if(fileName==null)
            return map;
        File objectFile = new File(SystemUtilsHelper.getSystemRepositoryFolder(), fileName);
        if(!objectFile.exists())
            return map;
        try {
            ois = new ObjectInputStream(new FileInputStream(objectFile));
            // The cast is unchecked: K and V are not verified here, so a type mismatch only shows
            // when the caller reads entries.
            map = (Map<K,V>) ois.readObject();
        } catch (final NotSerializableException e) {
            TSOLogger.get().e(MemoryRepositoryFileImpl.class.getSimpleName(),
                    "was unable to restore memory from file- "+objectFile.getAbsolutePath()+" Class is not fully serialized!!", e);
            throw e;
        } catch (final Exception e) {
            TSOLogger.get().e(MemoryRepositoryFileImpl.class.getSimpleName(),
                    "was unable to restore memory from file- "+objectFile.getAbsolutePath(), e);
            throw new TSODBException("was unable to restore memory from file-"+fileName, e);
        } finally {
            // the memory file is removed once it has been opened for restoring
            if (ois != null)
                try {
                    ois.close();
                    // Deletion also happens when readObject threw, as long as the stream was
                    // opened; a second restore without a new store then returns null.
                    if (objectFile.exists())
                        objectFile.delete();
                } catch (final Exception ignored) {}
        }
        return map;

    }

}
