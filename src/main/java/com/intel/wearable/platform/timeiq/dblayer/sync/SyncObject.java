/*
 * Records one pending sync entry for a user: a list of object strings, the DB operation and the
 * DAO type. It converts itself to and from a map: objectToMap writes the fields under the key
 * constants beside the base class entries, and initObjectFromMap reads them back, so both sides
 * must use the same keys. equals and hashCode extend the base class versions with the three
 * fields.
 */
package com.intel.wearable.platform.timeiq.dblayer.sync;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOSyncDbObject;
import com.intel.wearable.platform.timeiq.protocol.DBOperation;
import com.intel.wearable.platform.timeiq.protocol.request.DaoType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class represent the sync db object
 */
public class SyncObject extends ATSOSyncDbObject implements IMappable {

    //json keys
    public static final String OBJECTS_TO_SYNC = "objectsToSync";
    public static final String OPERATION = "operation";
    public static final String SOURCE_TYPE = "deserializeClassType";

    //fields
    private List<String> objectsToSync;
    private DBOperation operation;
    private DaoType deserializeClassType;

    /**
     * Leaves every field of this class null until setters or initObjectFromMap fill them.
     */
    public SyncObject() {

    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it show in this object.
     */
    public SyncObject(final String userId, final List<String> objectsToSync, final DaoType deserializeClassType, final DBOperation operation) {
        this.userId = userId;
        this.objectsToSync = objectsToSync;
        this.operation = operation;
        this.deserializeClassType = deserializeClassType;
    }

    /**
     * Wraps the single string in a new one-element list, so "a" becomes ["a"].
     */
    public SyncObject(final String userId, final String objectsToSync, final DaoType deserializeClassType, final DBOperation operation) {
        this.userId = userId;
        List<String> list = new ArrayList<>();
        list.add(objectsToSync);
        this.objectsToSync = list;
        this.operation = operation;
        this.deserializeClassType = deserializeClassType;
    }

    /**
     * Unlike the other constructors, passes userId and id to the base constructor rather than
     * setting userId directly.
     */
    public SyncObject(final String userId, final String id, List<String> objectsToSync, final DaoType deserializeClassType,
                      final DBOperation operation) {
        super(userId, id);
        this.objectsToSync = objectsToSync;
        this.operation = operation;
        this.deserializeClassType = deserializeClassType;
    }

    public List<String> getObjectsToSync() {
        return objectsToSync;
    }

    public void setObjectsToSync(final List<String> objectsToSync) {
        this.objectsToSync = objectsToSync;
    }

    public DBOperation getOperation() {
        return operation;
    }

    public void setOperation(final DBOperation operation) {
        this.operation = operation;
    }

    public DaoType getDeserializeClassType() {
        return deserializeClassType;
    }

    public void setDeserializeClassType(final DaoType deserializeClassType) {
        this.deserializeClassType = deserializeClassType;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        // Because getClass is compared, a subclass instance never equals a SyncObject.
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        final SyncObject that = (SyncObject) o;

        if (objectsToSync != null ? !objectsToSync.equals(that.objectsToSync) : that.objectsToSync != null)
            return false;
        if (operation != that.operation)
            return false;
        return deserializeClassType == that.deserializeClassType;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes each field in with the multiplier 31, in the same order equals checks them; a null
        // field adds 0.
        result = 31 * result + (objectsToSync != null ? objectsToSync.hashCode() : 0);
        result = 31 * result + (operation != null ? operation.hashCode() : 0);
        result = 31 * result + (deserializeClassType != null ? deserializeClassType.hashCode() : 0);
        return result;
    }

    @Override
    public void initObjectFromMap(final Map<String, Object> map) {
        // A null map leaves the object unchanged.
        if (map == null) {
            return;
        }
        super.initObjectFromMap(map);
        String operationStr = (String) map.get(OPERATION);
        // A missing operation keeps the current value; a name matching no DBOperation constant
        // makes valueOf throw IllegalArgumentException.
        if (operationStr != null)
            this.operation = DBOperation.valueOf(operationStr);
        // Unlike operation, the source type is required here: Enum.valueOf throws
        // NullPointerException when the key is absent.
        deserializeClassType = DaoType.valueOf((String) map.get(SOURCE_TYPE));
        // The stored value must be an ArrayList or the cast throws ClassCastException; an absent
        // key sets the list to null.
        objectsToSync = (ArrayList<String>) map.get(OBJECTS_TO_SYNC);
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        // A null list or operation is left out of the map, and initObjectFromMap reads the missing
        // list back as null.
        if (this.objectsToSync != null)
            map.put(OBJECTS_TO_SYNC, objectsToSync);
        if (operation != null)
            map.put(OPERATION, operation.name());
        // Always written, so the source type must be set first; a null type makes name() throw
        // NullPointerException.
        map.put(SOURCE_TYPE, deserializeClassType.name());
        return map;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SyncObject{");
        sb.append(super.toString());
        sb.append(", objectsToSync=").append(objectsToSync);
        sb.append(", operation=").append(operation);
        sb.append(", deserializeClassType=").append(deserializeClassType);
        sb.append('}');
        return sb.toString();
    }
}
