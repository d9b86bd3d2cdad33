package com.intel.wearable.platform.timeiq.dbobjects;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.protocol.DBOperation;

/**
 * A DB object together with the operation to apply to it in a multi-object transaction.
 */
public class DBObjectWithOperation<T extends ITSOBaseDBObject> {

    private final T m_object;
    private final DBOperation m_operation;

    public DBObjectWithOperation(T object, DBOperation operation) {
        m_object = object;
        m_operation = operation;
    }

    public T getObject() {
        return m_object;
    }

    public DBOperation getOperation() {
        return m_operation;
    }
}
