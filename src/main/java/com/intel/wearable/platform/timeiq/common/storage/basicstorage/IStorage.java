/*
 * Append-only store of objects that can be read back in full or handed off through a transfer.
 */
package com.intel.wearable.platform.timeiq.common.storage.basicstorage;

import java.util.List;

public interface IStorage<T> {

    void append(T object);
    void move(ITransfer transfer);
    List<T> getAllObjects();
}
