/*
 * Returns a random version 4 UUID from java.util.UUID in its canonical string form.
 */
package com.intel.wearable.platform.timeiq.common.utils.uuid;

import java.util.UUID;

public class SecureUUIDGenerator implements IUUIDGenerator{
    @Override
    public String getNext() {
        return UUID.randomUUID().toString();
    }
}
