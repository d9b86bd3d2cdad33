/*
 * Callback that consumes one stored file's stream and returns true when that file may be deleted.
 */
package com.intel.wearable.platform.timeiq.common.storage.basicstorage;

import java.io.InputStream;

public interface ITransfer {
    boolean transfer(InputStream stream);
}
