/*
 * Timed user state value that adds nothing to TimedData beyond its constructor.
 */
package com.intel.wearable.platform.timeiq.api.userstate;

import com.intel.wearable.platform.timeiq.api.TimedData;

public class UserStateData<T> extends TimedData<T> {
    public UserStateData(final T data,
                         final long timeStamp) {
        super(data, timeStamp);
    }
}
